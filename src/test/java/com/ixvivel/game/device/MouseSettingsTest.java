/*
 * Exercises the settings screen of a connected mouse under Robolectric. setUp restarts the
 * application with a MemberServer running. connect then broadcasts the input service's top-app and
 * device-state intents and opens MouseSettingsActivity for device 0 once the app reports it
 * connected. The Wire shadow replaces ActionBroadcaster.write, so every outgoing packet lands in a
 * shared list; tests note its size before an action and use sent to find an exact packet after
 * that point. Other tests register an account and upload configs over HTTP, and capture keys
 * through relay device 3 with a UsbHub.
 */
package com.ixvivel.game.device;

import static com.ixvivel.game.Singletons.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvivel.game.Singletons;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.KeyMapStore;
import com.miracletek.game.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.crosshair.settings.SettingsDatabase;
import app.detect.ActionBroadcaster;
import app.detect.RelayDevice;
import standin.MemberServer;
import standin.UsbHub;

/**
 * The settings screen of a connected mouse: CPI levels, reboot, and its key-mapping configs. The
 * mouse's state comes as the input service's DEV_STATE_CHANGED broadcast; the test takes the packets
 * InputClient hands to the in-app server (ActionBroadcaster.write) off the wire.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.detect", shadows = MouseSettingsTest.Wire.class)
public class MouseSettingsTest {

    /**
     * The same address goes into the device broadcast and into the connect and disconnect packets
     * built by request, so those two must match.
     */
    private static final String ADDRESS = "C0:FF:EE:00:00:02";
    private static final String EXTRA = "com.ixvivel.input.api.extra.";
    /**
     * Device id 0 is used both in the state broadcast and as the "id" extra that opens the screen.
     */
    private static final int ID = 0;
    private Device device;
    private MemberServer server;
    private MouseSettingsActivity screen;

    /** The server's side of InputClient: records every packet handed to it. */
    @Implements(ActionBroadcaster.class)
    public static class Wire {
        /**
         * The list is synchronized because write may run on another thread while the test reads
         * it. Iterating it still needs the list's lock, as sent and the import wait take.
         */
        static final List<byte[]> packets = Collections.synchronizedList(new ArrayList<byte[]>());

        @Implementation
        protected void write(int id, byte[] packet) {
            // Because the shadow replaces write, a packet is only recorded and goes nowhere else.
            packets.add(packet);
        }
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.unregisterReceiver(Device.getInstance().stateReceiver);
        Singletons.reset();
        // Clearing makes packet indices start at 0 in every test, which lets
        // splitTurnedOffSendsTheXCpiAlone search from skip 0.
        Wire.packets.clear();
        server = MemberServer.start();
        app.onCreate();
        connect();
    }

    /** The app learns of the connected mouse, and its settings screen is opened from the device page. */
    private void connect() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        device = Device.getInstance();
        // Waits until the device catalogue contains M20, the device the state broadcast below
        // describes.
        waitFor(() -> device.findConfig("M20") != null);
        // no game in front: the mice's own profiles are current, as the input server reports
        app.sendBroadcast(new Intent("com.ixvivel.input.api.action.TOP_APP_CHANGED").putExtra(EXTRA + "TOP_APP", new String[0]));
        // The broadcast carries four CPI levels and four level colours, which the CPI test then
        // selects and edits.
        app.sendBroadcast(new Intent("com.ixvivel.input.api.action.DEV_STATE_CHANGED").putExtra(EXTRA + "DEV_ID", ID)
                .putExtra(EXTRA + "DEV_STATE", 2).putExtra(EXTRA + "DEV_NAME", "M20 Pro").putExtra(EXTRA + "DEV_ADDRESS", ADDRESS)
                .putExtra(EXTRA + "DEV_REV_NAME", "1.2.0").putExtra(EXTRA + "DEV_MAC_ADDRESS", ADDRESS)
                .putExtra(EXTRA + "DEV_RESOLUTION", 800).putExtra(EXTRA + "DEV_POLLING_RATE", 1000)
                .putExtra(EXTRA + "DEV_CPI_STEPS", new int[]{400, 800, 1600, 3200})
                .putExtra(EXTRA + "DEV_CPI_LEVELCOLORS", new int[]{1, 2, 4, 7}));
        waitFor(() -> device.isConnected(ID));
        // opened from the device page for the connected mouse
        screen = Robolectric.buildActivity(MouseSettingsActivity.class, new Intent().putExtra("id", ID)).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Runs 500 rounds, each idling 10 ms of main-looper time and sleeping 10 ms, so about five
        // seconds of wall time pass before the final assert.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    /** True when a packet from the first skip ones is this one. */
    private static boolean sent(int skip, int... bytes) {
        // Each int is cast to a byte, so a value such as 0xB0 becomes -80 and matches the signed
        // bytes in the recorded packets.
        byte[] expected = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            expected[i] = (byte) bytes[i];
        }
        // The lock is held while the sub-list view is iterated; a concurrent write would otherwise
        // make the iteration throw ConcurrentModificationException.
        synchronized (Wire.packets) {
            // Only packets at index skip or later are compared, and each must equal the expected
            // bytes in full length and content.
            for (byte[] p : Wire.packets.subList(skip, Wire.packets.size())) {
                if (Arrays.equals(p, expected)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A request to the server about the mouse: 1 connect, 2 disconnect. */
    private static int[] request(int command) {
        // The address has 17 characters, so the packet has 22 ints. p[1] holds 22, p[4] stays 0,
        // and the address characters fill indices 5 through 21.
        int[] p = new int[5 + ADDRESS.length()];
        p[0] = 9;
        p[1] = p.length;
        p[2] = command;
        p[3] = ADDRESS.length();
        for (int i = 0; i < ADDRESS.length(); i++) {
            p[5 + i] = ADDRESS.charAt(i);
        }
        return p;
    }

    private void clickItem(int list, int position, boolean longClick) {
        RecyclerView view = screen.findViewById(list);
        // measure(0, 0) passes UNSPECIFIED specs; laying the list out in a 1000 pixel square makes
        // its view holders exist.
        view.measure(0, 0);
        view.layout(0, 0, 1000, 1000);
        if (longClick) {
            view.findViewHolderForAdapterPosition(position).itemView.performLongClick();
        } else {
            view.findViewHolderForAdapterPosition(position).itemView.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types text into the latest dialog's field and presses its button. */
    private static void answer(int field, String text, int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // With null text no field is looked up, so answer(0, null, button) just presses a
        // confirmation dialog's button.
        if (text != null) {
            ((EditText) dialog.findViewById(field)).setText(text);
        }
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int button) {
        screen.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cpiLevelIsSelectedEditedAndTheMouseRebooted() throws Exception {
        // The current packet count is taken so that sent only considers packets produced by this
        // click.
        int skip = Wire.packets.size();
        clickItem(R.id.resolution_list, 2, false);
        // CPI 1600: command 0x50, item 6
        assertTrue(sent(skip, 3, 9, 0x50, 1, 6, 0x40, 6, 0, 0));
        // Selecting the third row makes 1600 the screen's selected CPI.
        assertEquals(1600, screen.packedValue);

        // level 1 becomes 1234, clamped and rounded down to the step 50: the levels (item 9) and
        // their colours (item 17) go out
        skip = Wire.packets.size();
        // A long click opens the edit dialog for a level; here it is level 1, the first row.
        clickItem(R.id.resolution_list, 0, true);
        answer(R.id.resolution_value, "1234", DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new int[]{1200, 800, 1600, 3200}, screen.packedValues);
        assertTrue(sent(skip, 3, 21, 0x50, 1, 9, 0xB0, 4, 0, 0, 0x20, 3, 0, 0, 0x40, 6, 0, 0, 0x80, 12, 0, 0));
        assertTrue(sent(skip, 3, 9, 0x50, 1, 17, 1, 2, 4, 7));

        // a zero is refused: nothing changes, nothing is sent
        skip = Wire.packets.size();
        clickItem(R.id.resolution_list, 1, true);
        answer(R.id.resolution_value, "0", DialogInterface.BUTTON_POSITIVE);
        assertEquals(800, screen.packedValues[1]);
        // The refused zero leaves the packet count equal to skip.
        assertEquals(skip, Wire.packets.size());

        // reboot: command 0x33, the screen closes, the link drops after 1 s and is made again 3 s later
        click(R.id.reboot);
        answer(0, null, DialogInterface.BUTTON_POSITIVE);
        assertTrue(sent(skip, 3, 6, 0x33, 1, 0, 0));
        assertTrue(screen.isFinishing());
        // idleFor advances the looper clock by 1000 ms. The disconnect request (2) has gone out
        // but the reconnect (1) has not; it follows only after 3000 ms more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(sent(skip, request(2)));
        assertFalse(sent(skip, request(1)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(sent(skip, request(1)));
    }

    @Test
    public void splitTurnedOffSendsTheXCpiAlone() throws Exception {
        clickItem(R.id.resolution_list, 2, false);
        CheckBox xy = screen.findViewById(R.id.resolution_xy);
        // Ticking the split starts Y at X's 1600, so one press of Y's plus makes it 1650, one step
        // of 50.
        xy.performClick();
        screen.findViewById(R.id.resolution_y).findViewById(R.id.plus).performClick();
        // X 1600, Y 1650
        assertTrue(sent(0, 3, 9, 0x50, 1, 6, 0x40, 6, 0x72, 6));
        int skip = Wire.packets.size();
        xy.performClick();
        byte[] last = null;
        // The loop keeps the last CPI packet (command 0x50, item 6) sent after the split is turned
        // off, so earlier packets in that range do not decide the result.
        for (byte[] p : Wire.packets.subList(skip, Wire.packets.size())) {
            last = p[2] == 0x50 && p[4] == 6 ? p : last;
        }
        // Y's bytes are back to 0, 0 while X keeps 1600.
        assertArrayEquals(new byte[]{3, 9, 0x50, 1, 6, 0x40, 6, 0, 0}, last);
        assertEquals(1600, screen.packedValue);
        // The third level stays selected after the split is turned off.
        assertTrue(screen.items.get(2).selected);
    }

    /** Registers an account on the stand-in server: a logged-in session. */
    private String login() throws Exception {
        // A new session comes from session.php, and each later request passes it. The captcha
        // request comes before the SMS request because the captcha code is looked up by this
        // session.
        String session = http("/game/member/session.php", null, null);
        http("/game/member/captcha.php?role=reg&channel=0", session, null);
        String mobile = "13800000000";
        http("/game/member/send_sms.php?role=reg&channel=0&mobile=" + mobile + "&captchaCode=" + server.captchaCode(session), session, null);
        assertEquals("OK", http("/game/member/reg_account.php?channel=0&reset=0&mobile=" + mobile + "&password=secret1"
                + "&repeatPassword=secret1&mobileCode=" + server.smsCode(mobile), session, null));
        return session;
    }

    /** Uploads the config to the stand-in server under a registered account. */
    private void upload(String config) throws Exception {
        String session = login();
        InputClient client = InputClient.getInstance();
        // The upload is keyed by InputClient's screen size and the screen's package. A response
        // starting with "OK|" means the server accepted it.
        assertTrue(http("/game/config/configs.php?resolution=" + client.screenWidth + "x" + client.screenHeight
                + "&package=" + MouseSettingsActivity.PACKAGE + "&shared=0&shared2=0&shared4=0", session, config).startsWith("OK|"));
    }


    /** Opens the import list, waits for the server's configs and applies the first one. */
    private void importFirst() throws Exception {
        click(R.id.config_import);
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView rows = list.findViewById(R.id.list);
        // The import rows are filled from the server asynchronously, so the test waits until at
        // least one exists.
        waitFor(() -> rows.getAdapter().getItemCount() > 0);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.config_apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The apply asks for confirmation, and the positive button accepts it.
        answer(0, null, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * The %s inserts extra fields after "format":1. It is empty for a plain config and holds the
     * lock fields in the locked-config test. Each config has two keys, M1 as a touch key and M4 as
     * a macro.
     */
    private static final String CONFIG = "{\"name\":\"Shared\",\"author\":\"a\",\"description\":\"d\",\"deviceName\":\"M20\","
            + "\"date\":\"2024-01-01\",\"package\":\"" + MouseSettingsActivity.PACKAGE + "\",\"format\":1%s,"
            + "\"keys\":[{\"touch\":{\"key\":\"M1\"}},{\"macro\":{\"key\":\"M4\"}}]}";

    @Test
    public void configsAreCreatedSavedAsImportedAppliedAndDeleted() throws Exception {
        SettingsDatabase db = SettingsDatabase.getInstance();
        click(R.id.config_new);
        answer(R.id.editText, "Work", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Work", screen.selectedConfig.second);
        click(R.id.config_save_as);
        answer(R.id.editText, "Work 2", DialogInterface.BUTTON_POSITIVE);
        ArrayList<Pair<Integer, String>> stored = db.getConfigs("M20", MouseSettingsActivity.PACKAGE);
        // the default config made when the mouse connected, then the two new ones
        assertEquals(3, stored.size());
        assertEquals("Work 2", stored.get(2).second);
        // loadConfig for this device and address returns the last saved config, so "Save as" makes
        // Work 2 the current one.
        assertEquals(stored.get(2), db.loadConfig("M20", ADDRESS, MouseSettingsActivity.PACKAGE));

        upload(String.format(CONFIG, ""));
        // The count before the import marks where the wait below starts looking for the applied
        // config's packet.
        final int before = Wire.packets.size();
        importFirst();
        assertEquals("Shared", screen.selectedConfig.second);
        // the applied config goes to the connected mouse (its touch key record)
        waitFor(() -> {
            synchronized (Wire.packets) {
                for (byte[] p : Wire.packets.subList(before, Wire.packets.size())) {
                    if (p[0] == 3 && p[2] == 0x41) {
                        return true;
                    }
                }
            }
            return false;
        });
        ArrayList<MouseConfig> keys = db.getMappings(screen.selectedConfig.first);
        assertEquals(2, keys.size());
        assertEquals("M1", keys.get(0).mode);
        // The import stores M1 with mapping index 0 and M4 with index 2, in the order the keys
        // appear in CONFIG.
        assertEquals(0, keys.get(0).mappingIndex);
        assertEquals("M4", keys.get(1).mode);
        assertEquals(2, keys.get(1).mappingIndex);

        // delete the selected (imported) config: the config on the device is left, and it can't be deleted
        int imported = screen.selectedConfig.first;
        click(R.id.config_delete);
        answer(0, null, DialogInterface.BUTTON_POSITIVE);
        // The stored configs are again exactly the three that existed before the import.
        assertEquals(stored, db.getConfigs("M20", MouseSettingsActivity.PACKAGE));
        assertTrue(db.getMappings(imported).isEmpty());
        // The most recent broadcast must be MOUSE_CONFIG_CHANGED, sent when the config was
        // deleted.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.ixvivel.game.util.action.MOUSE_CONFIG_CHANGED", sent.get(sent.size() - 1).getAction());
        assertEquals(Integer.MAX_VALUE, (int) screen.selectedConfig.first);
        assertFalse(screen.findViewById(R.id.config_delete).isEnabled());
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns null when no toast has been shown yet; otherwise it reads the text, taking the
        // toast's view to be a TextView.
        return toast == null ? null : ((TextView) toast.getView()).getText().toString();
    }

    /** Exports the selected config through the screen's export dialog. */
    private void export(String name, boolean upload, boolean share) {
        click(R.id.config_export);
        // The config export dialog uses the same name, upload and share field ids as the macro
        // export dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.macro_name)).setText(name);
        ((CheckBox) dialog.findViewById(R.id.macro_upload)).setChecked(upload);
        ((CheckBox) dialog.findViewById(R.id.macro_share)).setChecked(share);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a list dialog (the config import or the saved macros) and lays out its rows once its refresh from the server is done. */
    private static RecyclerView openList(View button, Callable<Boolean> refreshed) throws Exception {
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.list);
        waitFor(refreshed);
        // The rows are laid out only after the refresh is done, so the view holders reflect the
        // refreshed data.
        return layout(rows);
    }

    private static RecyclerView layout(RecyclerView rows) {
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        return rows;
    }

    /**
     * Both callables query GameConfig each time they run, so waitFor sees the list become fresh
     * once the download finishes.
     */
    private static final Callable<Boolean> CONFIGS = () -> !GameConfig.getInstance().isSavedExpired(MouseSettingsActivity.PACKAGE);
    private static final Callable<Boolean> MACROS = () -> !GameConfig.getInstance().isDownloadExpired(MouseSettingsActivity.PACKAGE);

    private static String name(RecyclerView rows, int position, int field) {
        // Reads the text of one field in the row at the given position; the list must already be
        // laid out.
        return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(field)).getText().toString();
    }

    @Test
    public void configIsExportedListedDeletedAndUploadedWhileLoggedIn() throws Exception {
        export("Mine", false, false);
        assertEquals("Exported Mine", toast());
        RecyclerView rows = openList(screen.findViewById(R.id.config_import), CONFIGS);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Mine", name(rows, 0, R.id.config_name));
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.config_remove).performClick();
        answer(0, null, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Deleted Mine", toast());
        // The dialog is dismissed so that the next latest dialog comes from the export that
        // follows.
        assertEquals(0, rows.getAdapter().getItemCount());
        ((AlertDialog) ShadowDialog.getLatestDialog()).dismiss();

        // a locked config is not written out
        Pair<Integer, String> selected = screen.selectedConfig;
        // A locked config is inserted straight into the database and swapped in as selectedConfig;
        // the original is restored once the warning has been checked.
        screen.selectedConfig = new Pair<>((int) SettingsDatabase.getInstance().insertConfig("M20", MouseSettingsActivity.PACKAGE, "Locked", 1, "", null), "Locked");
        click(R.id.config_export);
        assertEquals(screen.getString(R.string.config_locked_warning), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        screen.selectedConfig = selected;

        // the server refuses an upload without the login
        export("Up", true, false);
        // No session has been set yet, so the upload fails.
        waitFor(() -> "Upload of Up failed".equals(toast()));
        AccountManager.getInstance().setSessionId(login());
        export("Up", true, true);
        waitFor(() -> "Uploaded Up".equals(toast()));
        // shared as text: its code is the server's id
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        String text = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
        // The shared text names the config and ends with code 1, the server id of this first
        // accepted upload.
        assertTrue(text, text.startsWith("Config: Up") && text.endsWith("Code: 1"));
        InputClient client = InputClient.getInstance();
        // in the server's list, with the keys of the selected config
        JSONObject uploaded = new JSONArray(http("/game/config/configs.php?resolution=" + client.screenWidth + "x"
                + client.screenHeight + "&package=" + MouseSettingsActivity.PACKAGE, null, null)).getJSONObject(0);
        assertEquals("Up", uploaded.getString("name"));
        // The uploaded config carries as many keys as the screen's macros list holds.
        assertEquals(screen.macros.size(), GameConfig.parseKeys(uploaded.toString()).size());
    }

    @Test
    public void favouriteConfigAndMacroComeFirstAndStayThereAfterARestart() throws Exception {
        // the list was read from the server before the export
        openList(screen.findViewById(R.id.config_import), CONFIGS);
        ((AlertDialog) ShadowDialog.getLatestDialog()).dismiss();
        // Two exports give the list at least two rows, so a later row can be favourited.
        export("A", false, false);
        export("B", false, false);
        RecyclerView rows = openList(screen.findViewById(R.id.config_import), CONFIGS);
        String last = name(rows, 1, R.id.config_name);
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.favorite).performClick();
        // Favouriting the second row moves it to the top; the list is laid out again because the
        // adapter reordered.
        assertEquals(last, name(layout(rows), 0, R.id.config_name));

        // the macro editor of the first key, set to the function macro: two macros exported
        clickItem(R.id.key_list, 0, false);
        clickItem(R.id.function_list, 2, false);
        click(R.id.macro_edit);
        // The editor is built from the intent that the screen started, so it opens for the
        // selected key.
        MouseMacroActivity editor = Robolectric.buildActivity(MouseMacroActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        for (String name : new String[]{"X", "Y"}) {
            editor.findViewById(R.id.macro_export).performClick();
            // Each export is named through the editor's export dialog, giving two macros, X and Y.
            answer(R.id.macro_name, name, DialogInterface.BUTTON_POSITIVE);
        }
        RecyclerView macros = openList(editor.findViewById(R.id.macro_import), MACROS);
        String lastMacro = name(macros, 1, R.id.macro_item_name);
        macros.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.favorite).performClick();
        assertEquals(lastMacro, name(layout(macros), 0, R.id.macro_item_name));

        // After the restart, connect rebuilds the screen, and a new editor is built without an
        // intent; the favourites must still come first.
        Singletons.restart();
        connect();
        rows = openList(screen.findViewById(R.id.config_import), CONFIGS);
        assertEquals(last, name(rows, 0, R.id.config_name));
        editor = Robolectric.buildActivity(MouseMacroActivity.class).setup().get();
        macros = openList(editor.findViewById(R.id.macro_import), MACROS);
        assertEquals(lastMacro, name(macros, 0, R.id.macro_item_name));
    }

    @Test
    public void lockedConfigBoundToAnAbsentDeviceIsRefused() throws Exception {
        upload(String.format(CONFIG, ",\"locked\":1,\"boundAddress\":\"AA:BB:CC:DD:EE:FF\""));
        // The number of stored configs is taken before the import so the test can show that the
        // refused apply adds none.
        int stored = SettingsDatabase.getInstance().getConfigs("M20", MouseSettingsActivity.PACKAGE).size();
        importFirst();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(warning);
        assertEquals(screen.getString(R.string.apply_with_bound_address_warning), shadowOf(warning).getTitle().toString());
        assertEquals(stored, SettingsDatabase.getInstance().getConfigs("M20", MouseSettingsActivity.PACKAGE).size());
    }

    /** The PC link, a hub behind relay device 3, connects; the first key is selected with the function keyboard keys. */
    private UsbHub selectKeyWithHub() throws Exception {
        UsbHub hub = new UsbHub();
        // Relay device 3 is announced as connected under the address "relay:M20 Pro".
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.ixvivel.input.api.action.DEV_STATE_CHANGED")
                .putExtra(EXTRA + "DEV_ID", 3).putExtra(EXTRA + "DEV_STATE", 2).putExtra(EXTRA + "DEV_NAME", "M20 Pro")
                .putExtra(EXTRA + "DEV_ADDRESS", "relay:M20 Pro").putExtra(EXTRA + "DEV_REV_NAME", "1.2.0")
                .putExtra(EXTRA + "DEV_MAC_ADDRESS", "relay:M20 Pro"));
        waitFor(() -> device.isConnected(3));
        clickItem(R.id.key_list, 0, false);
        clickItem(R.id.function_list, 0, false);
        return hub;
    }

    @Test
    public void keyCapturedOnThePcBecomesTheSelectedKeysKeyboardKeys() throws Exception {
        UsbHub hub = selectKeyWithHub();
        click(R.id.key_capture_pc);
        // The waiting dialog stays open until the capture result arrives.
        assertTrue(screen.waitingDialog.isShowing());
        // the hub captures the keyboard and sends back Left Shift + A
        new RelayDevice(3, ActionBroadcaster.getInstance()).pushData(new byte[]{6, 6, (byte) 225, 0, 4, 0});
        waitFor(() -> !screen.waitingDialog.isShowing());
        // The hub receives two eight-byte packets that differ only at index 4, which is 1 and then
        // 0.
        assertArrayEquals(new byte[]{3, 8, 40, 1, 1, 0, 0, 0, 3, 8, 40, 1, 0, 0, 0, 0}, hub.received());
        // the selected key (function keyboard keys) takes Shift + A, stored when the screen pauses
        String selected = screen.itemList.get(0).mode;
        // The macro whose mode matches the selected key now carries the captured key in its
        // hitLabel.
        assertEquals("[16,0,65]", screen.macros.stream().filter(k -> k.mode.equals(selected)).findFirst().get().hitLabel);
        assertTrue(screen.resolutionDirty);
    }

    @Test
    public void buttonCapturedFromTheMouseBecomesTheSelectedKeysMappingAndClosesTheCapture() throws Exception {
        UsbHub hub = selectKeyWithHub();
        click(R.id.key_capture_mouse);
        ActivityController<MouseAdjustmentActivity> capture = Robolectric.buildActivity(MouseAdjustmentActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup();
        // the hub captures the mouse's buttons and sends back the left one (page 1, button 1)
        new RelayDevice(3, ActionBroadcaster.getInstance()).pushData(new byte[]{6, 6, 0, 1, 1, 0});
        // The capture activity finishes on its own once the button data arrives.
        waitFor(() -> capture.get().isFinishing());
        String selected = screen.itemList.get(0).mode;
        assertEquals("[0,0,1]", screen.macros.stream().filter(k -> k.mode.equals(selected)).findFirst().get().hitLabel);
        assertTrue(screen.resolutionDirty);
        // Only after the capture activity is destroyed does the test check that the hub got two
        // packets differing at index 5 (1, then 0) and that the KeyMapStore listener has been
        // cleared.
        capture.destroy();
        assertArrayEquals(new byte[]{3, 8, 40, 1, 0, 1, 0, 0, 3, 8, 40, 1, 0, 0, 0, 0}, hub.received());
        assertNull(KeyMapStore.getInstance().listener);
    }
}
