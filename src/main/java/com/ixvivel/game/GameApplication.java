package com.ixvivel.game;

import android.app.Application;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;

import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.AppStorage;
import com.ixvivel.game.util.DebugLog;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.JsonConverter;
import com.ixvivel.game.util.TokenReader;

import java.io.FileReader;

/**
 * The app's start: gives the singletons their context, restores the account session, loads the
 * device catalogue from its cache and downloads it anew, and listens for the input service's
 * device states.
 */
public class GameApplication extends Application {

	/** The device catalogue on the content server. */
	public static final String CONFIG_URL = "https://www.maker.example/game/res/config.json";

	@Override
	public void onCreate() {
		super.onCreate();
		GameSettings settings = GameSettings.getInstance();
		settings.context = this;
		settings.preferences = getSharedPreferences("settings", MODE_PRIVATE);
		settings.preferences.registerOnSharedPreferenceChangeListener(settings.changeListener);
		AppStorage.getInstance().context = this;
		// the input server's log folder; its logcat and file switches stay off
		app.vision.DebugLog.getInstance().logDir = getFilesDir();
		AccountManager.getInstance();
		// before InputClient, whose mouse poll timer reads Device from its own thread
		Device device = Device.getInstance();
		device.context = this;
		device.handler = new Handler(getMainLooper());
		Device.DeviceConfig[] configs = null;
		try (FileReader in = new FileReader(AppStorage.getInstance().getFile("config.json"))) {
			configs = JsonConverter.fromJson(new TokenReader(in), Device.DeviceConfig[].class);
		} catch (Exception e) {
			DebugLog.log("no device catalogue cached: " + e);
		}
		// empty until the first download: every device then stays unknown
		device.configs = configs != null ? configs : new Device.DeviceConfig[0];
		IntentFilter filter = new IntentFilter("com.ixvivel.input.api.action.DEV_STATE_CHANGED");
		filter.addAction("com.ixvivel.input.api.action.TOP_APP_CHANGED");
		filter.addAction("com.ixvivel.input.api.action.MOUSE_CHANGED");
		filter.addAction("com.ixvivel.game.util.action.MOUSE_CONFIG_CHANGED");
		registerReceiver(device.stateReceiver, filter);
		InputClient.getInstance().context = this;
		WeaponDetectorClient.getInstance().context = this;
		device.connectBondedDevices();
		device.configDownloading = true;
		new Device.ConfigDownloadTask(device).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{CONFIG_URL});
	}
}
