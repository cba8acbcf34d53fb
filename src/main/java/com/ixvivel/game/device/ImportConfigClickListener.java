/*
 * Opens the import dialog for configs: a list inside a pull-to-refresh layout, with an empty-state
 * view for when there is nothing to import. The adapter, the refresh listener and the visibility
 * listener all receive the same empty view, and the adapter also receives the dialog itself. The
 * initial empty state comes from the configs GameConfig already holds for the current game. A
 * refresh starts at once only when the saved data is reported expired.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miracletek.game.R;
import com.ixvivel.game.floatview.GameConfig;

import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public final class ImportConfigClickListener implements View.OnClickListener {
    public final MouseSettingsActivity activity;
    public final Context context;

    public ImportConfigClickListener(MouseSettingsActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    /**
     * 显示一个包含RefreshLayout的弹窗，用于选择要导入的配置
     * @param v 视图
     */
    @Override
    public void onClick(View v) {
        final MouseSettingsActivity activity = this.activity;
        final Context context = this.context;
        final View dialogContentView = LayoutInflater.from(context).inflate(R.layout.mouse_macro_import, null);
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.config_import)
                .setNegativeButton(android.R.string.cancel, null)
                .setCancelable(false)
                .create();
        if (dialog.getWindow() != null) {
            // The padding is 70 pixels on the left and right and none at the top and bottom.
            dialog.setView(dialogContentView, 70, 0, 70, 0);
        }
        // The dialog is shown before the list is wired, so the list, layout and listeners are set
        // up on the already visible content view.
        dialog.show();

        final GameConfig configClient = GameConfig.getInstance();
        final View empty = dialogContentView.findViewById(R.id.import_empty);
        final MouseSettingsActivity.ConfigAdapter adapter = new MouseSettingsActivity.ConfigAdapter(activity, empty, dialog);

        //设置adapter以给RecycleView提供数据
        RecyclerView recyclerView = dialogContentView.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new androidx.recyclerview.widget.DividerItemDecoration(context, RecyclerView.VERTICAL));

        recyclerView.setAdapter(adapter);

        final RefreshLayout refreshLayout = dialogContentView.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(context));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnRefreshListener(new ConfigRefreshListener(configClient, context, refreshLayout, adapter));
        refreshLayout.setOnMultiListener(new PackageVisibilityListener(activity, empty, configClient));

        // The empty view's initial state comes from this lookup: it is shown when the current game
        // package has zero configs and hidden otherwise.
        GameConfig.Config config[] = configClient.getConfigs("MOUSE_GAME_PACKAGE_NAME", activity.gamePackage, true);
        if (config.length == 0) {
            empty.setVisibility(View.VISIBLE);
        } else {
            empty.setVisibility(View.GONE);
        }
        if (configClient.isSavedExpired("MOUSE_GAME_PACKAGE_NAME")) {
            // autoRefresh triggers the ConfigRefreshListener installed above, so an expired cache
            // is reloaded without the user pulling.
            refreshLayout.autoRefresh();
        }
    }
}
