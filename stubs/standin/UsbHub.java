package standin;

import com.ixvivel.game.device.DeviceHub;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the USB hub host (the PC link behind a relay device): the app's raw bytes for the
 * hub (Device.sendRawBytes) reach it through DeviceHub.sender, and it keeps them. It replaces the
 * USB connection to the real hub, which these machines lack.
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
}
