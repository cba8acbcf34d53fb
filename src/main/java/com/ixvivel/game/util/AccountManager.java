package com.ixvivel.game.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.miracletek.game.R;

import java.util.HashSet;

import dialog.DialogHelper;

/**
 * The member account: the login session id (kept in the app preferences, so GameSettings must
 * have its preferences before the first getInstance()), the account's sales channel, the items
 * the server has activated for it, and the share records sent to the server.
 */
public final class AccountManager {

    private static AccountManager instance;

    public String sessionId;
    public int channelId = 1;
    public boolean activating;
    private final HashSet<String> accounts;
    private final SharedPreferences preferences;

    private AccountManager() {
        preferences = GameSettings.getInstance().preferences;
        sessionId = preferences.getString("session_id", null);
        accounts = new HashSet<>(preferences.getStringSet("accounts", new HashSet<String>()));
    }

    public static AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
        preferences.edit().putString("session_id", sessionId).apply();
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(sessionId);
    }

    /** The activated item of this name, or null when the account does not own it. */
    public String getAccount(String name) {
        return accounts.contains(name) ? name : null;
    }

    /** Sends a share record in the background; the reply is only logged. */
    public void upload(ReportRequest request) {
        final String url = "https://www.game-service.example/game/member/upload_share.php"
                + UrlBuilder.getQueryPrefix(GameSettings.getInstance().getChannel());
        final String header = "Cookie: PHPSESSID=" + sessionId;
        final String body = JsonConverter.toJson(request);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                DebugLog.log("upload share: " + HttpClient.post(url, header, body));
            }
        });
    }

    /** A shared macro ("m") or intensity ("i") as the server lists it. */
    public static final class ReportRequest {
        public final String packageName;
        public final String vid;
        public final String pid;
        public final String type;
        public final String name;
        public final String device;
        public final String description;
        public final String owner;
        public final int dateAdd;
        public final String code;
        public final long date;
        public final int downloads;
        public final int likes;
        public final int favorites;
        public final String hash;
        public final boolean shared;

        public ReportRequest(String packageName, String vid, String pid, String type, String name, String device,
                String description, String owner, int dateAdd, String code, long date, int downloads, int likes,
                int favorites, String hash, boolean shared) {
            this.packageName = packageName;
            this.vid = vid;
            this.pid = pid;
            this.type = type;
            this.name = name;
            this.device = device;
            this.description = description;
            this.owner = owner;
            this.dateAdd = dateAdd;
            this.code = code;
            this.date = date;
            this.downloads = downloads;
            this.likes = likes;
            this.favorites = favorites;
            this.hash = hash;
            this.shared = shared;
        }
    }

    /**
     * PC-game activation: run with (url, cookie header line). The server checks the code; its
     * answer "OK|name" activates the item name for this account, any other answer is a refusal.
     */
    public static final class ActivateTask extends AsyncTask<String, Void, String> {
        private final Activity activity;
        private final AccountManager manager;

        public ActivateTask(Activity activity, AccountManager manager) {
            this.activity = activity;
            this.manager = manager;
            manager.activating = true;
        }

        @Override
        protected String doInBackground(String... args) {
            return HttpClient.get(args[0], args[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            manager.activating = false;
            String message;
            if (result.startsWith("OK|")) {
                manager.accounts.add(result.substring(3));
                manager.preferences.edit().putStringSet("accounts", new HashSet<>(manager.accounts)).apply();
                message = activity.getString(R.string.pc_game_activate_success);
            } else {
                message = activity.getString(R.string.pc_game_activate_fail, result);
            }
            DialogHelper.createDialog(activity, message).show();
        }
    }
}
