package com.ixvivel.game.device;

import com.ixvivel.game.floatview.GameConfig;

/**
 * End of a pull-to-refresh of the config list: stops the refresh and shows the configs as they
 * are now (the empty view follows on the header's finish).
 */
public final class ConfigFetchCallback implements GameConfig.Callback {

	public final ConfigRefreshListener listener;

	public ConfigFetchCallback(ConfigRefreshListener listener) {
		this.listener = listener;
	}

	@Override
	public void onResult(String key, boolean success) {
		listener.refreshLayout.finishRefresh();
		MouseSettingsActivity.ConfigAdapter adapter = listener.adapter;
		adapter.configs = listener.gameConfig.getConfigs(MouseSettingsActivity.PACKAGE, adapter.activity.gamePackage, true);
		adapter.notifyDataSetChanged();
	}
}
