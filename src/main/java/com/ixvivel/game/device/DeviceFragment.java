package com.ixvivel.game.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvivel.game.util.Device;
import com.miracletek.game.R;

import java.util.ArrayList;

/**
 * The device page: the devices of the registry with their state, listed anew whenever a state or
 * the catalogue changes. A connected mouse or keyboard opens its settings.
 */
public class DeviceFragment extends Fragment {

	public FragmentActivity activity;
	public DeviceAdapter adapter;
	public View emptyView;

	public final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_device, container, false);
		activity = requireActivity();
		adapter = new DeviceAdapter(this);
		RecyclerView list = (RecyclerView) view.findViewById(R.id.device_list);
		list.setLayoutManager(new LinearLayoutManager(activity));
		list.setAdapter(adapter);
		emptyView = view.findViewById(R.id.device_empty);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter("com.ixvivel.game.util.device.action.DEV_STATE_CHANGED");
		filter.addAction("com.ixvivel.game.util.device.action.DEV_CONFIG_CHANGED");
		activity.registerReceiver(refreshReceiver, filter);
		refresh();
	}

	@Override
	public void onStop() {
		activity.unregisterReceiver(refreshReceiver);
		super.onStop();
	}

	public void refresh() {
		adapter.devices = Device.getInstance().filterDevices(-1, false);
		emptyView.setVisibility(adapter.devices.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	public static final class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceHolder> {

		public final DeviceFragment owner;
		public ArrayList<Device.DeviceState> devices = new ArrayList<>();

		public DeviceAdapter(DeviceFragment owner) {
			this.owner = owner;
		}

		@Override
		public int getItemCount() {
			return devices.size();
		}

		@Override
		public DeviceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new DeviceHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.device_item, parent, false));
		}

		@Override
		public void onBindViewHolder(DeviceHolder holder, int position) {
			final Device device = Device.getInstance();
			final Device.DeviceState state = devices.get(position);
			holder.icon.setImageBitmap(device.getDeviceBitmap(state.id));
			holder.name.setText(device.getDisplayName(state.id));
			holder.state.setText(owner.getResources().getStringArray(R.array.device_states)[state.connectionState]);
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Device.DeviceConfig config = state.config;
					if (device.isConnected(state.id) && config != null && (config.isMouse() || config.isKeyboard())) {
						owner.startActivity(new Intent().setClassName(owner.activity, "com.ixvivel.game.device.MouseSettingsActivity")
								.putExtra("id", state.id));
					}
				}
			});
		}

		public static final class DeviceHolder extends RecyclerView.ViewHolder {

			public final ImageView icon;
			public final TextView name;
			public final TextView state;

			public DeviceHolder(View view) {
				super(view);
				icon = (ImageView) view.findViewById(R.id.device_icon);
				name = (TextView) view.findViewById(R.id.device_name);
				state = (TextView) view.findViewById(R.id.device_state);
			}
		}
	}
}
