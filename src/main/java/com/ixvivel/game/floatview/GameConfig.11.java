package com.ixvivel.game.floatview;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.miracletek.game.R;
import com.ixvivel.game.device.QuestionActivity;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.util.AppStorage;
import com.ixvivel.game.util.DebugLog;
import com.ixvivel.game.util.HttpClient;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.crosshair.settings.DialogManager;

public final class GameConfig {
	public interface Callback {
		void onResult(String id, boolean result);
	}

	public static final class HotQuestion {
	}

	public static class Config {
		@Json.Name("app_name")
		public String appName;
		public String author;
		public String boundAddress;
		public String data;
		public String date;
		public String description;
		public String deviceName;
		public boolean downloaded;
		public boolean favorite;
		public int format;
		public String icon;
		public int locked;
		public String md5;
		public String name;
		@Json.Name("package")
		public String packageName;
		public String resolution;
	}

	public static class Macro {
		public String anchored;
		@Json.Name("app_name")
		public String appName;
		public String author;
		public String boundAddress;
		public String data;
		public String date;
		public String description;
		public boolean downloaded;
		public boolean favorite;
		public int format;
		public int locked;
		public String md5;
		public String name;
		@Json.Name("package")
		public String packageName;
		public String resolution;
		public String style;
	}

	/**
	 * Callers must run this with three Strings so the varargs array really is a String[] (the cast
	 * fails otherwise); the three are handed to HttpClient.post in order.
	 */
	public static final class ConfigRequestTask extends AsyncTask {
		public final GameConfig owner;

		@Override
		public final Object doInBackground(Object[] params) {
			String[] args = (String[]) params;
			return HttpClient.post(args[0], args[1], args[2]);
		}

		@Override
		public final void onPostExecute(Object o) {
			String str = (String) o;
			GameConfig configManager = owner;
			// The flag is cleared before the callback runs, so a callback can start another
			// request.
			configManager.enabled = false;
			if (configManager.configCallback != null) {
				// Any reply starting with "OK" counts as success: "OK|42" gives id "42", while a
				// bare "OK" still succeeds with id "".
				boolean success = str.startsWith("OK");
				// a successful response may carry an id as "OK|<id>"
				String id = str.startsWith("OK|") ? str.substring(3) : "";
				configManager.configCallback.onResult(id, success);
			}
		}

		public ConfigRequestTask(GameConfig owner) {
			this.owner = owner;
		}
	}

	public static final class ConfigUploadTask extends AsyncTask {
		public final GameConfig owner;

		@Override
		public final Object doInBackground(Object[] params) {
			String[] args = (String[]) params;
			return HttpClient.post(args[0], args[1], args[2]);
		}

		@Override
		public final void onPostExecute(Object o) {
			String str = (String) o;
			GameConfig configManager = owner;
			// Cleared before the callback, as in ConfigRequestTask, so a callback can start
			// another upload.
			configManager.dirty = false;
			if (configManager.configCallback2 != null) {
				boolean success = str.startsWith("OK");
				// a successful response may carry an id as "OK|<id>"
				String id = str.startsWith("OK|") ? str.substring(3) : "";
				configManager.configCallback2.onResult(id, success);
			}
		}

		public ConfigUploadTask(GameConfig owner) {
			this.owner = owner;
		}
	}

	/**
	 * Writes a downloaded config to "<configName>.c", or to "default.c" when configName is empty,
	 * then reloads all configs; configName must not be null.
	 */
	public static final class DownloadConfigTask extends AsyncTask {

		public final Context context;
		public final GameConfig owner;
		public final String configName;

		@Override
		public final Object doInBackground(Object[] params) {
			return HttpClient.get(((String[]) params)[0], null);
		}

		@Override
		public final void onPostExecute(Object o) {
			String content = (String) o;
			String fileName = configName;
			ObjectStream.Logger.debug("downloaded config: ", content);
			GameConfig configManager = owner;
			// Cleared first, so the loading flag ends false on every outcome, including an empty
			// reply.
			configManager.configLoading = false;

			if (!TextUtils.isEmpty(content)) {
				AppStorage storage = AppStorage.getInstance();
				File configDir = storage.getConfigFile(null);
				if (!configDir.exists()) {
					if (!configDir.mkdirs()) {
						DebugLog.warn("cannot create download config directory");
					}
				}
				OutputStream stream = null;
				try {
					File configFile;
					if (fileName.isEmpty()) {
						configFile = storage.getConfigFile("default.c");
						// The timestamp is taken before the file is opened, so it is recorded even
						// if the write then fails.
						configManager.defaultConfigTime = System.currentTimeMillis();
					} else {
						configFile = storage.getConfigFile(fileName.concat(".c"));
						configManager.configTimesByName.put(fileName, System.currentTimeMillis());
					}
					stream = new FileOutputStream(configFile);
					// The body is stored encoded, not as the raw server text.
					stream.write(Encoding.Encoder.getInstance().encode(content).getBytes());
					stream.flush();
				} catch (Exception e) {
					// ignored; an opened stream is still closed below
				} finally {
					if (stream != null) {
						try {
							stream.flush();
							stream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// Runs after the stream is closed, so the reload reads the finished file.
				configManager.loadConfigs();
			} else {
				File downloadDir = AppStorage.getInstance().getMacroFile(null);
				if (!downloadDir.canWrite() || !downloadDir.canRead()) {
					// Below API 30, or once all-files access is granted, the runtime permissions
					// are checked; otherwise only the all-files-access prompt is shown.
					if (Build.VERSION.SDK_INT < 30 || Environment.isExternalStorageManager()) {
						String[] perms = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
						for (String perm : perms) {
							// Only the first missing permission triggers the message, and only
							// while the game is in front; the break stops a second dialog.
							if (Compat.Permissions.check(context, perm) != 0) {
								if (InputClient.getInstance().isTopGamePackage()) {
									DialogManager.getInstance().showMessage(context, context.getString(R.string.external_storage_permission_required), false);
								}
								break;
							}
						}
					} else if (InputClient.getInstance().isTopGamePackage()) {
						DialogManager.getInstance().showMessage(context, context.getString(R.string.external_storage_manager_permission_required), false);
					}
				}
			}

			GameConfig.Callback callback = configManager.configDownloadCallback;
			if (callback != null) {
				// Success means a non-empty body, even if writing the file failed.
				callback.onResult(null, !TextUtils.isEmpty(content));
			}
		}

		public DownloadConfigTask(Context context, GameConfig owner, String configName) {
			this.context = context;
			this.owner = owner;
			this.configName = configName;

		}
	}

	public static final class HotQuestionTask extends AsyncTask {
		public final Context context;
		public final GameConfig owner;

		@Override
		public final Object doInBackground(Object[] params) {
			return HttpClient.get(((String[]) params)[0], null);
		}

		@Override
		public final void onPostExecute(Object o) {
			String str = (String) o;
			ObjectStream.Logger.debug("AsyncDownloadHotQuestionRequest: ", str);
			GameConfig configManager = owner;
			configManager.active = false;
			if (!TextUtils.isEmpty(str)) {
				OutputStream stream = null;
				try {
					// Overwrites the one hot-question cache file in the config directory; the time
					// is set before the write, so it changes even if the write fails.
					File localFile = AppStorage.getInstance().getConfigFile(HotQuestionFile);
					configManager.hotQuestionTime = System.currentTimeMillis();
					stream = new FileOutputStream(localFile);
					stream.write(Encoding.Encoder.getInstance().encode(str).getBytes());
					stream.flush();
				} catch (Exception e) {
					// ignored; an opened stream is still closed below
				} finally {
					if (stream != null) {
						try {
							stream.flush();
							stream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// Reloads from the cache file just written, not from the body in memory.
				configManager.loadHotQuestions();
			} else {
				File downloadDir = AppStorage.getInstance().getConfigFile(null);
				if (!downloadDir.canWrite() || !downloadDir.canRead()) {
					if (Build.VERSION.SDK_INT < 30 || Environment.isExternalStorageManager()) {
						String[] perms = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
						for (String perm : perms) {
							if (Compat.Permissions.check(context, perm) != 0) {
								if (InputClient.getInstance().isTopGamePackage()) {
									DialogManager.getInstance().showMessage(context, context.getString(R.string.external_storage_permission_required), false);
								}
								break;
							}
						}
					} else if (InputClient.getInstance().isTopGamePackage()) {
						DialogManager.getInstance().showMessage(context, context.getString(R.string.external_storage_manager_permission_required), false);
					}
				}
			}
			Callback callback = configManager.hotQuestionCallback;
			if (callback != null) {
				callback.onResult(null, !TextUtils.isEmpty(str));
			}
		}

		public HotQuestionTask(QuestionActivity context, GameConfig owner) {
			this.context = context;
			this.owner = owner;
		}
	}

	public static final class MacroDownloadTask extends AsyncTask {

		public final Context context;
		public final GameConfig owner;
		public final String macroName;

		@Override
		public final Object doInBackground(Object[] params) {
			return HttpClient.get(((String[]) params)[0], null);
		}

		@Override
		public final void onPostExecute(Object o) {
			String content = (String) o;
			String name = macroName;
			GameConfig configManager = owner;
			// Cleared on every outcome, before the callback runs.
			configManager.joystickEnabled = false;
			if (!TextUtils.isEmpty(content)) {
				FileOutputStream stream = null;
				try {
					// The macro name becomes the file name with a ".m" suffix in the macro
					// directory.
					File file = AppStorage.getInstance().getMacroFile(name + ".m");
					stream = new FileOutputStream(file);
					stream.write(Encoding.Encoder.getInstance().encode(content).getBytes());
					stream.flush();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (stream != null) {
						try {
							stream.flush();
							stream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				configManager.loadMacros();
				// Only a non-empty download updates the per-name time, and it is stamped after the
				// reload.
				configManager.downloadTimes.put(name, System.currentTimeMillis());
			} else {
				File downloadDir = AppStorage.getInstance().getMacroFile(null);
				if (!downloadDir.canWrite() || !downloadDir.canRead()) {
					if (Build.VERSION.SDK_INT < 30 || Environment.isExternalStorageManager()) {
						String[] perms = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
						for (String perm : perms) {
							if (Compat.Permissions.check(context, perm) != 0) {
								if (InputClient.getInstance().isTopGamePackage()) {
									DialogManager.getInstance().showMessage(context, context.getString(R.string.external_storage_permission_required), false);
								}
								break;
							}
						}
					} else if (InputClient.getInstance().isTopGamePackage()) {
						DialogManager.getInstance().showMessage(context, context.getString(R.string.external_storage_manager_permission_required), false);
					}
				}
			}
			Callback callback = configManager.listCallback;
			if (callback != null) {
				callback.onResult(null, !TextUtils.isEmpty(content));
			}
		}

		public MacroDownloadTask(Context context, GameConfig owner, String macroName) {
			this.context = context;
			this.owner = owner;
			this.macroName = macroName;

		}
	}

	/**
	 * Unlike the other downloads, this parses the body straight into entries and writes no file.
	 */
	public static final class QuestionDownloadTask extends AsyncTask {
		public final GameConfig owner;

		@Override
		public final Object doInBackground(Object[] params) {
			return HttpClient.get(((String[]) params)[0], null);
		}

		@Override
		public final void onPostExecute(Object o) {
			String str = (String) o;
			ObjectStream.Logger.debug("AsyncDownloadQuestionRequest: ", str);
			GameConfig configManager = owner;
			configManager.active = false;
			if (!TextUtils.isEmpty(str)) {
				try {
					ObjectStream.Reader reader = new ObjectStream.Reader(new StringReader(str));
					// Lenient parsing accepts JSON that a strict reader would reject.
					reader.lenient = true;
					configManager.entries = (HotQuestion[]) new Formatters.IntensityFormatter().fromJson(reader, HotQuestion[].class);
				} catch (Exception e) {
					// On a parse failure, entries keep their previous value, yet the callback
					// below still reports success for any non-empty body.
					DebugLog.error("load downloaded hot question error", e);
				}
			}
			Callback callback = configManager.listener;
			if (callback != null) {
				callback.onResult(null, !TextUtils.isEmpty(str));
			}
		}

		public QuestionDownloadTask(GameConfig owner) {
			this.owner = owner;
		}
	}

	private static final String HotQuestionFile = "hotquestion.cfg";
	/**
	 * The same file name is used in both the config and the macro directories, so the two favorite
	 * lists stay apart only by directory.
	 */
	private static final String FavoriteConfigKey = "favorite.cfg";

	public static GameConfig instance;
	public String author = "";
	public Callback configCallback;
	public Callback configCallback2;
	public Callback configDownloadCallback;
	public boolean configLoading;
	public final HashMap configTimesByName = new HashMap<>();
	public boolean dirty;
	public String[] favoriteConfigMd5s;
	public String[] favoriteMacroMd5s;
	public HotQuestion[] entries;
	public long hotQuestionTime;
	public Callback hotQuestionCallback;
	public int mode;
	public boolean joystickEnabled;
	public Callback listCallback;
	public Callback listener;
	public final HashMap macrosByName = new HashMap<>();
	public boolean loaded;
	public long defaultConfigTime;
	public boolean active;
	public int groupCount;
	public final HashMap downloadTimes = new HashMap<>();
	public final HashMap configTimes = new HashMap<>();
	public String description = "";
	public boolean enabled;
	public final HashMap savedConfigs = new HashMap<>();

	/**
	 * Adds a config under serverUrl unless one with the same md5 of its data is already there; a
	 * duplicate is dropped and nothing is saved.
	 */
	public final void addConfig(String serverUrl, Config config) {
		config.downloaded = false;
		// The md5 is recomputed from data, so any md5 the caller set is replaced; this value is
		// the key for both dedupe and favorites.
		config.md5 = DebugLog.md5(config.data);
		config.favorite = isFavoriteConfig(config.md5);
		Config[] configs = (Config[]) savedConfigs.get(serverUrl);
		if (configs == null) {
			configs = new Config[0];
		}
		int i = 0;
		boolean found = false;
		int length = configs.length;
		while (i < length) {
			// Every stored config must have a non-null md5, or this comparison throws.
			if (configs[i].md5.equals(config.md5)) {
				found = true;
				break;
			}
			i++;
		}
		if (!found) {
			// Appends at the end: a list of 2 becomes a list of 3 with the new config last, and
			// then the list is saved.
			Config[] newConfigs = new Config[configs.length + 1];
			System.arraycopy(configs, 0, newConfigs, 0, configs.length);
			newConfigs[newConfigs.length - 1] = config;
			savedConfigs.put(serverUrl, newConfigs);
			saveConfigs(serverUrl);
		}
	}

	/**
	 * favoriteConfigMd5s must be non-null here. Marking twice adds nothing, a null md5 is never
	 * added, and unmarking an absent md5 leaves the list as it was.
	 */
	public final void setConfigFavorite(Config config, boolean favorite) {
		List md5List = new ArrayList(Arrays.asList(favoriteConfigMd5s));
		if (favorite) {
			if (!md5List.contains(config.md5) && config.md5 != null) {
				md5List.add(config.md5);
			}
		} else {
			md5List.remove(config.md5);
		}
		favoriteConfigMd5s = new String[md5List.size()];
		md5List.toArray(favoriteConfigMd5s);
		// The list is saved on every call, even when it did not change.
		saveFavoriteConfigs();
		// Recomputed from the new list, so the flag reflects what was stored, not simply the
		// argument.
		config.favorite = isFavoriteConfig(config.md5);
	}

	public final int getConfigCount() {
		return mode;
	}

	public final String getQuery() {
		return author;
	}

	/**
	 * Same rules as setConfigFavorite, applied to the macro list and its file.
	 */
	public final void setMacroFavorite(Macro macro, boolean favorite) {
		List md5List = new ArrayList(Arrays.asList(favoriteMacroMd5s));
		if (favorite) {
			if (!md5List.contains(macro.md5) && macro.md5 != null) {
				md5List.add(macro.md5);
			}
		} else {
			md5List.remove(macro.md5);
		}
		favoriteMacroMd5s = new String[md5List.size()];
		md5List.toArray(favoriteMacroMd5s);
		saveFavoriteMacros();
		macro.favorite = isFavoriteMacro(macro.md5);
	}

	public final void saveFavoriteMacros() {
		OutputStream outputStream = null;
		try {
			File file = AppStorage.getInstance().getMacroFile(FavoriteConfigKey);
			outputStream = new FileOutputStream(file);
			// Saved as plain JSON; unlike the downloaded files, it is not passed through the
			// encoder.
			outputStream.write(new Formatters.IntensityFormatter().toJson(favoriteMacroMd5s, String[].class).getBytes());
			outputStream.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.flush();
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public final void saveFavoriteConfigs() {
		OutputStream outputStream = null;
		try {
			File file = AppStorage.getInstance().getConfigFile(FavoriteConfigKey);
			outputStream = new FileOutputStream(file);
			outputStream.write(new Formatters.IntensityFormatter().toJson(favoriteConfigMd5s, String[].class).getBytes());
			outputStream.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.flush();
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Matches by reference, not by md5, so only that exact instance is removed (every copy of it,
	 * if it appears twice). The list is saved and true returned only when something was removed.
	 */
	public final boolean removeConfig(String str, Config oldConfig) {
		Config[] configs = (Config[]) savedConfigs.get(str);
		if (configs != null) {
			List list = new ArrayList();
			for (Config config : configs) {
				if (config != oldConfig) {
					list.add(config);
				}
			}
			if (list.size() < configs.length) {
				Config[] newConfigs = new Config[list.size()];
				list.toArray(newConfigs);
				savedConfigs.put(str, newConfigs);
				saveConfigs(str);
				return true;
			}
		}
		return false;
	}

	/**
	 * Same reference-based removal as removeConfig, on the macros stored under that name.
	 */
	public final boolean removeMacro(String str, Macro oldConfig) {
		Macro[] configs = (Macro[]) macrosByName.get(str);
		if (configs != null) {
			List list = new ArrayList();
			for (Macro config : configs) {
				if (config != oldConfig) {
					list.add(config);
				}
			}
			if (list.size() < configs.length) {
				Macro[] configs2 = new Macro[list.size()];
				list.toArray(configs2);
				macrosByName.put(str, configs2);
				saveMacros(str);
				return true;
			}
		}
		return false;
	}

	/**
	 * favoriteMacroMd5s must be non-null; a null md5 never matches, so it returns false.
	 */
	public final boolean isFavoriteMacro(String md5) {
		for (String str : favoriteMacroMd5s) {
			if (str.equals(md5)) {
				return true;
			}
		}
		return false;
	}

	public final boolean isFavoriteConfig(String md5) {
		for (String str : favoriteConfigMd5s) {
			if (str.equals(md5)) {
				return true;
			}
		}
		return false;
	}

}
