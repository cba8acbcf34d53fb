package standin;

import com.ixvivel.game.device.DeviceHub;
import com.ixvivel.game.device.InputClient;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Stand-in for the USB hub host (the PC link behind a relay device): the app's raw bytes for the
 * hub (Device.sendRawBytes) reach it through DeviceHub.sender, and it keeps them; what the device
 * behind it sends (its info, its keys) it hands to the channel of the active hub
 * (DeviceChannel.onBytesReceived) in chunks of at most 64 bytes, as the USB host's reader reads
 * them. It replaces the USB connection to the real hub, which these machines lack.
 */
public final class UsbHub implements DeviceHub.Sender {

    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    /** Attaches the hub: it becomes the app's hub sender. */
    public UsbHub() {
        DeviceHub.getInstance().sender = this;
    }

    @Override
    public synchronized void send(byte[] data) {
        received.write(data, 0, data.length);
    }

    /** Every byte the app sent the hub, in order. */
    public synchronized byte[] received() {
        return received.toByteArray();
    }

    /** One packet of the device behind the hub, read by the host in chunks of at most 64 bytes. */
    public void sendPacket(byte[] packet) {
        for (int i = 0; i < packet.length; i += 64) {
            InputClient.getInstance().findDeviceState(DeviceHub.getInstance().activeId)
                    .onBytesReceived(Arrays.copyOfRange(packet, i, Math.min(packet.length, i + 64)));
        }
    }

    /** The device's info packet: the device-info JSON behind a 12-bit length. */
    public void sendInfo(String info) {
        sendPacket(BlePeripheral.infoPacket(info));
    }

    /** A key packet: key, event (0 press, 1 move, 2 release, 5 cancel) and x, y. */
    public void sendKey(int key, int event, int x, int y) {
        sendPacket(new byte[]{4, (byte) key, (byte) event, (byte) x, (byte) y});
    }
}
