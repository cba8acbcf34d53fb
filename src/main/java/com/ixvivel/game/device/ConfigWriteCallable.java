/*
 * Sends one config-write request for a profile to the connected InputClient when run as a
 * Callable. The request is built from the four values fixed at construction; nothing is sent while
 * disconnected, and the result is always null.
 */
package com.ixvivel.game.device;

import config.ConfigWriteRequest;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class ConfigWriteCallable implements Callable {

	public final InputClient owner;
	public final int profileId;
	public final String content;
	public final int flags;

	public ConfigWriteCallable(InputClient owner, int profileId, String content, int flags) {
		this.owner = owner;
		this.profileId = profileId;
		this.content = content;
		this.flags = flags;
	}

	@Override
	public final Object call() {
		InputClient manager = this.owner;
		if(manager.isConnected()) {
			try {
				InputClient.dispatchRequest(manager, new ConfigWriteRequest(this.profileId, this.content,this.flags));
			} catch (IOException e) {
				// On an I/O failure, the pending client check task is removed from the handler
				// before the connection is reset.
				manager.handler.removeCallbacks(manager.clientCheckTask);
				manager.resetConnection();
			}

		}

		return null;
	}
}
