/*
 * Positive-button handler for the delete dialog. It removes the chosen config from GameConfig.
 * Only if removal succeeds does it reload the adapter's list for the activity's game package,
 * refresh the list, toggle the empty-state view, and show a top-aligned toast naming the deleted
 * config.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.miracletek.game.R;
import com.ixvivel.game.floatview.GameConfig;

import toast.DialogHelper;

public final class DeleteConfirmListener implements DialogInterface.OnClickListener {

	public final DeleteClickListener clickListener;

	public DeleteConfirmListener(DeleteClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		GameConfig gc = GameConfig.getInstance();
		if (gc.removeConfig("MOUSE_GAME_PACKAGE_NAME",
			clickListener.config)) {
			MouseSettingsActivity.ConfigAdapter adapter = clickListener.adapter;
			adapter.configs = gc.getConfigs("MOUSE_GAME_PACKAGE_NAME",
				adapter.activity.gamePackage, true);
			adapter.notifyDataSetChanged();
			// A null or empty list shows the empty view. When removeConfig returns false, none of
			// this runs and the list is left as it was.
			if (adapter.configs == null || adapter.configs.length == 0) {
				adapter.emptyView.setVisibility(View.VISIBLE);
			} else {
				adapter.emptyView.setVisibility(View.GONE);
			}
			Toast success = DialogHelper.makeToast(adapter.activity,
				adapter.activity.getString(R.string.config_deleted,
					clickListener.config.name), true);
			success.setGravity(Gravity.TOP, 0, 0);
			success.show();
		}
	}
}
