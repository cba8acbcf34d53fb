package app.crosshair.settings;

import com.ixvivel.game.floatview.GameConfig;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

/**
 * On pull, downloads the intensity list of the current game; the view's downloadCallback ends the
 * refresh and reloads the list.
 */
public final class RefreshListener implements OnRefreshListener {
    public final IntensityImportView view;

    public RefreshListener(IntensityImportView view) {
        this.view = view;
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        view.detector.downloadIntensities(GameConfig.getInstance().author, view.downloadCallback);
    }
}
