/*
 * Pull-to-refresh handler for the config list. Each refresh asks GameConfig to fetch the configs
 * stored under the "MOUSE_GAME_PACKAGE_NAME" key and passes it a ConfigFetchCallback built around
 * this listener.
 */
package com.ixvivel.game.device;

import android.content.Context;

import com.ixvivel.game.floatview.GameConfig;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public final class ConfigRefreshListener implements OnRefreshListener {

	public final GameConfig gameConfig;
	public final Context context;
	public final RefreshLayout refreshLayout;
	public final MouseSettingsActivity.ConfigAdapter adapter;

	public ConfigRefreshListener(GameConfig gameConfig, Context context, RefreshLayout refreshLayout, MouseSettingsActivity.ConfigAdapter adapter) {
		this.gameConfig = gameConfig;
		this.context = context;
		this.refreshLayout = refreshLayout;
		this.adapter = adapter;
	}

	@Override
	public void onRefresh(RefreshLayout refreshLayout) {
		// The refreshLayout argument is not used. The callback can reach the context, layout and
		// adapter through this listener's public fields.
		gameConfig.fetchConfigs(context, "MOUSE_GAME_PACKAGE_NAME",
			new ConfigFetchCallback(this));
	}
}
