/*
 * More static one-call pass-throughs to Android framework APIs for icons, BLE connections,
 * StaticLayout builder options and icon tinting; no state is held.
 */
package app.platform;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.graphics.PorterDuff;
import android.graphics.drawable.Icon;
import android.text.StaticLayout;


public final class FrameworkCompat {
    public static Icon createIconWithData(int offset, int length, byte[] icon){
        // Argument order differs: the byte array comes last in this helper but first in
        // Icon.createWithData.
        return Icon.createWithData(icon,offset,length);
    }

    public static BluetoothGatt connectGatt(BluetoothDevice device, BluetoothGattCallback coreCallback){
        // Unlike AndroidCompat.openGatt, this passes a null Context and autoConnect false, so it
        // makes a single direct LE connection attempt.
        return device.connectGatt(null,false,coreCallback, BluetoothDevice.TRANSPORT_LE);
    }

    public static void setIncludePad(StaticLayout.Builder ui,  boolean in){
        ui.setIncludePad(in);
    }

    public static void setMaxLines(StaticLayout.Builder layout, int lines){
        layout.setMaxLines(lines);
    }

    public static void setHyphenationFrequency(StaticLayout.Builder ui, int freq){
        ui.setHyphenationFrequency(freq);
    }

    public static void setIconTintMode(Icon ui, PorterDuff.Mode mode){
        ui.setTintMode(mode);
    }
}
