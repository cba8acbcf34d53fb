/*
 * Lists the registry's devices with their states and rebuilds the list whenever a device state or
 * catalogue broadcast arrives while the fragment is started. A tap on a connected mouse or
 * keyboard opens its settings. A long press stores the device in selectedDevice, which the
 * firmware dialog and its rows read, and offers the firmware, PC game and bond actions. The
 * firmware dialog's adapter takes its revision from Dfu and its percentage from DFU_CHANGED
 * broadcasts. The PC game dialog builds a DeviceAdapter whose nested listeners reach the fragment
 * back through their owner fields.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;
import com.miracletek.game.R;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The device page: the devices of the registry with their state, listed anew whenever a state or
 * the catalogue changes. A connected mouse or keyboard opens its settings; a long press opens the
 * device's actions (firmware update, PC game, bond). The page offers new weapon resources.
 */
public class DeviceFragment extends Fragment {

	/** The game whose presets and intensities the PC game dialog shows. */
	public static final String PACKAGE = "MOUSE_GAME_PACKAGE_NAME";

	/**
	 * Set in onCreateView; onStart, the dialogs and the nested listeners all use it, so the view
	 * must be created before they run.
	 */
	public FragmentActivity activity;
	public DeviceStateAdapter adapter;
	public View emptyView;
	public final Handler handler = new Handler(Looper.getMainLooper());
	/** The device the user asked to bond. */
	public BluetoothDevice connectedDevice;
	/** The device whose actions are open. */
	public Device.DeviceState selectedDevice;
	/**
	 * Null until the first firmware dialog, which is why dfuReceiver checks it; each dialog
	 * replaces it.
	 */
	public FirmwareAdapter firmwareAdapter;
	/**
	 * Replaced on each showPcGame, so it always shows the most recent PC game dialog's presets.
	 */
	public SettingsApplier settingsApplier;

	public final BroadcastReceiver dfuReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (firmwareAdapter != null) {
				// A broadcast without the extra counts as 0; the row appends the value, capped at
				// 100.
				firmwareAdapter.progress = intent.getIntExtra("com.ixvivel.input.api.extra.DFU_PROGRESS", 0);
				firmwareAdapter.notifyDataSetChanged();
			}
		}
	};

	public final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any state or catalogue broadcast rebuilds the whole list from the registry.
			refresh();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_device, container, false);
		activity = requireActivity();
		// The adapter starts with an empty list; the first refresh() in onStart fills it.
		adapter = new DeviceStateAdapter(this);
		RecyclerView list = view.findViewById(R.id.device_list);
		list.setLayoutManager(new LinearLayoutManager(activity));
		list.setAdapter(adapter);
		emptyView = view.findViewById(R.id.device_empty);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// These receivers exist only between onStart and onStop, so broadcasts sent while stopped
		// are missed; the refresh() below catches up on them.
		IntentFilter filter = new IntentFilter("com.ixvivel.game.util.device.action.DEV_STATE_CHANGED");
		filter.addAction("com.ixvivel.game.util.device.action.DEV_CONFIG_CHANGED");
		activity.registerReceiver(refreshReceiver, filter);
		activity.registerReceiver(dfuReceiver, new IntentFilter("com.ixvivel.input.api.action.DFU_CHANGED"));
		refresh();
		final WeaponDetectorClient client = WeaponDetectorClient.getInstance();
		client.checkResUpdate(new WeaponDetectorClient.DetectorCallback() {
			@Override
			public void onResult(String message, boolean success) {
				// The answer can arrive after the fragment has left its activity; isAdded() stops
				// the dialog and getString() from running then.
				if (success && isAdded()) {
					new AlertDialog.Builder(activity).setTitle(R.string.weapon_res_update)
							.setMessage(getString(R.string.weapon_res_update_s, client.getResVersion()))
							.setPositiveButton(R.string.weapon_res_download, new DownloadConfirmListener(client, activity))
							.setNegativeButton(R.string.weapon_res_skip, new SkipVersionListener(client, GameSettings.getInstance()))
							.show();
				}
			}
		});
	}

	@Override
	public void onStop() {
		// Each receiver is registered in onStart, so this pairing holds; unregistering one that is
		// not registered throws IllegalArgumentException.
		activity.unregisterReceiver(refreshReceiver);
		activity.unregisterReceiver(dfuReceiver);
		super.onStop();
	}

	/** The actions of a device: its firmware, the PC game dialog and, for a Bluetooth device, bonding. */
	public void showActions(final Device.DeviceState state) {
		// Stored before the menu shows, because the firmware dialog and its update and refresh
		// steps read the device from this field.
		selectedDevice = state;
		new AlertDialog.Builder(activity).setTitle(Device.getInstance().getDisplayName(state.id))
				.setItems(R.array.device_actions, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Entry 0 opens the firmware and entry 1 the PC game; any later entry
						// bonds, but only when the address is a valid Bluetooth MAC, otherwise the
						// tap does nothing.
						if (which == 0) {
							showFirmware();
						} else if (which == 1) {
							showPcGame();
						} else if (BluetoothAdapter.checkBluetoothAddress(state.address)) {
							new AlertDialog.Builder(activity).setMessage(R.string.without_activate_mode_bond_remind)
									.setPositiveButton(android.R.string.ok, new BondClickListener(DeviceFragment.this,
											GameSettings.getInstance(), BluetoothAdapter.getDefaultAdapter().getRemoteDevice(state.address)))
									.setNegativeButton(android.R.string.cancel, null).show();
						}
					}
				}).show();
	}

	/**
	 * The firmware of the selected device: its offered revision (a tap updates; the content server's
	 * newer one once its answer is in) and a row to type a version.
	 */
	public void showFirmware() {
		RecyclerView list = new RecyclerView(activity);
		list.setLayoutManager(new LinearLayoutManager(activity));
		// A fresh adapter per dialog, so progress starts again at -1 and dfuReceiver writes into
		// the dialog now shown.
		firmwareAdapter = new FirmwareAdapter(this);
		list.setAdapter(firmwareAdapter);
		// Fills the known revision first, so the rows show at once before Dfu.check starts.
		refreshFirmware();
		Dfu.getInstance().check(this, selectedDevice);
		new AlertDialog.Builder(activity).setTitle(R.string.device_firmware).setView(list)
				.setNegativeButton(android.R.string.cancel, null).show();
	}

	public void refreshFirmware() {
		// The revision is looked up by the key that Device derives from the address; no entry
		// gives null, and then only the version input row is listed.
		firmwareAdapter.revision = Dfu.getInstance().revisions.get(Device.getInstance().getRevisionKey(selectedDevice.getAddress()));
		// Resetting to -1 hides the percentage until the next DFU_CHANGED.
		firmwareAdapter.progress = -1;
		firmwareAdapter.notifyDataSetChanged();
	}

	/** The PC game: its mouse presets, the activation, the intensity export and the intensity list. */
	public void showPcGame() {
		View view = LayoutInflater.from(activity).inflate(R.layout.device_pc_game, null);
		settingsApplier = new SettingsApplier(view.findViewById(R.id.pc_game_presets_summary));
		GameSettings settings = GameSettings.getInstance();
		// setSensitivity does not refresh the text, but setKeys and setKeyTypes do, so after the
		// three calls the summary shows all three arrays.
		settingsApplier.setSensitivity(settings.getMouseUserSensitivity(PACKAGE));
		settingsApplier.setKeys(settings.getMouseUserKey(PACKAGE));
		settingsApplier.setKeyTypes(settings.getMouseUserKeyType(PACKAGE));
		// The adapter reads the game's intensities from the detector client once, at construction.
		DeviceAdapter deviceAdapter = new DeviceAdapter(this);
		view.findViewById(R.id.pc_game_presets).setOnClickListener(new DeviceAdapter.SettingsPresetListener(deviceAdapter));
		view.findViewById(R.id.pc_game_activate).setOnClickListener(new DeviceAdapter.ActivateListener(deviceAdapter));
		view.findViewById(R.id.intensity_export).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The constructor shows the export dialog and acts as its Save listener, so no
				// reference to it is kept here.
				new DeviceAdapter.ShareTask(deviceAdapter);
			}
		});
		RecyclerView list = view.findViewById(R.id.list);
		list.setLayoutManager(new LinearLayoutManager(activity));
		list.setAdapter(deviceAdapter);
		SmartRefreshLayout refreshLayout = view.findViewById(R.id.refreshLayout);
		refreshLayout.setRefreshHeader(new ClassicsHeader(activity));
		// RefreshHolder's constructor stores itself in deviceAdapter.refreshHolder, which
		// DeviceAdapter.client needs before any refresh runs.
		refreshLayout.setOnRefreshListener(new DeviceAdapter.RefreshHolder(deviceAdapter, refreshLayout));
		new AlertDialog.Builder(activity).setTitle(R.string.pc_game).setView(view)
				.setNegativeButton(android.R.string.cancel, null).show();
		// Pulls the newest list at once when the detector client reports an update for this game,
		// after the dialog is on screen.
		if (WeaponDetectorClient.getInstance().hasUpdate(PACKAGE)) {
			refreshLayout.autoRefresh();
		}
	}

	public void refresh() {
		adapter.devices = Device.getInstance().filterDevices(-1, false);
		// The empty view stands in for the list when the registry reports no devices.
		emptyView.setVisibility(adapter.devices.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	public static final class DeviceStateAdapter extends RecyclerView.Adapter<DeviceStateAdapter.DeviceStateHolder> {

		public final DeviceFragment owner;
		/**
		 * Starts empty so getItemCount is valid before the first refresh.
		 */
		public ArrayList<Device.DeviceState> devices = new ArrayList<>();

		public DeviceStateAdapter(DeviceFragment owner) {
			this.owner = owner;
		}

		@Override
		public int getItemCount() {
			return devices.size();
		}

		@Override
		public DeviceStateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new DeviceStateHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.device_item, parent, false));
		}

		@Override
		public void onBindViewHolder(DeviceStateHolder holder, int position) {
			final Device device = Device.getInstance();
			final Device.DeviceState state = devices.get(position);
			holder.icon.setImageBitmap(device.getDeviceBitmap(state.id));
			holder.name.setText(device.getDisplayName(state.id));
			// connectionState indexes the device_states array, so each state value must lie within
			// its range.
			holder.state.setText(owner.getResources().getStringArray(R.array.device_states)[state.connectionState]);
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Device.DeviceConfig config = state.config;
					// Connection is checked at tap time, not at bind time; a device without
					// config, or not a mouse or keyboard, ignores the tap.
					if (device.isConnected(state.id) && config != null && (config.isMouse() || config.isKeyboard())) {
						owner.startActivity(new Intent(owner.activity, MouseSettingsActivity.class)
								.putExtra("id", state.id));
					}
				}
			});
			holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					owner.showActions(state);
					// Returning true consumes the long press, so the plain click does not also
					// fire.
					return true;
				}
			});
		}

		public static final class DeviceStateHolder extends RecyclerView.ViewHolder {

			public final ImageView icon;
			public final TextView name;
			public final TextView state;

			public DeviceStateHolder(View view) {
				super(view);
				icon = view.findViewById(R.id.device_icon);
				name = view.findViewById(R.id.device_name);
				state = view.findViewById(R.id.device_state);
			}
		}
	}

	/** Shows the PC game's mouse presets; the preset dialog hands it what it saved. */
	public final class SettingsApplier {

		public final TextView view;
		public int[] sensitivity;
		public int[] keys;
		public int[] keyTypes;

		public SettingsApplier(TextView view) {
			this.view = view;
		}

		public void setSensitivity(int[] values) {
			// Stored without a redraw; the next setKeys or setKeyTypes shows it.
			sensitivity = values;
		}

		public void setKeys(int[] values) {
			keys = values;
			refresh();
		}

		public void setKeyTypes(int[] values) {
			keyTypes = values;
			refresh();
		}

		public void refresh() {
			// Arrays.toString prints a null array as "null", so a missing preset shows in the text
			// rather than failing.
			view.setText(getString(R.string.pc_game_presets_s, Arrays.toString(sensitivity), Arrays.toString(keys), Arrays.toString(keyTypes)));
		}
	}

	/** The rows of the firmware dialog: the registered revision with the update's progress, then the version input. */
	public static final class FirmwareAdapter extends RecyclerView.Adapter<FirmwareAdapter.FirmwareHolder> {

		public final DeviceFragment owner;
		/**
		 * Null when Dfu has no revision for the device; the list then has only the input row.
		 */
		public Dfu.RevisionInfo revision;
		/** The last DFU_CHANGED percentage, -1 before an update. */
		public int progress = -1;

		public FirmwareAdapter(DeviceFragment owner) {
			this.owner = owner;
		}

		@Override
		public int getItemCount() {
			// One row for the version input, plus one more when a revision is known.
			return revision == null ? 1 : 2;
		}

		@Override
		public FirmwareHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new FirmwareHolder(this, LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
		}

		@Override
		public void onBindViewHolder(FirmwareHolder holder, int position) {
			TextView text = (TextView) holder.itemView;
			// The last row is always the input row; with no revision it is row 0, so the revision
			// branch is never reached without a revision.
			if (position == getItemCount() - 1) {
				text.setText(R.string.device_firmware_input);
				holder.itemView.setOnClickListener(new FirmwareHolder.FirmwareInputListener(holder));
				return;
			}
			String name = owner.getString(R.string.device_firmware_revision, revision.name, revision.desc);
			// the server's last report (transfer done) lies above 100
			text.setText(progress < 0 ? name : name + " " + Math.min(progress, 100) + "%");
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The update takes selectedDevice as it is at tap time.
					Dfu.getInstance().update(owner.activity, owner.selectedDevice, revision);
				}
			});
		}

		public static final class FirmwareHolder extends RecyclerView.ViewHolder {

			public final FirmwareAdapter owner;

			public FirmwareHolder(FirmwareAdapter owner, View view) {
				super(view);
				this.owner = owner;
			}

			/** Asks for a firmware version; OK registers it (CancelClickListener kind 0). */
			public static final class FirmwareInputListener implements View.OnClickListener {

				public final FirmwareHolder owner;

				public FirmwareInputListener(FirmwareHolder owner) {
					this.owner = owner;
				}

				@Override
				public void onClick(View v) {
					// Holder to adapter to fragment, whose activity hosts the input dialog.
					FragmentActivity activity = owner.owner.owner.activity;
					EditText input = (EditText) LayoutInflater.from(activity).inflate(R.layout.edittext, null);
					// The field is passed to CancelClickListener with kind 0, so OK can reach the
					// typed version.
					new AlertDialog.Builder(activity).setTitle(R.string.device_firmware_input).setView(input)
							.setPositiveButton(android.R.string.ok, new CancelClickListener(this, 0, input))
							.setNegativeButton(android.R.string.cancel, null).show();
				}
			}
		}
	}

	/**
	 * The intensity list of the PC game dialog (devices as the detector client gives them, items as
	 * shown), with the actions of that dialog.
	 */
	public static final class DeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		public final DeviceFragment owner;
		/** The wait dialog of a running export. */
		public Dialog dialog;
		/**
		 * Set by RefreshHolder's constructor; client() passes it on, so it must be set before a
		 * refresh.
		 */
		public RefreshHolder refreshHolder;
		public WeaponDetectorClient.Intensity[] devices;
		public final ArrayList<WeaponDetectorClient.Intensity> items = new ArrayList<>();

		public DeviceAdapter(DeviceFragment owner) {
			this.owner = owner;
			// Read once, so later changes on the detector client show only after a reload through
			// client().
			devices = WeaponDetectorClient.getInstance().getIntensities(PACKAGE);
		}

		/** Downloads the intensity list of the game into this list. */
		public void client(String pkg) {
			// The result goes to a DeviceListRefresher holding refreshHolder, which reaches both
			// this adapter and the refresh layout.
			WeaponDetectorClient.getInstance().downloadIntensities(pkg, new DeviceListRefresher(refreshHolder));
		}

		@Override
		public int getItemCount() {
			// cleared on each reload, then filled from devices again
			if (items.isEmpty()) {
				items.addAll(Arrays.asList(devices));
			}
			return items.size();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false)) {
			};
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(items.get(position).name);
			((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(items.get(position).author);
		}

		/** Opens the game's presets (9 sensitivities, keys and key types); Save stores them (SettingsSaveClickListener kind 0). */
		public static final class SettingsPresetListener implements View.OnClickListener {

			public final DeviceAdapter owner;
			public int[] sensitivity;
			public int[] keys;
			public int[] keyTypes;

			public SettingsPresetListener(DeviceAdapter owner) {
				this.owner = owner;
			}

			@Override
			public void onClick(View v) {
				GameSettings settings = GameSettings.getInstance();
				// The arrays are read fresh on each click; ArrayInput below writes into these same
				// arrays, and the Save listener gets this listener, which holds them.
				sensitivity = settings.getMouseUserSensitivity(PACKAGE);
				keys = settings.getMouseUserKey(PACKAGE);
				keyTypes = settings.getMouseUserKeyType(PACKAGE);
				View view = LayoutInflater.from(owner.owner.activity).inflate(R.layout.device_presets, null);
				new ArrayInput(view.findViewById(R.id.preset_sensitivity), sensitivity);
				new ArrayInput(view.findViewById(R.id.preset_keys), keys);
				new ArrayInput(view.findViewById(R.id.preset_key_types), keyTypes);
				new AlertDialog.Builder(owner.owner.activity).setTitle(R.string.pc_game_presets).setView(view)
						.setPositiveButton(R.string.save, new SettingsSaveClickListener(this, settings, PACKAGE, 0))
						.setNegativeButton(android.R.string.cancel, null).show();
			}
		}

		/** Shows an array as "a,b,c" and writes the typed numbers back into it; an entry that is no number keeps its value. */
		public static final class ArrayInput implements TextWatcher {

			public final int[] values;

			public ArrayInput(EditText field, int[] values) {
				this.values = values;
				// Removing brackets and spaces turns [1, 2, 3] into 1,2,3; the text is set before
				// the watcher is added, so this first text is not parsed.
				field.setText(Arrays.toString(values).replaceAll("[\\[\\] ]", ""));
				field.addTextChangedListener(this);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// only the changed text counts
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Example: values [1,2,3] and text "4,x" give [4,2,3]: 4 is stored, x fails and
				// keeps 2, and the third entry has no part. Parts beyond values.length are
				// ignored.
				String[] parts = s.toString().split(",");
				for (int i = 0; i < values.length && i < parts.length; i++) {
					try {
						values[i] = Integer.parseInt(parts[i].trim());
					} catch (NumberFormatException e) {
						// kept
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// read in onTextChanged
			}
		}

		/** Asks for a PC-game activation code; OK sends it (SettingsSaveClickListener kind 1). */
		public static final class ActivateListener implements View.OnClickListener {

			public final DeviceAdapter owner;

			public ActivateListener(DeviceAdapter owner) {
				this.owner = owner;
			}

			@Override
			public void onClick(View v) {
				// The field and the account manager go to SettingsSaveClickListener with kind 1,
				// so OK can reach the typed code.
				EditText input = (EditText) LayoutInflater.from(owner.owner.activity).inflate(R.layout.edittext, null);
				new AlertDialog.Builder(owner.owner.activity).setTitle(R.string.pc_game_activate).setView(input)
						.setPositiveButton(android.R.string.ok, new SettingsSaveClickListener(this, input, AccountManager.getInstance(), 1))
						.setNegativeButton(android.R.string.cancel, null).show();
			}
		}

		/**
		 * The intensity export dialog: name, description, author, remark and the upload and share
		 * checks. Save exports the current values, or uploads them; the result goes through a
		 * ShareHolder to DetectorResultForwarder.
		 */
		public static final class ShareTask implements DialogInterface.OnClickListener {

			public final DeviceAdapter owner;
			public final Context context;
			/** Upload rather than export. */
			public boolean upload;
			public boolean shareable;
			public final EditText name;
			public final EditText description;
			public final EditText author;
			public final EditText remark;
			public final CheckBox uploadCheck;
			public final CheckBox shareCheck;

			public ShareTask(DeviceAdapter owner) {
				this.owner = owner;
				context = owner.owner.activity;
				View view = LayoutInflater.from(context).inflate(R.layout.intensity_export, null);
				name = view.findViewById(R.id.intensity_name);
				description = view.findViewById(R.id.intensity_description);
				author = view.findViewById(R.id.intensity_author);
				remark = view.findViewById(R.id.intensity_remark);
				uploadCheck = view.findViewById(R.id.intensity_upload);
				shareCheck = view.findViewById(R.id.intensity_share_check);
				// The dialog is shown from the constructor, with this object as the Save listener.
				new AlertDialog.Builder(context).setTitle(R.string.intensity_share).setView(view)
						.setPositiveButton(R.string.save, this).setNegativeButton(android.R.string.cancel, null).show();
			}

			@Override
			public void onClick(DialogInterface d, int which) {
				// The checkboxes are read only at Save time, so toggles made before that count.
				upload = uploadCheck.isChecked();
				shareable = shareCheck.isChecked();
				// Not cancelable, so it stays up until code closes it; it is kept in owner.dialog
				// for the result path.
				owner.dialog = new AlertDialog.Builder(context).setTitle(R.string.please_wait).setCancelable(false).show();
				WeaponDetectorClient client = WeaponDetectorClient.getInstance();
				DetectorResultForwarder forwarder = new DetectorResultForwarder(new ShareHolder(this), client);
				// When exportIntensity returns false, the forwarder gets an empty message and
				// false directly, so a refused export goes through the same result path as a
				// failed one.
				if (!client.exportIntensity(context, PACKAGE, name.getText().toString(), author.getText().toString(),
						description.getText().toString(), "", 0, upload, shareable, shareable, false, true, true, true, true, null, forwarder)) {
					forwarder.onResult("", false);
				}
			}

			/** The export whose result DetectorResultForwarder hands to ShareResultRunnable. */
			public static final class ShareHolder {

				/**
				 * The export dialog; through it the result path reaches the adapter and its wait
				 * dialog.
				 */
				public final ShareTask owner;

				public ShareHolder(ShareTask owner) {
					this.owner = owner;
				}
			}
		}

		/** Pull to refresh of the intensity list; handler is the refresh layout. */
		public static final class RefreshHolder implements OnRefreshListener {

			public final DeviceAdapter owner;
			public final SmartRefreshLayout handler;

			public RefreshHolder(DeviceAdapter owner, SmartRefreshLayout handler) {
				this.owner = owner;
				this.handler = handler;
				// Registers itself on the adapter, so client() can pass this holder, and with it
				// the layout, to DeviceListRefresher.
				owner.refreshHolder = this;
			}

			@Override
			public void onRefresh(RefreshLayout layout) {
				// The layout argument is not used; the list always reloads the PC game's
				// intensities.
				owner.client(PACKAGE);
			}
		}
	}
}
