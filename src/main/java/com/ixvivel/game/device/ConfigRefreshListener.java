package com.ixvivel.game.device;

import android.content.Context;

import com.ixvivel.game.floatview.GameConfig;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.HashMap;

import config.CaptureMode;
import refreshlistener.RefreshRequestListener;
import refreshui.RefreshPanel;

/**
 * On pull-to-refresh, fetches configs for the mouse game package. The result goes to
 * ConfigFetchCallback, which receives this listener and its fields.
 */
public final class ConfigRefreshListener implements RefreshRequestListener {

	public final GameConfig gameConfig;
	public final Context context;
	public final RefreshPanel refreshLayout;
	public final MouseSettingsActivity.ConfigAdapter adapter;

	public ConfigRefreshListener(GameConfig gameConfig, Context context, RefreshPanel refreshLayout, MouseSettingsActivity.ConfigAdapter adapter) {
		this.gameConfig = gameConfig;
		this.context = context;
		this.refreshLayout = refreshLayout;
		this.adapter = adapter;
	}

	@Override
	public void onRefresh(SmartRefreshLayout refreshLayout) {
		HashMap modes = CaptureMode.modes;
		gameConfig.fetchConfigs(context, "MOUSE_GAME_PACKAGE_NAME",
			new ConfigFetchCallback(this));
	}
}
