package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.JsonConverter;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for a BLE mouse or keyboard (replaces the real peripheral) behind Robolectric's Bluetooth
 * shadows: a named device that offers its catalogue entry's service (tx written by the app, rx
 * notifying, with the notification descriptor) and OTA service, sends its device-info packet once
 * the app has subscribed to all its notifying characteristics, records every chunk the app writes
 * and sends packets as notifications of at most 20 bytes; like the device, it answers a press of a key
 * it was sent a record for with the record's point. Its link events come on the main looper,
 * later than the calls that cause them, as the Bluetooth stack posts them.
 */
public final class BlePeripheral implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {

    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BluetoothDevice device;
    /** The device-info JSON it sends once the app has subscribed. */
    public final String info;
    /** Every chunk the app wrote to tx, in order. */
    public final List<byte[]> writes = new ArrayList<>();
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final BluetoothGattCharacteristic tx;
    private final BluetoothGattCharacteristic rx;
    private final Handler air = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    /** Its notifying characteristics, and how many of them the app has yet to subscribe to. */
    private int notifying;
    private int unsubscribed;

    public BlePeripheral(String address, String name, Device.DeviceConfig entry, String info) {
        this.info = info;
        BluetoothGattService service = service(entry.getService());
        tx = characteristic(service, entry.getTx(), BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        rx = characteristic(service, entry.getRx(), BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        if (entry.getOtaService() != null) {
            BluetoothGattService ota = service(entry.getOtaService());
            int props = BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
            characteristic(ota, entry.getOtaIdentify(), props);
            characteristic(ota, entry.getOtaBlock(), props);
        }
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this);
    }

    /** The stand-in server's catalogue entry of that name, for a device made before the app has the catalogue. */
    public static Device.DeviceConfig entry(String name) throws IOException {
        try (InputStream in = BlePeripheral.class.getResourceAsStream("/standin/config.json")) {
            for (Device.DeviceConfig c : JsonConverter.fromJson(Device.DeviceConfig[].class, new String(in.readAllBytes(), StandardCharsets.UTF_8))) {
                if (c.getName().equals(name)) {
                    return c;
                }
            }
        }
        return null;
    }

    /** The user pairs the device: the adapter lists it among its bonded devices. */
    public BlePeripheral bond() {
        Set<BluetoothDevice> bonded = new HashSet<>(BluetoothAdapter.getDefaultAdapter().getBondedDevices());
        bonded.add(device);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);
        return this;
    }

    private BluetoothGattService service(String uuid) {
        BluetoothGattService s = new BluetoothGattService(UUID.fromString(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        services.add(s);
        return s;
    }

    private BluetoothGattCharacteristic characteristic(BluetoothGattService s, String uuid, int props) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid), props,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((props & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
            notifying++;
        }
        s.addCharacteristic(c);
        return c;
    }

    /** The app opened a link: the device offers its services and comes in range. */
    @Override
    public void onNewGattConnection(BluetoothGatt newGatt) {
        gatt = newGatt;
        unsubscribed = notifying;
        ShadowBluetoothGatt link = shadowOf(newGatt);
        app = link.getGattCallback();
        link.setGattCallback(new Link());
        for (BluetoothGattService s : services) {
            link.addDiscoverableService(s);
            for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                link.allowCharacteristicNotification(c);
            }
        }
        air.post(() -> link.notifyConnection(device.getAddress()));
    }

    /** Hands a callback to the app later, as the Bluetooth stack does; none after the app closed the link. */
    private void deliver(BluetoothGatt g, Runnable callback) {
        air.post(() -> {
            if (!shadowOf(g).isClosed()) {
                callback.run();
            }
        });
    }

    /** While failing, the device refuses writes (the app's writeCharacteristic returns false). */
    public void failWrites(boolean failing) {
        shadowOf(gatt).setWriteCharacteristicResult(failing ? BluetoothGatt.GATT_FAILURE : BluetoothGatt.GATT_SUCCESS);
    }

    /** All bytes the app wrote, joined. */
    public synchronized byte[] received() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] w : writes) {
            out.write(w, 0, w.length);
        }
        return out.toByteArray();
    }

    /** Sends one packet as notifications of at most 20 bytes. */
    public void send(byte[] packet) {
        for (int i = 0; i < packet.length; i += 20) {
            notify(Arrays.copyOfRange(packet, i, Math.min(packet.length, i + 20)));
        }
    }

    /** One rx notification as it is. */
    public void notify(byte[] value) {
        deliver(gatt, () -> {
            rx.setValue(value);
            app.onCharacteristicChanged(gatt, rx);
        });
    }

    /**
     * A key packet: key, event (0 press, 1 move, 2 release, 5 cancel) and x, y; for a key the app
     * wrote a record for, the record's point instead of x, y (flag 0x08 of the event, 12 bits each).
     */
    public void sendKey(int key, int event, int x, int y) {
        int[] point = points().get(key);
        if (point == null) {
            send(new byte[]{4, (byte) key, (byte) event, (byte) x, (byte) y});
        } else {
            send(new byte[]{(byte) (4 | point[0] >> 4 & 0xF0), (byte) key, (byte) (event | 8 | point[1] >> 4 & 0xF0),
                    (byte) point[0], (byte) point[1]});
        }
    }

    /** The point of each key in the key records (0x42: key codes, then the point) the app wrote; a later record wins. */
    private Map<Integer, int[]> points() {
        Map<Integer, int[]> points = new HashMap<>();
        byte[] b = received();
        for (int i = 0, size; i + 1 < b.length; i += Math.max(size, 1)) {
            size = (b[i] & 0x0F) == 4 ? 5 : b[i] == (byte) 0xFF ? 1 : b[i] << 4 & 0xF00 | b[i + 1] & 0xFF;
            if ((b[i] & 0x0F) == 3 && size > 5 && i + size <= b.length && b[i + 2] == 0x42) {
                int at = i + 5 + (b[i + 4] & 0xFF);
                for (int code = i + 5; code < at; code++) {
                    points.put(b[code] & 0xFF, new int[]{b[at] & 0xFF | b[at + 1] << 8 & 0xFF00, b[at + 2] & 0xFF | b[at + 3] << 8 & 0xFF00});
                }
            }
        }
        return points;
    }

    private void sendInfo() {
        send(infoPacket(info));
    }

    /** A device-info packet: the device-info JSON behind a 12-bit length. */
    static byte[] infoPacket(String info) {
        byte[] json = info.getBytes(StandardCharsets.UTF_8);
        int length = json.length + 2;
        byte[] packet = new byte[length];
        packet[0] = (byte) (1 | length >> 4 & 0xF0);
        packet[1] = (byte) length;
        System.arraycopy(json, 0, packet, 2, json.length);
        return packet;
    }

    /** Sits between the GATT link and the app: records writes and answers the subscription. */
    private final class Link extends BluetoothGattCallback {

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            deliver(g, () -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            deliver(g, () -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            deliver(g, () -> app.onDescriptorWrite(g, d, status));
            if (Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) && --unsubscribed == 0) {
                air.post(BlePeripheral.this::sendInfo);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (c == tx) {
                synchronized (BlePeripheral.this) {
                    writes.add(c.getValue().clone());
                }
            }
            deliver(g, () -> app.onCharacteristicWrite(g, c, status));
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            deliver(g, () -> app.onMtuChanged(g, mtu, status));
        }

        @Override
        public void onPhyUpdate(BluetoothGatt g, int txPhy, int rxPhy, int status) {
            deliver(g, () -> app.onPhyUpdate(g, txPhy, rxPhy, status));
        }
    }
}
