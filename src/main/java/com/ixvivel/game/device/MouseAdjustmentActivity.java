package com.ixvivel.game.device;

import android.os.Bundle;

import com.ixvivel.game.BaseActivity;
import com.ixvivel.game.util.KeyMapStore;
import com.miracletek.game.R;

/**
 * Capture of a key from the mouse: while the screen is open the PC link reports the mouse's
 * buttons (extra "buttons") and moves (extra "moves"). What is captured goes to the KeyMapStore
 * listener its opener set, then the screen closes; closing it switches the capture off and clears
 * the listener.
 */
public final class MouseAdjustmentActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mouse_adjustment);
		initToolbar();
		setTitle(R.string.mouse_adjustment);
		setNavigationClickListener(new MouseDialogClickListener(this, 0));
		KeyMapStore.getInstance().sendCommand(false, getIntent().getBooleanExtra("buttons", false),
				getIntent().getBooleanExtra("moves", false), false);
		final Runnable captured = KeyMapStore.getInstance().listener;
		KeyMapStore.getInstance().listener = new Runnable() {
			@Override
			public void run() {
				captured.run();
				finish();
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		KeyMapStore.getInstance().sendCommand(false, false, false, false);
		KeyMapStore.getInstance().listener = null;
	}
}
