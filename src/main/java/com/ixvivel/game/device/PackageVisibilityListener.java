package com.ixvivel.game.device;

import android.view.View;

import com.ixvivel.game.floatview.GameConfig;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.HashMap;

import config.CaptureMode;
import refreshlistener.RefreshEventListener;
import refreshstate.RefreshStatus;
import refreshui.RefreshPanel;

/**
 * Only header moving and header finish act. All other refresh events are ignored.
 */
public final class PackageVisibilityListener implements RefreshEventListener {

	public final MouseSettingsActivity activity;
	public final View importContainer;
	public final GameConfig gameConfig;

	public PackageVisibilityListener(MouseSettingsActivity activity, View importContainer, GameConfig gameConfig) {
		this.activity = activity;
		this.importContainer = importContainer;
		this.gameConfig = gameConfig;
	}

	@Override
	public void onHeaderStartAnimator() {
	}

	@Override
	public void onHeaderReleased() {
	}

	@Override
	public void onStateChanged(RefreshPanel refreshLayout, RefreshStatus fromState, RefreshStatus toState) {
	}

	@Override
	public void onFooterReleased() {
	}

	@Override
	public void onFooterFinish() {
	}

	@Override
	public void onHeaderMoving() {
		// The import prompt stays hidden while the header is dragged. onHeaderFinish decides
		// whether it comes back.
		importContainer.setVisibility(View.GONE);
	}

	@Override
	public void onFooterStartAnimator() {
	}

	@Override
	public void onHeaderFinish() {
		// Visibility is recomputed from the stored configs on every header finish, not from any
		// refresh result.
		HashMap modes = CaptureMode.modes;
		// shown only while there are no configs for this game
		importContainer.setVisibility(
			gameConfig.getConfigs("MOUSE_GAME_PACKAGE_NAME", activity.gamePackage, true).length == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onFooterMoving() {
	}

	@Override
	public void onRefresh(SmartRefreshLayout refreshLayout) {
	}

	@Override
	public void onLoadMore() {
	}
}
