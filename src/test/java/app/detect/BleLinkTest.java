package app.detect;

import static com.ixvivel.game.Singletons.waitFor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.bluetooth.BluetoothGatt;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvivel.game.MainActivity;
import com.ixvivel.game.Singletons;
import codec.ConfigCodec;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.AppStorage;
import com.ixvivel.game.util.Device;
import com.miracletek.game.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.BlePeripheral;
import standin.MemberServer;
import standin.ScreenCapture;
import standin.TouchRecorder;

/** The in-app server's BLE link to the stand-in mouse, from the program's start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TouchRecorder.class, ScreenCapture.class})
public class BleLinkTest {

    private static final String ADDRESS = "C0:FF:EE:00:00:01";
    private static final int ID = 0;
    private static final String GAME = "com.example.shooter";
    private Device device;
    private BlePeripheral mouse;
    private MemberServer server;
    /** What the app had written to the mouse when it was connected (its profile). */
    private int profile;

    @Before
    public void setUp() throws Exception {
        TouchRecorder.touches.clear();
        server = MemberServer.start();
        Singletons.restart();
        device = Device.getInstance();
        waitFor(() -> device.findConfig("M20") != null);
        mouse = new BlePeripheral(ADDRESS, "M20 Pro", device.findConfig("M20"),
                "{\"revision\":\"1.2.0\",\"rc\":120,\"battery\":80,\"cpi\":1600,\"polling\":1000}");
        InputClient.getInstance().connectDevice(ID, ADDRESS);
        waitFor(() -> device.isConnected(ID) && device.getBatteryLevel(ID) == 80);
        do {
            profile = mouse.received().length;
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        } while (profile != mouse.received().length);
    }

    /** What the app wrote to the mouse since it was connected. */
    private byte[] written() {
        byte[] all = mouse.received();
        return Arrays.copyOfRange(all, profile, all.length);
    }

    @After
    public void tearDown() throws Exception {
        // the pointer moves still queued would land in the next test
        InputClient.getInstance().timer.cancel();
        ActionBroadcaster.getInstance().timer.cancel();
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }


    /** The injected touches other than the hidden pointer's moves: action at x, y. */
    private static List<String> keyTouches() {
        List<String> touches = new ArrayList<>();
        synchronized (TouchRecorder.touches) {
            for (float[] t : TouchRecorder.touches) {
                if (t[0] != MotionEvent.ACTION_MOVE) {
                    touches.add((int) t[0] + " at " + t[1] + ", " + t[2]);
                }
            }
        }
        return touches;
    }

    @Test
    public void mouseConnectsTakesCommandsAndSendsKeys() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.device_list);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("M20 Mouse", ((TextView) list.getChildAt(0).findViewById(R.id.device_name)).getText().toString());
        assertEquals("Connected", ((TextView) list.getChildAt(0).findViewById(R.id.device_state)).getText().toString());
        assertEquals(1600, device.findState(ID).getResolution());

        InputClient.getInstance().writeKeyMapCommand(ID, 0, 0, 0, new int[]{400, 800, 1600, 3200}, null,
                255, 255, null, 255, 127, 255, 255);
        byte[] steps = {3, 21, 0x50, 1, 9, (byte) 0x90, 1, 0, 0, 0x20, 3, 0, 0, 0x40, 6, 0, 0,
                (byte) 0x80, 12, 0, 0};
        waitFor(() -> written().length == steps.length);
        assertArrayEquals(steps, written());
        for (byte[] chunk : mouse.writes) {
            assertTrue(chunk.length <= 20);
        }

        mouse.sendKey(3, 0, 0, 0);
        mouse.sendKey(3, 2, 0, 0);
        waitFor(() -> keyTouches().size() == 2);
        // a key without a record presses at the server's pointer
        assertEquals(Arrays.asList("0 at 0.0, 0.0", "1 at 0.0, 0.0"), keyTouches());
    }

    @Test
    public void packetsAreReassembledAcrossNotificationsPastPadding() throws Exception {
        // 0xFF padding, a key press (always 5 bytes, whatever its second byte) and a param packet
        // (massage mode 3), split over three notifications
        mouse.notify(new byte[]{(byte) 0xFF, (byte) 0xFF, 4, 6, 0});
        mouse.notify(new byte[]{0, 0, 7, 5});
        mouse.notify(new byte[]{25, 3, 0});
        waitFor(() -> device.findState(ID).massageOptions.massageMode == 3);
        assertEquals(Arrays.asList("0 at 0.0, 0.0"), keyTouches());
    }

    @Test
    public void keyMappedOntoTheScopeTouchesThereAndRedetects() throws Exception {
        // a game with its weapon resource (the sight at 100,100-140,140) and, among the defaults the
        // app downloads, a keyboard profile for it whose E taps the scope
        InputClient client = InputClient.getInstance();
        int width = Math.max(client.screenWidth, client.screenHeight);
        int height = Math.min(client.screenWidth, client.screenHeight);
        File weapons = AppStorage.getInstance().getFile("weapon");
        weapons.mkdirs();
        Files.writeString(new File(weapons, GAME + ".json").toPath(), "{\"layouts\":[{\"width\":" + width + ",\"height\":" + height
                + ",\"sight\":{\"left\":100,\"top\":100,\"right\":140,\"bottom\":140}}]}");
        Files.writeString(AppStorage.getInstance().getFile("default.c").toPath(), ConfigCodec.getInstance().encode("[{\"name\":\"Shooter\","
                + "\"deviceName\":\"RAWM Qwerty\",\"package\":\"" + GAME + "\",\"keys\":[{\"touch\":{\"key\":\"E\",\"position\":{\"x\":120,\"y\":120}}}]}]"));
        GameConfig.getInstance().loadConfigs();
        BlePeripheral keyboard = new BlePeripheral("C0:FF:EE:00:00:03", "RAWM Qwerty", device.findConfig("RAWM Qwerty"), "{}");
        client.connectDevice(1, "C0:FF:EE:00:00:03");
        ActivityManager.RunningAppProcessInfo game = new ActivityManager.RunningAppProcessInfo(GAME, 1, new String[]{GAME});
        game.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(game));
        // the game comes to the front: its profile goes to the keyboard (E's record, 26 bytes) and detection starts
        waitFor(() -> WeaponDetectorClient.getInstance().isRunning() && keyboard.received().length >= 26);
        keyboard.sendKey(8, 0, 0, 0);
        keyboard.sendKey(8, 2, 0, 0);
        waitFor(() -> keyTouches().size() == 2);
        assertEquals(Arrays.asList("0 at 120.0, 120.0", "1 at 120.0, 120.0"), keyTouches());
        Bitmap scoped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        scoped.eraseColor(Color.DKGRAY);
        for (int y = 110; y < 120; y++) {
            for (int x = 110; x < 120; x++) {
                scoped.setPixel(x, y, Color.HSVToColor(new float[]{55f, 0.95f, 0.82f}));
            }
        }
        waitFor(() -> ScreenCapture.post(scoped) >= 0 && WeaponDetector.getInstance().aiming);
        WeaponDetectorClient.getInstance().stop();
    }

    @Test
    public void anotherMouseUnderTheSameIdClosesTheFirstOnesLink() throws Exception {
        BluetoothGatt first = ((GattWriter) ActionBroadcaster.getInstance().getConnection(ID)).gatt;
        new BlePeripheral("C0:FF:EE:00:00:02", "M20 Pro", device.findConfig("M20"), "{\"battery\":50}");
        InputClient.getInstance().connectDevice(ID, "C0:FF:EE:00:00:02");
        waitFor(() -> device.isConnected(ID) && device.getBatteryLevel(ID) == 50);
        assertTrue(shadowOf(first).isClosed());
    }

    @Test
    public void refusedWriteIsRetried() throws Exception {
        mouse.failWrites(true);
        InputClient.getInstance().writeMouseCommand(ID, 0x33, 0);
        Thread.sleep(250);
        assertEquals(0, written().length);
        mouse.failWrites(false);
        waitFor(() -> written().length == 6);
        assertArrayEquals(new byte[]{3, 6, 0x33, 1, 0, 0}, written());
    }

    @Test
    public void idleLinkGetsHeartbeatOnScanTick() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        waitFor(() -> written().length >= 2);
        assertArrayEquals(new byte[]{0, 2}, written());
    }
}
