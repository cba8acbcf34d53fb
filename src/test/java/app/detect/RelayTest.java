package app.detect;

import static com.ixvivel.game.Singletons.waitFor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixvivel.game.Singletons;
import com.ixvivel.game.device.DeviceHub;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.util.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.MemberServer;
import standin.UsbHub;

/** A relay device of the in-app server hands what it is sent to the USB hub. */
@RunWith(RobolectricTestRunner.class)
public class RelayTest {

    private final MemberServer server = MemberServer.start();

    @After
    public void tearDown() {
        InputClient.getInstance().timer.cancel();
        ActionBroadcaster.getInstance().timer.cancel();
        server.stop();
    }


    @Test
    public void relayDeviceForwardsItsBytesToTheHub() throws Exception {
        Singletons.restart();
        UsbHub hub = new UsbHub();
        Device device = Device.getInstance();
        waitFor(() -> device.findConfig("M20") != null);
        // a mouse behind the hub, named as the catalogue knows it
        InputClient.getInstance().connectDevice(3, "relay:M20 Pro");
        waitFor(() -> device.isConnected(3));
        assertEquals(3, DeviceHub.getInstance().activeId);
        assertEquals("relay:M20 Pro", DeviceHub.getInstance().getAddress());

        // the device got its profile on connecting; then a reboot command for it
        int profile;
        do {
            profile = hub.received().length;
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        } while (profile != hub.received().length);
        assertTrue(profile > 0);
        InputClient.getInstance().writeMouseCommand(3, 0x33, 0);
        assertArrayEquals(new byte[]{3, 6, 0x33, 1, 0, 0}, Arrays.copyOfRange(hub.received(), profile, hub.received().length));
    }
}
