package com.ixvivel.game.device;

import config.ConfigWriteRequest;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class ConfigWriteCallable implements Callable {

	public final AppManager owner;
	public final int profileId;
	public final String content;
	public final int flags;

	public ConfigWriteCallable(AppManager owner, int profileId, String content, int flags) {
		this.owner = owner;
		this.profileId = profileId;
		this.content = content;
		this.flags = flags;
	}

	/**
	 * This always returns null. Nothing is written while disconnected. Exceptions other than
	 * IOException reach the executor.
	 */
	@Override
	public final Object call() {
		AppManager manager = this.owner;
		if(manager.isConnected()) {
			try {
				AppManager.dispatchRequest(manager, new ConfigWriteRequest(this.profileId, this.content,this.flags));
			} catch (IOException e) {
				// The pending client check is removed before the connection is reset.
				manager.handler.removeCallbacks(manager.clientCheckTask);
				manager.resetConnection();
			}

		}

		return null;
	}
}
