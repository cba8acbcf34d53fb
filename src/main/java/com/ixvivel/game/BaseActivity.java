package com.ixvivel.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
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
		toolbar = findViewById(R.id.toolbar);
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

	/** What an export does with the fields of its dialog. */
	public interface Export {
		void export(EditText name, EditText description, EditText author, boolean upload, boolean share);
	}

	/**
	 * The export dialog of a macro or config (name, description and author; upload it with the login
	 * session, share it): save hands its fields to export. A locked one stays locked: it is refused
	 * with lockedWarning, not written out again.
	 */
	public final void showExportDialog(boolean locked, int lockedWarning, int title, final Export export) {
		if (locked) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.warning)
					.setMessage(lockedWarning)
					.setPositiveButton(android.R.string.ok, null)
					.show();
			return;
		}
		View view = LayoutInflater.from(this).inflate(R.layout.macro_export, null);
		final EditText name = view.findViewById(R.id.macro_name);
		final EditText description = view.findViewById(R.id.macro_description);
		final EditText author = view.findViewById(R.id.macro_author);
		final CheckBox upload = view.findViewById(R.id.macro_upload);
		final CheckBox share = view.findViewById(R.id.macro_share);
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setView(view)
				.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						export.export(name, description, author, upload.isChecked(), share.isChecked());
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		if (toolbar != null) {
			toolbar.setTitle(title);
		}
	}
}
