package app.detect;

import static com.ixvivel.game.Singletons.waitFor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvivel.game.MainActivity;
import com.ixvivel.game.Singletons;
import com.ixvivel.game.device.InputClient;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.BlePeripheral;
import standin.MemberServer;
import standin.TouchRecorder;

/** The in-app server's BLE link to the stand-in mouse, from the program's start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TouchRecorder.class)
public class BleLinkTest {

    private static final String ADDRESS = "C0:FF:EE:00:00:01";
    private static final int ID = 0;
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


    /** The injected touches other than the hidden pointer's moves. */
    private static List<Integer> keyTouches() {
        List<Integer> actions = new ArrayList<>();
        synchronized (TouchRecorder.touches) {
            for (float[] t : TouchRecorder.touches) {
                if (t[0] != MotionEvent.ACTION_MOVE) {
                    actions.add((int) t[0]);
                }
            }
        }
        return actions;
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
        assertEquals(Arrays.asList(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP), keyTouches());
    }

    @Test
    public void packetsAreReassembledAcrossNotificationsPastPadding() throws Exception {
        // 0xFF padding, a key press (always 5 bytes, whatever its second byte) and a param packet
        // (massage mode 3), split over three notifications
        mouse.notify(new byte[]{(byte) 0xFF, (byte) 0xFF, 4, 6, 0});
        mouse.notify(new byte[]{0, 0, 7, 5});
        mouse.notify(new byte[]{25, 3, 0});
        waitFor(() -> device.findState(ID).massageOptions.massageMode == 3);
        assertEquals(Arrays.asList(MotionEvent.ACTION_DOWN), keyTouches());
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
