/*
 * Refresh-layout listener that controls an import container during pull-to-refresh. Dragging the
 * header hides the container. When the header finishes, the container is shown only if GameConfig
 * holds no configs for the activity's game package under "MOUSE_GAME_PACKAGE_NAME". Every other
 * callback of the multi-listener interface is empty, including onRefresh and onLoadMore, so this
 * listener starts no loading of its own.
 */
package com.ixvivel.game.device;

import android.view.View;

import com.ixvivel.game.floatview.GameConfig;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnMultiListener;

public final class PackageVisibilityListener implements OnMultiListener {

	public final MouseSettingsActivity activity;
	public final View importContainer;
	public final GameConfig gameConfig;

	public PackageVisibilityListener(MouseSettingsActivity activity, View importContainer, GameConfig gameConfig) {
		this.activity = activity;
		this.importContainer = importContainer;
		this.gameConfig = gameConfig;
	}

	@Override
	public void onHeaderStartAnimator(RefreshHeader header, int headerHeight, int maxDragHeight) {
	}

	@Override
	public void onHeaderReleased(RefreshHeader header, int headerHeight, int maxDragHeight) {
	}

	/**
	 * State changes are ignored: visibility depends only on header movement and header finish.
	 */
	@Override
	public void onStateChanged(RefreshLayout refreshLayout, RefreshState fromState, RefreshState toState) {
	}

	@Override
	public void onFooterReleased(RefreshFooter footer, int footerHeight, int maxDragHeight) {
	}

	@Override
	public void onFooterFinish(RefreshFooter footer, boolean success) {
	}

	@Override
	public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {
		// Fires on each header movement, whether dragging or not, so the container stays hidden
		// from the first pull until the header finishes.
		importContainer.setVisibility(View.GONE);
	}

	@Override
	public void onFooterStartAnimator(RefreshFooter footer, int footerHeight, int maxDragHeight) {
	}

	@Override
	public void onHeaderFinish(RefreshHeader header, boolean success) {
		// Visibility is recomputed from the stored configs on every header finish, not from any
		// refresh result.
		// shown only while there are no configs for this game
		importContainer.setVisibility(
			gameConfig.getConfigs("MOUSE_GAME_PACKAGE_NAME", activity.gamePackage, true).length == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onFooterMoving(RefreshFooter footer, boolean isDragging, float percent, int offset, int footerHeight, int maxDragHeight) {
	}

	/**
	 * The fetch itself is started by a separate refresh listener, such as ConfigRefreshListener,
	 * not here.
	 */
	@Override
	public void onRefresh(RefreshLayout refreshLayout) {
	}

	@Override
	public void onLoadMore(RefreshLayout refreshLayout) {
	}
}
