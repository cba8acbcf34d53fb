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
import com.ixvivel.game.device.DeviceHub;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.util.Device;
import com.miracletek.game.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.MemberServer;
import standin.TouchRecorder;
import standin.UsbHub;

/** A relay device of the in-app server hands what it is sent to the USB hub, and what the hub sends back to the server. */
@RunWith(RobolectricTestRunner.class)
public class RelayTest {

    private final MemberServer server = MemberServer.start();

    /**
     * Robolectric keeps the singletons between tests, so both timers are cancelled here; otherwise
     * their tasks would go on running into the next test.
     */
    @After
    public void tearDown() {
        InputClient.getInstance().timer.cancel();
        ActionBroadcaster.getInstance().timer.cancel();
        server.stop();
    }


    /** A restarted app with the hub attached and a mouse behind it, named as the catalogue knows it, connected as relay 3. */
    private static UsbHub connectRelay() throws Exception {
        // The hub is made after the restart and the wait at 60 holds until the device catalogue
        // has an "M20" entry, so that connecting "relay:M20 Pro" can find its config.
        Singletons.restart();
        UsbHub hub = new UsbHub();
        Device device = Device.getInstance();
        waitFor(() -> device.findConfig("M20") != null);
        InputClient.getInstance().connectDevice(3, "relay:M20 Pro");
        waitFor(() -> device.isConnected(3));
        return hub;
    }

    @Test
    public void relayDeviceForwardsItsBytesToTheHub() throws Exception {
        UsbHub hub = connectRelay();
        assertEquals(3, DeviceHub.getInstance().activeId);
        assertEquals("relay:M20 Pro", DeviceHub.getInstance().getAddress());

        // the device got its profile on connecting; then a reboot command for it
        int profile;
        // The profile is sent in several writes, so this loop idles the main looper and waits 50
        // ms until the hub's byte count stops changing; profile is then the offset where the next
        // command starts.
        do {
            profile = hub.received().length;
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        } while (profile != hub.received().length);
        assertTrue(profile > 0);
        // The check reads the hub directly after this call with no wait. The expected six bytes
        // start with 3, and the second byte, 6, equals the command's total length.
        InputClient.getInstance().writeMouseCommand(3, 0x33, 0);
        assertArrayEquals(new byte[]{3, 6, 0x33, 1, 0, 0}, Arrays.copyOfRange(hub.received(), profile, hub.received().length));
    }

    @Test
    @Config(shadows = TouchRecorder.class)
    public void hubsInfoShowsOnTheDevicePageAndItsKeysReachTheServer() throws Exception {
        Singletons.restart();
        TouchRecorder.touches.clear();
        UsbHub hub = new UsbHub();
        Device device = Device.getInstance();
        waitFor(() -> device.findConfig("M20") != null);
        // The activity is built before connecting so that its device list shows the relay once it
        // is connected.
        RecyclerView list = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.device_list);
        InputClient.getInstance().connectDevice(3, "relay:M20 Pro");
        waitFor(() -> device.isConnected(3));

        // A battery value of 1 must raise the "battery low" toast, which carries the catalogue
        // name "M20 Mouse" and not the address name "M20 Pro".
        hub.sendInfo("{\"revision\":\"1.2.0\",\"battery\":1}");
        waitFor(() -> ShadowToast.getLatestToast() != null
                && "M20 Mouse: battery low".equals(((TextView) ShadowToast.getLatestToast().getView()).getText().toString()));
        assertEquals("M20 Mouse", ((TextView) list.getChildAt(0).findViewById(R.id.device_name)).getText().toString());

        // Key 3 with event 0 and then event 2 must come out as exactly one ACTION_DOWN and then
        // one ACTION_UP; move touches are not counted.
        hub.sendKey(3, 0, 0, 0);
        hub.sendKey(3, 2, 0, 0);
        List<Integer> keyTouches = new ArrayList<>();
        waitFor(() -> {
            // Each poll rebuilds the list from the start, and it reads under the list's lock so it
            // does not race with touches still being recorded.
            keyTouches.clear();
            synchronized (TouchRecorder.touches) {
                for (float[] t : TouchRecorder.touches) {
                    if (t[0] != MotionEvent.ACTION_MOVE) {
                        keyTouches.add((int) t[0]);
                    }
                }
            }
            return keyTouches.size() == 2;
        });
        assertEquals(Arrays.asList(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP), keyTouches);
    }

    @Test
    @Config(shadows = TouchRecorder.class)
    public void aPacketWithABadHeaderIsDroppedAndTheKeysAfterItStillArrive() throws Exception {
        // The touches are cleared before connecting, so any touch counted later comes from this
        // test's clicks.
        TouchRecorder.touches.clear();
        UsbHub hub = connectRelay();
        // an unknown type, then lengths below the header's two bytes, each before a click, to the server and from the hub
        for (byte[] bad : new byte[][]{{0x0F, 0}, {0, 1}, {0, 0}}) {
            ActionBroadcaster.getInstance().write(3, bad);
            hub.sendPacket(bad);
            hub.sendKey(3, 0, 0, 0);
            hub.sendKey(3, 2, 0, 0);
        }
        waitFor(() -> {
            synchronized (TouchRecorder.touches) {
                // Six non-move touches means all three press and release pairs arrived, one after
                // each dropped bad packet.
                return TouchRecorder.touches.stream().filter(t -> t[0] != MotionEvent.ACTION_MOVE).count() == 6;
            }
        });
    }
}
