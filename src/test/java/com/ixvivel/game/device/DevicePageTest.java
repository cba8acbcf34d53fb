package com.ixvivel.game.device;

import static com.ixvivel.game.Singletons.waitFor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvivel.game.MainActivity;
import com.ixvivel.game.Singletons;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.AppStorage;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.HttpClient;
import com.miracletek.game.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.crosshair.settings.SettingsDatabase;
import app.detect.ActionBroadcaster;
import standin.BlePeripheral;
import standin.MemberServer;

/** The device page's PC game dialog (presets, activation) and its weapon-resource update offer. */
@RunWith(RobolectricTestRunner.class)
public class DevicePageTest {

    private static final String MEMBER = "https://www.game-service.example/game/member/";
    private MemberServer server;

    @Before
    public void setUp() {
        server = MemberServer.start();
        Singletons.restart();
    }

    @After
    public void tearDown() {
        InputClient.getInstance().timer.cancel();
        ActionBroadcaster.getInstance().timer.cancel();
        server.stop();
    }


    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs what the click posted to the main looper, such as the next dialog or a
        // toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The PC game dialog, from a long press on the row of the bonded mouse that the start connects. */
    private View openPcGame() throws Exception {
        // The bond has to come before this second restart; the restart in setUp ran without any
        // bonded device.
        new BlePeripheral("C0:FF:EE:00:00:01", "M20 Pro", BlePeripheral.entry("M20"), "{\"revision\":\"1.2.0\"}").bond();
        Singletons.restart();
        Device device = Device.getInstance();
        RecyclerView list = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.device_list);
        // The row exists only once the mouse is connected and the list has bound it.
        waitFor(() -> device.isConnected(0) && list.getChildCount() == 1);
        list.getChildAt(0).performLongClick();
        // Item 1 of the long-press menu opens the PC game dialog; FirmwareTest picks item 0 for
        // the firmware dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
    }

    @Test
    public void connectedMouseKeepsItsCpiAndShowsThePointerUntilItGoes() throws Exception {
        BlePeripheral mouse = new BlePeripheral("C0:FF:EE:00:00:01", "M20 Pro", BlePeripheral.entry("M20"), "{\"revision\":\"1.2.0\"}").bond();
        Singletons.restart();
        Device device = Device.getInstance();
        Robolectric.buildActivity(MainActivity.class).setup();
        InputClient client = InputClient.getInstance();
        // the mice's own profile, with its default keys, is applied on connect
        waitFor(() -> client.overlayManager.pointer != null
                && SettingsDatabase.getInstance().getConfigs("M20", DeviceFragment.PACKAGE).size() == 1);
        // Disconnecting must clear mouseConnected and remove the pointer overlay.
        client.disconnectDevice(0, "C0:FF:EE:00:00:01");
        waitFor(() -> !device.mouseConnected && client.overlayManager.pointer == null);
        // no CPI setting (command 0x50, item 6) went to the mouse
        byte[] sent = mouse.received();
        // Checks every three-byte window of all the bytes the mouse received, so the triple is
        // found wherever it lies inside a packet; the bound i + 2 < length keeps sent[i + 2] in
        // range.
        for (int i = 0; i + 2 < sent.length; i++) {
            assertFalse(sent[i] == 0x50 && sent[i + 1] == 1 && sent[i + 2] == 6);
        }
    }

    /** The page offers weapon resources of version 3 (one game's config in the zip). */
    private AlertDialog offerResources() throws Exception {
        // A zip with a single game.json entry, served as version 3 by its file name.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("game.json"));
            out.write("{\"weapons\":[]}".getBytes());
        }
        server.putFile("/game/res/weapon/3.zip", zip.toByteArray());
        // A new launcher checks for a resource update when it starts and shows the offer dialog.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Version 3 of the weapon resources is available.", shadowOf(offer).getMessage().toString());
        return offer;
    }

    @Test
    public void presetsSavedForTheGameAreReadBack() throws Exception {
        View page = openPcGame();
        page.findViewById(R.id.pc_game_presets).performClick();
        AlertDialog presets = ShadowAlertDialog.getLatestAlertDialog();
        View view = shadowOf(presets).getView();
        // The dialog starts with the stored defaults, nine values.
        assertEquals("100,50,50,50,50,50,50,50,50", ((EditText) view.findViewById(R.id.preset_sensitivity)).getText().toString());
        ((EditText) view.findViewById(R.id.preset_sensitivity)).setText("90,40,40,40,40,40,40,40,x");
        ((EditText) view.findViewById(R.id.preset_keys)).setText("32,67,90,49,50,51,0,0,0");
        // The last typed sensitivity is not a number; the saved array below keeps the previous 50
        // in that place and takes the typed values for the other eight.
        click(presets, DialogInterface.BUTTON_POSITIVE);

        GameSettings settings = GameSettings.getInstance();
        assertArrayEquals(new int[]{90, 40, 40, 40, 40, 40, 40, 40, 50}, settings.getMouseUserSensitivity(DeviceFragment.PACKAGE));
        assertArrayEquals(new int[]{32, 67, 90, 49, 50, 51, 0, 0, 0}, settings.getMouseUserKey(DeviceFragment.PACKAGE));
        // The page's summary is refreshed from the saved settings.
        assertTrue(((TextView) page.findViewById(R.id.pc_game_presets_summary)).getText().toString()
                .startsWith("Sensitivity [90, 40, 40, 40, 40, 40, 40, 40, 50]\nKeys [32, 67"));
    }

    /** An account registered and logged in on the server. */
    private void logIn() {
        // Registers through the raw pages: a session id, a registration captcha, an SMS sent with
        // the captcha read back from the server, then the account created with the SMS code. The
        // session is then given to AccountManager as a login would.
        String session = HttpClient.get(MEMBER + "session.php", null);
        String cookie = "Cookie: PHPSESSID=" + session;
        HttpClient.get(MEMBER + "captcha.php?role=reg", cookie);
        HttpClient.get(MEMBER + "send_sms.php?role=reg&mobile=13800000000&captchaCode=" + server.captchaCode(session), cookie);
        // OK is the server's reply on success.
        assertEquals("OK", HttpClient.get(MEMBER + "reg_account.php?mobile=13800000000&password=secret1&repeatPassword=secret1&reset=0&mobileCode="
                + server.smsCode("13800000000"), cookie));
        AccountManager.getInstance().setSessionId(session);
    }

    @Test
    public void activationCodeIsSentWithTheSessionAndRefused() throws Exception {
        // Logging in first gives the activation request a session to send.
        logIn();
        openPcGame().findViewById(R.id.pc_game_activate).performClick();
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(input).getView()).setText("PC-1234");
        click(input, DialogInterface.BUTTON_POSITIVE);
        // Waits until the reply dialog has replaced the input dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != input);
        assertEquals("Activation failed: code error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // activating is back to false once the refusal is shown.
        assertFalse(AccountManager.getInstance().activating);
    }

    @Test
    public void intensityUploadedWhileLoggedInIsSharedWithItsCode() throws Exception {
        // One weapon list for the test game is stored before the dialog opens, so the dialog loads
        // it from storage.
        File weapons = AppStorage.getInstance().getFile("weapon");
        weapons.mkdirs();
        Files.write(new File(weapons, DeviceFragment.PACKAGE + ".json").toPath(),
                "{\"weapons\":[{\"id\":1,\"name\":\"AR\",\"intensity\":\"[[[[10,20]]]]\"}]}".getBytes());
        logIn();
        View page = openPcGame();
        // the list as the dialog loaded it on opening
        waitFor(() -> !WeaponDetectorClient.getInstance().hasUpdate(DeviceFragment.PACKAGE));
        page.findViewById(R.id.intensity_export).performClick();
        AlertDialog export = ShadowAlertDialog.getLatestAlertDialog();
        View form = shadowOf(export).getView();
        ((EditText) form.findViewById(R.id.intensity_name)).setText("Steady");
        ((EditText) form.findViewById(R.id.intensity_author)).setText("me");
        ((CheckBox) form.findViewById(R.id.intensity_upload)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.intensity_share_check)).setChecked(true);
        // Upload and share are both checked; the toast names the intensity once the server has
        // accepted the upload.
        click(export, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> ShadowToast.getLatestToast() != null
                && "Steady uploaded".equals(((TextView) ShadowToast.getLatestToast().getView()).getText().toString()));

        // After the upload, the latest dialog is the share chooser; its first item opens the text
        // to share.
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(chooser).clickOnItem(0);
        AlertDialog text = ShadowAlertDialog.getLatestAlertDialog();
        String shared = shadowOf(text).getMessage().toString();
        // The shared text ends with the code the server gave the upload, 1 here.
        assertTrue(shared, shared.endsWith("Code: 1"));
        click(text, DialogInterface.BUTTON_POSITIVE);
        // Confirming starts a chooser intent whose wrapped EXTRA_INTENT carries the same text.
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(shared, send.getStringExtra(Intent.EXTRA_TEXT));

        // closing the share reloads the game's list, which now holds the shared intensity
        click(chooser, DialogInterface.BUTTON_NEGATIVE);
        RecyclerView list = page.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The reloaded list holds only the shared intensity, under its typed name.
        assertEquals("Steady", ((DeviceFragment.DeviceAdapter) list.getAdapter()).items.get(0).name);
    }

    @Test
    public void offeredResourcesDownloadWithProgressAndAreStored() throws Exception {
        AlertDialog offer = offerResources();
        // Accepting the offer shows a status view; the stored version reaches 3 and the status
        // reads 100% once the download has finished.
        click(offer, DialogInterface.BUTTON_POSITIVE);
        TextView status = (TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        waitFor(() -> GameSettings.getInstance().preferences.getInt("weapon_res_version", 0) == 3
                && status.getText().toString().equals("Please wait… 100%"));
        // The zip's entry is unpacked under weapon/.
        assertTrue(AppStorage.getInstance().getFile("weapon/game.json").exists());
    }

    @Test
    public void skippedVersionIsNotOfferedAgain() throws Exception {
        // Declining the offer stores 3 as the skipped version.
        click(offerResources(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, GameSettings.getInstance().preferences.getInt("skipped_weapon_res_version", 0));
        AtomicReference<Boolean> offered = new AtomicReference<>();
        // A fresh check reports no offer, since the server still holds only version 3, which is
        // the skipped one.
        WeaponDetectorClient.getInstance().checkResUpdate((message, success) -> offered.set(success));
        waitFor(() -> offered.get() != null);
        assertFalse(offered.get());
    }
}
