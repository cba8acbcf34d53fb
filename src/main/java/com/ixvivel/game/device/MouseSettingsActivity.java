package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvivel.game.BaseActivity;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.KeyMapStore;
import com.miracletek.game.R;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.crosshair.settings.RatioSliderView;
import app.crosshair.settings.SettingsDatabase;
import settings.WeaponPreset;
import storage.StorageHelper;

/**
 * Settings of one connected mouse or keyboard (its id comes as the extra "id"): CPI levels and
 * sliders, polling rate, the function of each key, key delay, angle tuning, reboot and restore,
 * and the key-mapping configs of the device (create, save as, delete, import, export, macro editor).
 */
public final class MouseSettingsActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

	/** Package name under which the mouse configs are stored. */
	public static final String PACKAGE = "MOUSE_GAME_PACKAGE_NAME";

	/** Request code of the macro editor. */
	public static int requestCode = 1;

	/** Outlives the screen: the reboot and restore chains reconnect through it after it closed. */
	public final Handler handler = new Handler(Looper.getMainLooper());
	public Device.DeviceState deviceState;
	public Device.DeviceConfig deviceInfo;
	public int deviceType;
	public boolean isMouse;
	public int modeFlags;
	/** The device's config key, under which its configs are stored. */
	public String gamePackage;
	/** Current CPI, Y << 16 | X (Y is 0 unless X and Y are set apart). */
	public int packedValue;
	public int[] packedValues;
	public int[] resolutionFlags;
	public final ArrayList<ResolutionItem> items = new ArrayList<>();
	public final ArrayList<ResolutionItem> modeItems = new ArrayList<>();
	public int selectedMode;
	/** The keys of the device; mode is the key name. */
	public final ArrayList<ResolutionItem> itemList = new ArrayList<>();
	/** The functions a key can have; mode is the function code. */
	public final ArrayList<ResolutionItem> functionItems = new ArrayList<>();
	/** The mappings of the selected config. */
	public ArrayList<MouseConfig> macros = new ArrayList<>();
	/** Set when a key's function changed; the mappings are stored when the screen pauses. */
	public boolean resolutionDirty;
	public RecyclerView gridView;
	public RecyclerView functionView;
	public RatioSliderView xSlider;
	public RatioSliderView ySlider;
	public Spinner configSpinner;
	public ArrayList<Pair<Integer, String>> configList;
	public Pair<Integer, String> activeConfig;
	public Pair<Integer, String> selectedConfig;
	public AlertDialog waitingDialog;
	public KeepScreenOnListener keepScreenOnListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		deviceType = getIntent().getIntExtra("id", -1);
		deviceState = Device.getInstance().findState(deviceType);
		if (deviceState == null || deviceState.config == null) {
			finish();
			return;
		}
		setContentView(R.layout.activity_mouse_settings);
		initToolbar();
		setTitle(Device.getInstance().getDisplayName(deviceType));
		setNavigationClickListener(new BackOrSaveConfigClickListener(this, 0));
		deviceInfo = deviceState.config;
		gamePackage = deviceState.key;
		isMouse = deviceInfo.isMouse();
		Device.DeviceState.DeviceOptions options = deviceState.options;
		modeFlags = options.lightLevel;
		selectedMode = options.pollingRate;
		packedValue = options.resolution;
		packedValues = options.cpiSteps.clone();
		resolutionFlags = deviceInfo.getCpiLevelColors() != null ? Arrays.copyOf(options.cpiColors, packedValues.length) : null;
		InputClient client = InputClient.getInstance();
		SettingsDatabase db = SettingsDatabase.getInstance();
		GameSettings settings = GameSettings.getInstance();

		boolean split = false;
		for (int i = 0; i < packedValues.length; i++) {
			int high = packedValues[i] >> 16 & 0xFFFF;
			split |= high != 0;
			items.add(new ResolutionItem(high == 0 ? String.valueOf(packedValues[i]) : (packedValues[i] & 0xFFFF) + "-" + high,
					packedValues[i], null, resolutionFlags != null ? resolutionFlags[i] : 0, packedValue == packedValues[i]));
		}
		gridView = list(R.id.resolution_list, split ? 3 : 4, 0, items);
		int step = deviceInfo.getCpiStep();
		int[] range = deviceInfo.getCpiRange();
		xSlider = new RatioSliderView(findViewById(R.id.resolution_x), range[0] / step, range[1] / step,
				(packedValue & 0xFFFF) / step, 0, new ScaledSliderListener(step, client, this));
		ySlider = new RatioSliderView(findViewById(R.id.resolution_y), range[0] / step, range[1] / step,
				(packedValue >> 16 & 0xFFFF) / step, 1, new ScaledSliderListener(step, client, this, 16));
		ySlider.root.setVisibility(split ? View.VISIBLE : View.GONE);
		xSlider.setLabel(split ? "X:" : "");
		ySlider.setLabel(split ? "Y:" : "");
		CheckBox xy = findViewById(R.id.resolution_xy);
		xy.setVisibility(deviceInfo.getCpiXy() ? View.VISIBLE : View.GONE);
		xy.setChecked(split);
		xy.setOnCheckedChangeListener(new GridModeListener(step, client, this));

		int[] rates = deviceInfo.getPollingRates() != null ? deviceInfo.getPollingRates() : new int[0];
		for (int rate : rates) {
			modeItems.add(new ResolutionItem(String.valueOf(rate), rate, null, 0, rate == selectedMode));
		}
		list(R.id.polling_list, 4, 1, modeItems);
		for (String key : deviceInfo.getKeyNames()) {
			itemList.add(new ResolutionItem(deviceInfo.getLabel(key), 0, key, 0, false));
		}
		list(R.id.key_list, 4, 2, itemList);
		String[] functions = getResources().getStringArray(R.array.mouse_key_functions);
		for (int i = 0; i < functions.length; i++) {
			functionItems.add(new ResolutionItem(functions[i], i, String.valueOf(i), 0, false));
		}
		functionView = list(R.id.function_list, 3, 3, functionItems);
		applyMode(-1);

		View keyDelay = findViewById(R.id.key_delay);
		keyDelay.setVisibility(options.keyDelays.length > 0 ? View.VISIBLE : View.GONE);
		new RatioSliderView(keyDelay, 0, 255, options.keyDelays.length > 0 ? options.keyDelays[0] : 0, 2,
				new ArrayValueListener(client, this, deviceState)).setLabel(getString(R.string.mouse_key_delay));
		View angle = findViewById(R.id.angle_tuning);
		angle.setVisibility(options.angleTuning != 127 ? View.VISIBLE : View.GONE);
		new RatioSliderView(angle, 0, 255, options.angleTuning, 3,
				new PresetValueListener(client, this, deviceState)).setLabel(getString(R.string.mouse_angle_tuning));

		configSpinner = findViewById(R.id.config_spinner);
		configSpinner.setOnItemSelectedListener(this);
		configList = db.getConfigs(gamePackage, PACKAGE);
		configList.add(0, new Pair<>(Integer.MAX_VALUE, getString(R.string.mouse_config_on_fds)));
		activeConfig = db.loadConfig(gamePackage, deviceState.address, PACKAGE);
		selectedConfig = activeConfig != null ? activeConfig : configList.get(0);
		reloadConfigs();
		updateViews();

		findViewById(R.id.config_new).setOnClickListener(new MouseDialogClickListener(this, 1));
		findViewById(R.id.config_save_as).setOnClickListener(new BackOrSaveConfigClickListener(this, 1));
		findViewById(R.id.config_delete).setOnClickListener(new DeleteConfigConfirmListener(this, db, gamePackage, deviceState.address));
		findViewById(R.id.config_import).setOnClickListener(new ImportConfigClickListener(this, this));
		findViewById(R.id.config_export).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showExportDialog();
			}
		});
		findViewById(R.id.macro_edit).setOnClickListener(new MacroLockGuardClickListener(this, db, this));
		findViewById(R.id.macro_record).setOnClickListener(new MacroLockResetClickListener(this, db, this));
		findViewById(R.id.key_capture_pc).setOnClickListener(new KeyMappingClickListener(this, 0));
		findViewById(R.id.key_capture_mouse).setOnClickListener(new KeyMappingClickListener(this, 1));
		findViewById(R.id.reboot).setOnClickListener(new RebootButtonListener(client, this, deviceState));
		findViewById(R.id.restore).setOnClickListener(new RestoreButtonListener(client, this, deviceState));

		CompoundButton toast = findViewById(R.id.resolution_toast);
		toast.setChecked(settings.preferences.getBoolean("mouse_resolution_toast", true));
		toast.setOnCheckedChangeListener(new ResolutionToastListener(settings));
		final SwitchButton keepOn = findViewById(R.id.keep_screen_on);
		keepOn.setChecked(settings.isMouseKeepScreenOn());
		keepOn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(SwitchButton view, boolean isChecked) {
				StorageHelper.putBoolean(GameSettings.getInstance().preferences, "mouse_keep_screen_on", isChecked);
			}
		});
		keepScreenOnListener = new KeepScreenOnListener(keepOn, settings);
		settings.preferences.registerOnSharedPreferenceChangeListener(keepScreenOnListener);
		if (settings.isMouseKeepScreenOn()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	private RecyclerView list(int id, int columns, int type, List<ResolutionItem> items) {
		RecyclerView view = findViewById(id);
		view.setLayoutManager(new GridLayoutManager(this, columns));
		view.setAdapter(new ResolutionAdapter(this, type, items));
		return view;
	}

	@Override
	protected void onPause() {
		super.onPause();
		storeMappings();
	}

	/** Stores changed key functions into the selected config. */
	private void storeMappings() {
		if (resolutionDirty && selectedConfig.first != Integer.MAX_VALUE) {
			WeaponPreset preset = new WeaponPreset();
			preset.packageName = PACKAGE;
			preset.configId = selectedConfig.first;
			preset.mappings.addAll(macros);
			SettingsDatabase.getInstance().insertPreset(preset);
			resolutionDirty = false;
			sendBroadcast(new Intent("com.ixvivel.game.util.action.MOUSE_CONFIG_CHANGED"));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (keepScreenOnListener != null) {
			GameSettings.getInstance().preferences.unregisterOnSharedPreferenceChangeListener(keepScreenOnListener);
		}
	}

	/** Puts configList into the spinner and selects selectedConfig (the first entry when it is gone). */
	public void reloadConfigs() {
		ArrayList<String> names = new ArrayList<>();
		int position = 0;
		for (int i = 0; i < configList.size(); i++) {
			names.add(configList.get(i).second);
			if (selectedConfig != null && configList.get(i).first.equals(selectedConfig.first)) {
				position = i;
			}
		}
		selectedConfig = configList.get(position);
		configSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
		configSpinner.setSelection(position);
	}

	/** Makes the selected config the device's active one, loads its mappings and shows the selected key's function. */
	public void updateViews() {
		if (selectedConfig.first != Integer.MAX_VALUE && (activeConfig == null || !activeConfig.first.equals(selectedConfig.first))) {
			SettingsDatabase.getInstance().setActiveConfig(selectedConfig.first, gamePackage, deviceState.address, PACKAGE);
			activeConfig = selectedConfig;
			sendBroadcast(new Intent("com.ixvivel.game.util.action.MOUSE_CONFIG_CHANGED"));
		}
		macros = selectedConfig.first == Integer.MAX_VALUE ? deviceState.copyKeyActions()
				: SettingsDatabase.getInstance().getMappings(selectedConfig.first);
		resolutionDirty = false;
		// the config that lives on the device can't be deleted
		findViewById(R.id.config_delete).setEnabled(selectedConfig.first != Integer.MAX_VALUE);
		for (ResolutionItem key : itemList) {
			if (key.selected) {
				applyHitTag(key.mode);
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		Pair<Integer, String> config = configList.get(position);
		if (!config.first.equals(selectedConfig.first)) {
			storeMappings();
			selectedConfig = config;
			updateViews();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/** A key was selected: shows the function its mapping has. */
	public void applyHitTag(String key) {
		int code = -1;
		for (MouseConfig config : macros) {
			if (key.equals(config.mode)) {
				code = config.mappingIndex == 2 ? 2 : config.mappingIndex == -1 ? 4 : config.invertAxis == 29 ? 3 : config.invertAxis - 27;
			}
		}
		for (ResolutionItem item : functionItems) {
			item.selected = item.value == code;
		}
		functionView.getAdapter().notifyDataSetChanged();
		applyMode(code);
	}

	/** Shows the controls of a key function: key capture for mouse_keys (0), the macro editor for macro (2). */
	public void applyMode(int code) {
		findViewById(R.id.key_capture).setVisibility(code == 0 ? View.VISIBLE : View.GONE);
		findViewById(R.id.macro_panel).setVisibility(code == 2 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Name, description and author of the selected config's export, as the macro editor's: saved
	 * here (then listed in the import dialog) or uploaded with the login session, and shared.
	 */
	public final void showExportDialog() {
		showExportDialog(selectedConfig.first != Integer.MAX_VALUE && SettingsDatabase.getInstance().getConfigLockState(selectedConfig.first) == 1,
				R.string.config_locked_warning, R.string.config_export, this::exportConfig);
	}

	public final void exportConfig(EditText name, EditText description, EditText author, boolean upload, boolean share) {
		progressDialog = new AlertDialog.Builder(this).setTitle(R.string.please_wait).setCancelable(false).show();
		MacroExportResultCallback callback = new MacroExportResultCallback(this, upload, share, this, name, description, author);
		callback.type = "c";
		// false: nothing could be written, or an upload is still running
		if (!GameConfig.getInstance().addConfig(this, PACKAGE, macros, name.getText().toString(), author.getText().toString(),
				description.getText().toString(), "", gamePackage, upload, share, false, false, false, false, callback)) {
			callback.onResult(null, false);
		}
	}

	/** The mapping of the selected key, null when no key is selected. */
	private MouseConfig selectedKey() {
		for (ResolutionItem key : itemList) {
			if (key.selected) {
				for (MouseConfig config : macros) {
					if (key.mode.equals(config.mode)) {
						return config;
					}
				}
			}
		}
		return null;
	}

	/** Opens the macro editor on the selected key's macro, emptied first when clear, recording at once when record. */
	public void startMacroEditor(boolean clear, boolean record) {
		MouseConfig macro = selectedKey();
		if (macro == null) {
			return;
		}
		if (clear) {
			macro.clearAxisMappings();
		}
		MouseMacroActivity.macro = macro;
		startActivityForResult(new Intent(this, MouseMacroActivity.class).putExtra(MouseMacroActivity.EXTRA_RECORD, record), requestCode);
	}

	@Override
	protected void onActivityResult(int request, int result, Intent data) {
		super.onActivityResult(request, result, data);
		if (request == requestCode && result == RESULT_OK) {
			resolutionDirty = true;
		}
	}

	/** The key captured on the PC becomes the selected key's keyboard keys, and the waiting dialog, if open, closes. */
	public final Runnable keyCaptured = new Runnable() {
		@Override
		public void run() {
			byte[] data = KeyMapStore.getInstance().mapData;
			MouseConfig key = selectedKey();
			if (key == null || data.length < 4) {
				return;
			}
			// laid out as the data of a device's key record: modifier, page of the key, key, modifier
			key.hitLabel = "[" + modifier(data[0]) + "," + modifier(data[3]) + ","
					+ KeyCodeTable.getInstance().convert((data[2] & 255) + (data[1] == 1 ? 255 : 0)) + "]";
			resolutionDirty = true;
			if (waitingDialog != null) {
				waitingDialog.dismiss();
			}
		}
	};

	/** A modifier's virtual-key code, with left Ctrl, Alt and Shift as the plain keys. */
	private static int modifier(byte code) {
		int vk = KeyCodeTable.getInstance().convert(code & 255);
		return vk == 162 ? 17 : vk == 164 ? 18 : vk == 160 ? 16 : vk;
	}

	/** Opens the capture of the selected key from the mouse's buttons and moves; what it captures goes to keyCaptured. */
	public void startMouseMapping(boolean buttons, boolean moves) {
		if (selectedKey() != null) {
			KeyMapStore.getInstance().listener = keyCaptured;
			startActivity(new Intent(this, MouseAdjustmentActivity.class).putExtra("buttons", buttons).putExtra("moves", moves));
		}
	}

	/** One entry of the level, polling-rate, key and function grids. */
	public static final class ResolutionItem {
		public String label;
		public int value;
		public String mode;
		public int flags;
		public boolean selected;

		public ResolutionItem(String label, int value, String mode, int flags, boolean selected) {
			this.label = label;
			this.value = value;
			this.mode = mode;
			this.flags = flags;
			this.selected = selected;
		}
	}

	/** A grid of ResolutionItems; type 0 CPI levels (a long press edits one), 1 polling rates, 2 keys, 3 key functions. */
	public static final class ResolutionAdapter extends RecyclerView.Adapter<ResolutionAdapter.ResolutionItemHolder> {
		public final MouseSettingsActivity activity;
		public final Context context;
		public final int type;
		public final List<ResolutionItem> items;

		public ResolutionAdapter(MouseSettingsActivity activity, int type, List<ResolutionItem> items) {
			this.activity = activity;
			this.context = activity;
			this.type = type;
			this.items = items;
		}

		@Override
		public ResolutionItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new ResolutionItemHolder(this, LayoutInflater.from(context).inflate(R.layout.mouse_resolution_item, parent, false));
		}

		@Override
		public void onBindViewHolder(ResolutionItemHolder holder, int position) {
			ResolutionItem item = items.get(position);
			TextView label = (TextView) holder.itemView;
			label.setText(item.label);
			label.setBackgroundResource(item.selected ? R.color.colorAccent : R.color.mouse_item_background);
			if (type == 0 && activity.resolutionFlags != null) {
				label.setTextColor(Color.rgb((item.flags & 4) != 0 ? 255 : 96, (item.flags & 2) != 0 ? 255 : 96, (item.flags & 1) != 0 ? 255 : 96));
			}
			holder.itemView.setOnClickListener(new ResolutionItemClickListener(this, position));
			if (type == 0) {
				final int index = position;
				final ResolutionItemHolder h = holder;
				holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						h.edit(index);
						return true;
					}
				});
			}
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		public static final class ResolutionItemHolder extends RecyclerView.ViewHolder {
			public final ResolutionAdapter adapter;

			public ResolutionItemHolder(ResolutionAdapter adapter, View view) {
				super(view);
				this.adapter = adapter;
			}

			/** The edit dialog of level index: one value, or X and Y while they are set apart, and its colour. */
			public void edit(int index) {
				MouseSettingsActivity activity = adapter.activity;
				View view = LayoutInflater.from(adapter.context).inflate(R.layout.mouse_resolution_edit, null);
				EditText x = view.findViewById(R.id.resolution_value);
				EditText y = view.findViewById(R.id.resolution_value_y);
				int value = activity.packedValues[index];
				boolean dual = (value >> 16 & 0xFFFF) != 0;
				x.setText(String.valueOf(value & 0xFFFF));
				y.setText(String.valueOf(value >> 16 & 0xFFFF));
				y.setVisibility(dual ? View.VISIBLE : View.GONE);
				CheckBox red = view.findViewById(R.id.color_red);
				CheckBox green = view.findViewById(R.id.color_green);
				CheckBox blue = view.findViewById(R.id.color_blue);
				View preview = view.findViewById(R.id.color_preview);
				ColorPreviewListenerOne colors = new ColorPreviewListenerOne(preview, red, green, blue);
				int flags = activity.resolutionFlags != null ? activity.resolutionFlags[index] : 0;
				red.setChecked((flags & 4) != 0);
				green.setChecked((flags & 2) != 0);
				blue.setChecked((flags & 1) != 0);
				colors.onCheckedChanged(red, red.isChecked());
				red.setOnCheckedChangeListener(colors);
				green.setOnCheckedChangeListener(colors);
				blue.setOnCheckedChangeListener(colors);
				view.findViewById(R.id.color_panel).setVisibility(activity.resolutionFlags != null ? View.VISIBLE : View.GONE);
				new AlertDialog.Builder(activity).setTitle(R.string.mouse_resolution_level)
						.setView(view)
						.setPositiveButton(R.string.save, new ResolutionSaveListener(this, x, dual, y, index, red, green, blue))
						.setNeutralButton(R.string.delete_config, new DeleteResolutionDialogListener(this, index))
						.setNegativeButton(android.R.string.cancel, new CancelClickListener(activity, 2, x))
						.setCancelable(false)
						.show();
				x.post(new ShowKeyboardRunnable(this, InputClient.getInstance(), x, 1));
			}
		}
	}

	/** The configs of the import dialog: saved and downloaded ones for this device, each to apply, favour or delete. */
	public static final class ConfigAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		public final MouseSettingsActivity activity;
		public final View emptyView;
		public final AlertDialog dialog;
		public GameConfig.Config[] configs;

		public ConfigAdapter(MouseSettingsActivity activity, View emptyView, AlertDialog dialog) {
			this.activity = activity;
			this.emptyView = emptyView;
			this.dialog = dialog;
			this.configs = GameConfig.getInstance().getConfigs(PACKAGE, activity.gamePackage, true);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new RecyclerView.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.mouse_config_item, parent, false)) {
			};
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			final GameConfig.Config config = configs[position];
			((TextView) holder.itemView.findViewById(R.id.config_name)).setText(config.name);
			((TextView) holder.itemView.findViewById(R.id.config_description)).setText(config.description);
			holder.itemView.findViewById(R.id.config_apply).setOnClickListener(new ImportClickListener(this, config));
			View delete = holder.itemView.findViewById(R.id.config_remove);
			delete.setVisibility(config.downloaded ? View.GONE : View.VISIBLE);
			delete.setOnClickListener(new DeleteClickListener(this, config));
			ImageView favorite = holder.itemView.findViewById(R.id.favorite);
			favorite.setImageResource(config.favorite ? R.drawable.favorite_added : R.drawable.favorite);
			// favourites come first: the list is read again in its new order
			favorite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GameConfig.getInstance().setConfigFavorite(config, !config.favorite);
					configs = GameConfig.getInstance().getConfigs(PACKAGE, activity.gamePackage, true);
					notifyDataSetChanged();
				}
			});
		}

		@Override
		public int getItemCount() {
			return configs == null ? 0 : configs.length;
		}
	}
}
