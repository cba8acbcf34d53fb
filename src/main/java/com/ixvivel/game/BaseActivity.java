package com.ixvivel.game;

import android.app.AlertDialog;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.Toolbar;

import androidx.fragment.app.FragmentActivity;

import com.miracletek.game.R;

/**
 * Base of the app's screens. Their layouts carry a Toolbar (R.id.toolbar) that shows the activity
 * title; subclasses call initToolbar() after setContentView.
 */
public class BaseActivity extends FragmentActivity {

	public Toolbar toolbar;
	/** The wait dialog of an export, dismissed by its result (MacroExportResultCallback). */
	public AlertDialog progressDialog;

	public void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getTitle());
	}

	/**
	 * Shows the theme's up arrow on the toolbar; a tap on it calls the listener.
	 */
	public void setNavigationClickListener(View.OnClickListener listener) {
		TypedArray a = obtainStyledAttributes(new int[]{android.R.attr.homeAsUpIndicator});
		toolbar.setNavigationIcon(a.getDrawable(0));
		a.recycle();
		toolbar.setNavigationOnClickListener(listener);
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		if (toolbar != null) {
			toolbar.setTitle(title);
		}
	}
}
