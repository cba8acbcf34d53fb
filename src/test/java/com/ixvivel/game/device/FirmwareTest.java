package com.ixvivel.game.device;

import static com.ixvivel.game.Singletons.waitFor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvivel.game.MainActivity;
import com.ixvivel.game.Singletons;
import com.ixvivel.game.util.Device;
import com.miracletek.game.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.detect.ActionBroadcaster;
import standin.BlePeripheral;
import standin.MemberServer;
import standin.OtaPeripheral;

/**
 * The firmware dialog of the device page: the server's newer revision or a typed version, then its
 * update over the stand-in mouse's OTA side.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {

    private MemberServer server;
    private OtaPeripheral mouse;
    /**
     * The firmware dialog's list, replaced each time openFirmware runs.
     */
    private RecyclerView rows;

    @Before
    public void setUp() throws Exception {
        server = MemberServer.start();
        mouse = new OtaPeripheral("C0:FF:EE:00:00:01", "M20 Pro", BlePeripheral.entry("M20"), "{\"revision\":\"1.2.0\",\"rc\":10200}");
        mouse.mouse.bond();
        Singletons.restart();
        // Cleared so the test begins with no typed version registered.
        Dfu.getInstance().revisions.clear();
        Device device = Device.getInstance();
        // Waiting for code 10200 makes sure the mouse's version was read before any server list is
        // compared with 1.2.0.
        waitFor(() -> device.isConnected(0) && device.findState(0).revisionCode == 10200);
    }

    /** The firmware dialog of the mouse, from a long press on its row. */
    private void openFirmware() throws Exception {
        openFirmware(0);
    }

    /** The firmware dialog of the device on this row of the device page. */
    private void openFirmware(int row) throws Exception {
        RecyclerView list = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.device_list);
        // Long-pressing must wait until every listed device has its row bound.
        waitFor(() -> list.getChildCount() == Device.getInstance().filterDevices(-1, false).size());
        list.getChildAt(row).performLongClick();
        // Item 0 of the long-press menu opens the firmware dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        rows = (RecyclerView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
    }

    @After
    public void tearDown() {
        InputClient.getInstance().timer.cancel();
        ActionBroadcaster.getInstance().timer.cancel();
        server.stop();
    }


    private static byte[] image(int seed) {
        // 64 bytes, which is four whole blocks of 16.
        return image(seed, 64);
    }

    private static byte[] image(int seed, int length) {
        byte[] image = new byte[length];
        for (int i = 0; i < image.length; i++) {
            // Byte i is i * 7 + seed, truncated to a byte; seed 3 gives 3, 10, 17 and so on, and
            // seeds that differ by 1 differ in every byte.
            image[i] = (byte) (i * 7 + seed);
        }
        return image;
    }

    /** A firmware zip of the image, stored as it is: images of one length give zips of one length. */
    private static byte[] zip(byte[] image) throws IOException {
        ZipEntry entry = new ZipEntry("h20.bin");
        // ZipOutputStream needs size and CRC set before putNextEntry for a STORED entry; without
        // compression, the zip's length depends only on the image's length.
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(image.length);
        CRC32 crc = new CRC32();
        crc.update(image);
        entry.setCrc(crc.getValue());
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(entry);
            out.write(image);
        }
        return zip.toByteArray();
    }

    private View row(int position) {
        // The dialog's list is not laid out on its own here, so measuring and laying it out first
        // makes its child views exist for getChildAt.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        return rows.getChildAt(position);
    }

    /** Types a version into the input of the last row and confirms it. */
    private void typeVersion(String version) {
        // The last row is the version input.
        row(rows.getAdapter().getItemCount() - 1).performClick();
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(input).getView()).setText(version);
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void typedVersionUpdatesTheMouseWithTheWholeImage() throws Exception {
        byte[] image = image(3);
        server.putFile("/game/res/firmware/h20.v2.0.zip", zip(image));
        openFirmware();

        typeVersion("2.0");
        TextView revision = (TextView) row(0);
        // The typed version becomes the first row, above the input.
        assertEquals("Version 2.0 (Version entered by you)", revision.getText().toString());
        revision.performClick();
        waitFor(() -> ((TextView) row(0)).getText().toString().endsWith(" 100%"));
        // The mouse is identified by the image's first 16 bytes before it receives the whole
        // image.
        assertArrayEquals(Arrays.copyOf(image, 16), mouse.identified);
        assertArrayEquals(image, mouse.image());
    }

    @Test
    public void imageEndingInAPartBlockIsSentWhole() throws Exception {
        // 70 bytes is 4 × 16 + 6, so the fifth block is partial.
        byte[] image = image(3, 70);
        server.putFile("/game/res/firmware/h20.v2.0.zip", zip(image));
        openFirmware();
        typeVersion("2.0");
        row(0).performClick();
        waitFor(() -> ((TextView) row(0)).getText().toString().endsWith(" 100%"));
        // five blocks of 16 bytes, the last zero-filled
        assertArrayEquals(Arrays.copyOf(image, 80), mouse.image());
    }

    @Test
    public void updateCutOffByADisconnectCanBeStartedAgain() throws Exception {
        File file = File.createTempFile("h20", ".bin");
        Files.write(file.toPath(), image(1));
        // the update starts as the download hands it over, and the mouse is disconnected before its first block
        ActionBroadcaster.getInstance().getConnection(0).onAction(16, file.getPath());
        InputClient.getInstance().disconnectDevice(0, "C0:FF:EE:00:00:01");
        // Idling lets the disconnect be handled before the reconnect.
        shadowOf(Looper.getMainLooper()).idle();
        InputClient.getInstance().connectDevice(0, "C0:FF:EE:00:00:01");
        waitFor(() -> Device.getInstance().isConnected(0));
        byte[] image = image(3);
        server.putFile("/game/res/firmware/h20.v2.0.zip", zip(image));
        openFirmware();
        typeVersion("2.0");
        row(0).performClick();
        waitFor(() -> ((TextView) row(0)).getText().toString().endsWith(" 100%"));
        // The later update delivers the new image whole, with nothing left from the update that
        // was cut off.
        assertArrayEquals(image, mouse.image());
    }

    @Test
    public void emptyVersionWarnsAndRegistersNothing() throws Exception {
        openFirmware();
        // A blank version is refused: a toast, no registered revision, and still only the input
        // row.
        typeVersion(" ");
        assertEquals("Enter a version first", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertTrue(Dfu.getInstance().revisions.isEmpty());
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    @Test
    public void serversNewerFirmwareIsOfferedAndInstalled() throws Exception {
        byte[] image = image(3);
        // Of the three served versions, 1.4.0 is the one expected on offer, and its .txt file
        // supplies the description in brackets.
        server.putFile("/game/res/firmware/h20.v1.1.0.zip", zip(image(1)));
        server.putFile("/game/res/firmware/h20.v1.3.0.zip", zip(image(2)));
        server.putFile("/game/res/firmware/h20.v1.4.0.zip", zip(image));
        server.putFile("/game/res/firmware/h20.v1.4.0.txt", "Smoother tracking".getBytes(StandardCharsets.UTF_8));
        openFirmware();
        // Two rows: the newest revision and the input.
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        TextView revision = (TextView) row(0);
        assertEquals("Version 1.4.0 (Smoother tracking)", revision.getText().toString());
        revision.performClick();
        waitFor(() -> ((TextView) row(0)).getText().toString().endsWith(" 100%"));
        assertArrayEquals(image, mouse.image());
    }

    @Test
    public void olderOrEqualFirmwareIsNotOffered() throws Exception {
        server.putFile("/game/res/firmware/h20.v1.1.0.zip", zip(image(1)));
        server.putFile("/game/res/firmware/h20.v1.2.0.zip", zip(image(2)));
        openFirmware();
        // the server's answer is in once the background tasks are done
        Thread.sleep(100);
        // A row that never appears cannot be awaited, so after a short sleep that lets the task
        // begin, the test waits until the AsyncTask pool has no active task and then runs what it
        // posted.
        waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    @Test
    public void downloadWhoseMd5IsNotTheListedOneIsRefused() throws Exception {
        server.putFile("/game/res/firmware/h20.v1.3.0.zip", zip(image(1)));
        openFirmware();
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        // the file changes after the server listed it: the same length, other bytes
        server.putFile("/game/res/firmware/h20.v1.3.0.zip", zip(image(2)));
        row(0).performClick();
        waitFor(() -> "Firmware download failed".equals(ShadowToast.getTextOfLatestToast()));
        // The download is refused before any update starts, so the mouse was never identified.
        assertNull(mouse.identified);
    }

    @Test
    public void eachDeviceIsOfferedItsOwnFirmware() throws Exception {
        new BlePeripheral("C0:FF:EE:00:00:03", "RAWM Qwerty", BlePeripheral.entry("RAWM Qwerty"), "{\"revision\":\"1.2.0\",\"rc\":10200}").bond();
        // Connecting bonded devices again puts the keyboard in slot 1, which has its own revision
        // code to be read.
        Device.getInstance().connectBondedDevices();
        waitFor(() -> Device.getInstance().isConnected(1) && Device.getInstance().findState(1).revisionCode == 10200);
        server.putFile("/game/res/firmware/h20.v1.4.0.zip", zip(image(1)));
        server.putFile("/game/res/firmware/k20000.v1.3.0.zip", zip(image(2)));
        String[] urls = new String[2];
        // Rows 0, 1 and 0 again: reopening the mouse after the keyboard shows that the keyboard's
        // offer does not carry over; urls keeps the last URL per row.
        for (int row : new int[]{0, 1, 0}) {
            openFirmware(row);
            waitFor(() -> rows.getAdapter().getItemCount() == 2);
            urls[row] = ((DeviceFragment.FirmwareAdapter) rows.getAdapter()).revision.url;
        }
        assertTrue(urls[0], urls[0].endsWith("/firmware/h20.v1.4.0.zip"));
        assertTrue(urls[1], urls[1].endsWith("/firmware/k20000.v1.3.0.zip"));

        // The version is typed into the mouse's dialog, the one opened last.
        typeVersion("2.0");
        assertEquals("Version 2.0 (Version entered by you)", ((TextView) row(0)).getText().toString());
        openFirmware(1);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        // The keyboard's dialog still offers its own 1.3.0, so the version typed for the mouse was
        // not added there; with no description file, the brackets are empty.
        assertEquals("Version 1.3.0 ()", ((TextView) row(0)).getText().toString());
    }
}
