/*
 * Thin static pass-throughs that forward each call straight to one Android framework method, so
 * callers reach location permission checks, scroll indicators, BLE GATT connections, StaticLayout
 * builders and LayerDrawable sizing through one place; no state is kept.
 */
package app.platform;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;


public final class AndroidCompat {
    
    public static int checkFineLocationPermission(Activity activity){
        return activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static void setScrollIndicatorsCompat(int indicators, View view){
        view.setScrollIndicators(indicators);
    }

    public static BluetoothGatt openGatt(BluetoothDevice device, Context context, BluetoothGattCallback coreCallback){
        // autoConnect is true, so the system keeps retrying the connection in the background, and
        // TRANSPORT_LE forces Bluetooth Low Energy rather than letting the stack choose.
        return device.connectGatt(context,true,coreCallback, BluetoothDevice.TRANSPORT_LE);
    }

    public static StaticLayout.Builder obtainStaticLayoutBuilder(CharSequence source, int end, TextPaint paint, int width){
        // The text range always starts at index 0, so end is both the exclusive end and the number
        // of characters taken from source.
        return StaticLayout.Builder.obtain(source,0,end,paint,width);
    }

    public static void setEllipsizeCompat(StaticLayout.Builder ui, TextUtils.TruncateAt at) {
        ui.setEllipsize(at);
    }

    public static void setLayerSizeCompat(LayerDrawable ui, int w, int h){
        // Only the layer at index 1 is resized, so the drawable is expected to hold at least two
        // layers.
        ui.setLayerSize(1,w,h);
    }
}
