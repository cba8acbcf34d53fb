package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Handler;
import android.os.Looper;

import com.ixvivel.game.util.Device;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

/**
 * Stand-in for the OTA side of a BLE mouse (replaces the device's firmware loader): wraps a
 * {@link BlePeripheral} for its link. When the app writes the identify characteristic it asks for
 * block 0 on the block characteristic; it keeps every block the app writes (2-byte block number,
 * then the data) in order.
 */
public final class OtaPeripheral implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {

    public final BlePeripheral mouse;
    private final UUID identify;
    private final UUID block;
    private final Handler air = new Handler(Looper.getMainLooper());
    private final ByteArrayOutputStream image = new ByteArrayOutputStream();
    /** The 16 bytes written to identify, or null. */
    public byte[] identified;

    public OtaPeripheral(String address, String name, Device.DeviceConfig entry, String info) {
        mouse = new BlePeripheral(address, name, entry, info);
        identify = UUID.fromString(entry.getOtaIdentify());
        block = UUID.fromString(entry.getOtaBlock());
        shadowOf(mouse.device).setGattConnectionInterceptor(this);
    }

    /** The blocks received so far, joined. */
    public synchronized byte[] image() {
        return image.toByteArray();
    }

    /** The mouse's link, with the OTA writes taken off on their way to it. */
    @Override
    public void onNewGattConnection(BluetoothGatt gatt) {
        BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
        mouse.onNewGattConnection(gatt);
        BluetoothGattCallback link = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                link.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                link.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                link.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                link.onMtuChanged(g, mtu, status);
            }

            @Override
            public void onPhyUpdate(BluetoothGatt g, int txPhy, int rxPhy, int status) {
                link.onPhyUpdate(g, txPhy, rxPhy, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] value = c.getValue().clone();
                if (c.getUuid().equals(identify)) {
                    identified = value;
                    BluetoothGattCharacteristic request = c.getService().getCharacteristic(block);
                    air.post(() -> {
                        request.setValue(new byte[]{0, 0});
                        app.onCharacteristicChanged(g, request);
                    });
                } else if (c.getUuid().equals(block)) {
                    synchronized (OtaPeripheral.this) {
                        image.write(value, 2, value.length - 2);
                    }
                }
                link.onCharacteristicWrite(g, c, status);
            }
        });
    }
}
