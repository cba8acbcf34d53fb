/*
 * Keeps the empty-list view in step with pull-to-refresh. The view is hidden while the header is
 * being dragged. When the header finishes, it is shown again only if the game config holds no
 * macros. All other refresh and load-more callbacks do nothing.
 */
package com.ixvivel.game.device;

import android.view.View;

import com.ixvivel.game.floatview.GameConfig;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnMultiListener;

public final class MacroEmptyStateListener implements OnMultiListener {
    public final GameConfig config;
    public final View view;

    public MacroEmptyStateListener(View view, GameConfig config) {
        this.view = view;
        this.config = config;
    }

    @Override
    public void onHeaderReleased(RefreshHeader header, int headerHeight, int maxDragHeight) {

    }

    @Override
    public void onHeaderStartAnimator(RefreshHeader header, int headerHeight, int maxDragHeight) {

    }

    @Override
    public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {
        // Runs on every header movement, so the view stays hidden for the whole pull regardless of
        // how many macros exist.
        view.setVisibility(View.GONE);
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {

    }

    @Override
    public void onFooterMoving(RefreshFooter footer, boolean isDragging, float percent, int offset, int footerHeight, int maxDragHeight) {

    }

    @Override
    public void onFooterReleased(RefreshFooter footer, int footerHeight, int maxDragHeight) {

    }

    @Override
    public void onHeaderFinish(RefreshHeader header, boolean success) {
        // The count is re-read from the config when the header finishes, so macros added or
        // deleted meanwhile are reflected. Zero shows the view, while 2 macros, for example, keep
        // it hidden.
        int len = config.getMacros("MOUSE_GAME_PACKAGE_NAME", true, false).length;
        if (len == 0) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {

    }

    @Override
    public void onFooterStartAnimator(RefreshFooter footer, int footerHeight, int maxDragHeight) {

    }

    @Override
    public void onFooterFinish(RefreshFooter footer, boolean success) {

    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {

    }
}
