package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvivel.game.BaseActivity;
import com.ixvivel.game.floatview.GameConfig;
import com.miracletek.game.R;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.crosshair.settings.MapConfig;

/**
 * Macro editor: the touch steps of one macro (record, clear, delete a step), the saved and
 * downloaded macros (apply, delete) and export or upload with sharing. The opener puts the macro
 * into {@link #macro} before it starts the screen (with {@link #EXTRA_RECORD} to record at once);
 * the macro is edited in place and the result is RESULT_OK when it was modified.
 */
public class MouseMacroActivity extends BaseActivity {

	public static final String EXTRA_RECORD = "record";

	public static MouseConfig macro;

	public MouseConfig mouseConfig;
	public RecyclerView recyclerView;
	public boolean modified;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mouse_macro);
		initToolbar();
		if (macro == null) {
			macro = new MouseConfig();
			macro.mappingIndex = 2;
		}
		mouseConfig = macro;
		setTitle(getString(R.string.mouse_macro_edit) + (mouseConfig.deadzone == 1 ? "\uD83D\uDD12" : ""));
		setNavigationClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		recyclerView = findViewById(R.id.macro_steps);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(new StepAdapter(this));
		findViewById(R.id.macro_record).setOnClickListener(new ResetMacroClickListener(this));
		findViewById(R.id.macro_clear).setOnClickListener(new ClearMacroClickListener(this));
		findViewById(R.id.macro_import).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMacroList();
			}
		});
		findViewById(R.id.macro_export).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showExportDialog();
			}
		});
		if (getIntent().getBooleanExtra(EXTRA_RECORD, false)) {
			openMacroEditor(this);
		}
	}

	@Override
	public void finish() {
		setResult(modified ? RESULT_OK : RESULT_CANCELED);
		super.finish();
	}

	/**
	 * Opens the recorder: each touch on its pad is added as a step at the touched point, with the
	 * pause before it as wait and the press time as duration. OK ends the recording.
	 */
	public static void openMacroEditor(MouseMacroActivity activity) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.mouse_macro_recording)
				.setView(new RecordPad(activity))
				.setPositiveButton(android.R.string.ok, null)
				.setCancelable(false)
				.show();
	}

	/** The saved and downloaded macros, refreshed from the server by a pull. */
	public final void showMacroList() {
		final View view = LayoutInflater.from(this).inflate(R.layout.mouse_macro_import, null);
		final AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.macro_import)
				.setNegativeButton(android.R.string.cancel, null)
				.setCancelable(false)
				.create();
		dialog.setView(view, 70, 0, 70, 0);
		dialog.show();

		final GameConfig config = GameConfig.getInstance();
		final View empty = view.findViewById(R.id.import_empty);
		final MacroAdapter adapter = new MacroAdapter(this, empty, dialog);
		RecyclerView list = view.findViewById(R.id.list);
		list.setLayoutManager(new LinearLayoutManager(this));
		list.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
		list.setAdapter(adapter);

		final SmartRefreshLayout refreshLayout = view.findViewById(R.id.refreshLayout);
		refreshLayout.setRefreshHeader(new ClassicsHeader(this));
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout layout) {
				config.fetchMacroList(MouseMacroActivity.this, "MOUSE_GAME_PACKAGE_NAME", new GameConfig.Callback() {
					@Override
					public void onResult(String key, boolean success) {
						refreshLayout.finishRefresh(success);
						adapter.refresh();
						adapter.notifyDataSetChanged();
					}
				});
			}
		});
		refreshLayout.setOnMultiListener(new MacroEmptyStateListener(empty, config));
		empty.setVisibility(adapter.macros.length == 0 ? View.VISIBLE : View.GONE);
		// the list is downloaded again once a day, or at once after an export
		if (config.isDownloadExpired("MOUSE_GAME_PACKAGE_NAME")) {
			refreshLayout.autoRefresh();
		}
	}

	/** Name, description and author of the export; upload it (with the login session) and share. */
	public final void showExportDialog() {
		showExportDialog(mouseConfig.deadzone == 1, R.string.macro_locked_warning, R.string.macro_export, this::exportMacro);
	}

	public final void exportMacro(EditText name, EditText description, EditText author, boolean upload, boolean share) {
		progressDialog = new AlertDialog.Builder(this).setTitle(R.string.please_wait).setCancelable(false).show();
		MacroExportResultCallback callback = new MacroExportResultCallback(this, upload, share, this, name, description, author);
		// false: nothing could be written, or an upload is still running
		if (!GameConfig.getInstance().addMacro(this, "MOUSE_GAME_PACKAGE_NAME", mouseConfig, name.getText().toString(),
				author.getText().toString(), description.getText().toString(), "", "", upload, share, false, false, false, callback)) {
			callback.onResult(null, false);
		}
	}

	/** The recorder's pad. */
	public static final class RecordPad extends View {
		public final MouseMacroActivity activity;
		public long downTime;
		public long upTime;
		public final Point down = new Point();

		public RecordPad(MouseMacroActivity activity) {
			super(activity);
			this.activity = activity;
			setBackgroundColor(Color.DKGRAY);
			setMinimumHeight(activity.getResources().getDisplayMetrics().heightPixels / 2);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				downTime = event.getEventTime();
				down.set((int) event.getRawX(), (int) event.getRawY());
			} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				MapConfig step = new MapConfig();
				step.center = new Point(down);
				step.width = activity.mouseConfig.getAxisMappingCount() == 0 ? 0 : (int) (downTime - upTime);
				step.height = (int) (event.getEventTime() - downTime);
				upTime = event.getEventTime();
				activity.mouseConfig.addAxisMapping(step);
				activity.recyclerView.getAdapter().notifyDataSetChanged();
				activity.modified = true;
			}
			return true;
		}
	}

	/** The steps of the macro; a tap on a step offers to delete it. */
	public static final class StepAdapter extends RecyclerView.Adapter<MacroRowHolder> {
		public final MouseMacroActivity activity;

		public StepAdapter(MouseMacroActivity activity) {
			this.activity = activity;
		}

		@Override
		public MacroRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new MacroRowHolder(activity, LayoutInflater.from(activity).inflate(R.layout.mouse_macro_step, parent, false));
		}

		@Override
		public void onBindViewHolder(MacroRowHolder holder, int position) {
			MapConfig step = activity.mouseConfig.axisMappings.get(position);
			((TextView) holder.itemView).setText(activity.getString(R.string.macro_step, position + 1,
					step.center.x, step.center.y, step.width, step.height));
		}

		@Override
		public int getItemCount() {
			return activity.mouseConfig.getAxisMappingCount();
		}
	}

	public static final class MacroRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public final MouseMacroActivity activity;

		public MacroRowHolder(MouseMacroActivity activity, View itemView) {
			super(itemView);
			this.activity = activity;
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			new AlertDialog.Builder(activity)
					.setMessage(((TextView) itemView).getText())
					.setPositiveButton(R.string.property_setting_macro_delete, new DeleteMacroListener(this, getAdapterPosition()))
					.setNegativeButton(R.string.cancel, null)
					.show();
		}
	}

	/** The saved-macro list of the list dialog; rows apply, favour or delete a macro. */
	public static final class MacroAdapter extends RecyclerView.Adapter<MacroAdapter.MacroHolder> {
		public final MouseMacroActivity activity;
		public final View emptyView;
		public final AlertDialog dialog;
		public GameConfig.Macro[] macros;

		public MacroAdapter(MouseMacroActivity activity, View emptyView, AlertDialog dialog) {
			this.activity = activity;
			this.emptyView = emptyView;
			this.dialog = dialog;
			refresh();
		}

		/** Reads the saved and downloaded macros again. */
		public final void refresh() {
			macros = GameConfig.getInstance().getMacros("MOUSE_GAME_PACKAGE_NAME", true, false);
		}

		@Override
		public MacroHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new MacroHolder(LayoutInflater.from(activity).inflate(R.layout.mouse_macro_item, parent, false));
		}

		@Override
		public void onBindViewHolder(MacroHolder holder, int position) {
			final GameConfig.Macro macro = macros[position];
			holder.name.setText(activity.getString(R.string.macro_item, macro.name, macro.author, macro.description));
			holder.apply.setOnClickListener(new ApplyMacroClickListener(this, macro));
			holder.delete.setOnClickListener(new DeleteMacroClickListener(this, macro));
			// only the macros saved here can be deleted
			holder.delete.setVisibility(macro.downloaded ? View.GONE : View.VISIBLE);
			holder.favorite.setImageResource(macro.favorite ? R.drawable.favorite_added : R.drawable.favorite);
			// favourites come first: the list is read again in its new order
			holder.favorite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GameConfig.getInstance().setMacroFavorite(macro, !macro.favorite);
					refresh();
					notifyDataSetChanged();
				}
			});
		}

		@Override
		public int getItemCount() {
			return macros.length;
		}

		public static final class MacroHolder extends RecyclerView.ViewHolder {
			public final TextView name;
			public final View apply;
			public final View delete;
			public final ImageView favorite;

			public MacroHolder(View itemView) {
				super(itemView);
				name = itemView.findViewById(R.id.macro_item_name);
				apply = itemView.findViewById(R.id.macro_item_apply);
				delete = itemView.findViewById(R.id.macro_item_delete);
				favorite = itemView.findViewById(R.id.favorite);
			}
		}
	}
}
