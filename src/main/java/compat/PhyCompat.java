package compat;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

/** API 26 PHY request of the BLE links. */
public final class PhyCompat {

    /** Asks for the 2M PHY both ways; the answer comes in onPhyUpdate. */
    public static void requestPhyUpdate(BluetoothGatt gatt) {
        gatt.setPreferredPhy(BluetoothDevice.PHY_LE_2M_MASK, BluetoothDevice.PHY_LE_2M_MASK,
                BluetoothDevice.PHY_OPTION_NO_PREFERRED);
    }
}
