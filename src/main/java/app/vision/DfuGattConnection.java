/*
 * Manages a Bluetooth LE GATT link to one device and uses it for two jobs: queued packet writes
 * and a block-by-block firmware transfer. A connect request from onDeviceDetails opens a GATT
 * client, and the gattCallback then drives each later step: service discovery, then enabling
 * notifications one after another on the control, OTA version and OTA block characteristics.
 * Outgoing packets from onNotify are appended to a 1 MiB buffer, and continueWrite drains it in
 * chunks of up to 20 bytes, one write in flight at a time. Threads share state under three locks:
 * bufferLock for the queue, timerLock for descriptorTimer, and activityLock for lastActivityTime.
 * The single descriptorTimer is both the timeout for each descriptor write and the delay before a
 * reconnect attempt.
 */
package app.vision;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Build;
import android.os.SystemClock;

import app.detect.ActionBroadcaster;
import app.detect.MouseBleConnection;
import match.DeviceMatcher;
import app.platform.FrameworkCompat;
import compat.PhyCompat;
import config.PacketDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public final class DfuGattConnection extends MouseBleConnection {

    /** This file's name of DebugLog. */
    private static final class AppLog {
        static void logInfo(String msg) { DebugLog.logInfo(msg); }
        static String toHex(byte[] bytes) { return DebugLog.toHex(bytes); }
    }

    /**
     * The current client connection; it is replaced on every connect or reconnect and set to null
     * after disconnect and close, so most users check it for null first.
     */
    public BluetoothGatt gatt = null;
    public BluetoothGattCharacteristic dataCharacteristic = null;
    /**
     * Resolved in onServicesDiscovered; the version and block characteristics below are only set
     * later, as the descriptor chain in onDescriptorWrite advances.
     */
    public BluetoothGattCharacteristic controlCharacteristic = null;
    public BluetoothGattCharacteristic versionCharacteristic = null;
    public BluetoothGattCharacteristic blockCharacteristic = null;

    /**
     * Outgoing queue: bytes 0 to pendingLength-1 are waiting, and the first chunk of them is the
     * one in flight, so bytes leave the front only after a successful write callback.
     */
    public final byte[] pendingBuffer = new byte[1024 * 1024];
    public int pendingLength = 0;
    /**
     * True between an accepted writeCharacteristic and its onCharacteristicWrite; it keeps
     * continueWrite from starting a second write.
     */
    public boolean writeInFlight = false;
    public final Object bufferLock = new Object();
    public Timer descriptorTimer = null;
    /**
     * Re-runs continueWrite 100 ms after the stack refuses a write.
     */
    public Timer retryTimer = null;
    public final Object timerLock = new Object();
    public final Object activityLock = new Object();
    /**
     * Uptime in milliseconds of the last GATT callback or keep-alive; onClose compares it against
     * 5000.
     */
    public long lastActivityTime = 0L;

    public UUID serviceUuid;
    public UUID dataCharUuid;
    public UUID controlCharUuid;
    public UUID otaServiceUuid;
    public UUID versionCharUuid;
    public UUID blockCharUuid;

    /**
     * reconnecting marks a wait for a lost link to return; reconnectAttempts counts timer-driven
     * reconnects and onPacketError stops rescheduling at 3; connectTimeout is the wait in
     * milliseconds before the first attempt.
     */
    public boolean reconnecting = false;
    public int reconnectAttempts = 0;
    public int connectTimeout = 5000;
    public boolean autoReconnect = false;
    public boolean connecting = false;
    /**
     * While either flag is set, continueWrite sends nothing; onMtuChanged and onPhyUpdate clear
     * them.
     */
    public boolean mtuRequested = false;
    public boolean phyRequested = false;

    public boolean dfuOngoing = false;
    /**
     * Whole image in memory; the block count used everywhere is firmware.length / blockSize in
     * integer division, e.g. 1024 bytes with blockSize 128 gives blocks 0 to 7.
     */
    public byte[] firmware;
    public int blockSize;
    public int blockIndex;

    public DfuGattConnection(int _index, ActionBroadcaster _service) {
        super(_index, _service);
    }

    @Override
    public final void onClose() {
        // Sends only while connected. The flag lets activityLock be released before onNotify,
        // which takes bufferLock. Calling updateActivity afterwards moves the next keep-alive at
        // least 5 s later.
        if ( isConnected() ) {
            // Send a keep-alive packet after more than 5 s without GATT activity
            boolean sendKeepalive = false;
            synchronized (activityLock) {
                long inactivityDuration = SystemClock.uptimeMillis() - lastActivityTime;
                if (inactivityDuration > 5000) sendKeepalive = true;
            }
            if(sendKeepalive) {
                onNotify(PacketDecoder.getHeartbeat());
                updateActivity();
            }
        }
    }

    @Override
    public final void onDeviceDetails(String address, String _serviceUuid, String _dataCharUuid, String _controlCharUuid, String _otaServiceUuid, String _versionCharUuid, String _blockCharUuid, int _connectTimeout, boolean _autoReconnect) {
        // The three OTA UUIDs may be null and are stored as null; the service and both main
        // characteristic UUIDs are parsed unconditionally.
        AppLog.logInfo("connect gatt: "+address+"/"+_otaServiceUuid+"/"+_versionCharUuid+"/"+_blockCharUuid);
        serviceUuid = UUID.fromString(_serviceUuid);
        dataCharUuid = UUID.fromString(_dataCharUuid);
        controlCharUuid = UUID.fromString(_controlCharUuid);
        otaServiceUuid = _otaServiceUuid == null ? null : UUID.fromString(_otaServiceUuid);
        versionCharUuid = _versionCharUuid == null ? null : UUID.fromString(_versionCharUuid);
        blockCharUuid = _blockCharUuid == null ? null : UUID.fromString(_blockCharUuid);
        connectTimeout = _connectTimeout;
        autoReconnect = _autoReconnect;
        // Clearing both flags makes this request start a fresh connect cycle instead of being
        // treated as part of a reconnect.
        connecting = false;
        reconnecting = false;

        // Already connected to the same address: the state is only rebroadcast, and the link is
        // not touched.
        if ( isConnected() && address.equals(getAddress()) ) {
            callback.broadcast("com.ixvivel.input.api.action.DEV_STATE_CHANGED", deviceId, null);
        } else {
            // Runs the error path first so the previous link is torn down or marked for reconnect,
            // depending on the checks in onPacketError.
            onPacketError(false);
            BluetoothDevice device;
            // The device is swapped under the object's monitor, the same lock the reconnect timer
            // uses; the local copy is used after the lock is released.
            synchronized (this) {
                this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
                deviceInfo = "";
                resetState();
                device = this.device;
            }
            if ( getName() != null ) {
                setConnState(BluetoothProfile.STATE_CONNECTING);
                // Closes any earlier client so only one GATT connection is open at a time.
                if (gatt != null) {
                    gatt.disconnect();
                    gatt.close();
                    gatt = null;
                }
                // Below API 23 this connects with autoConnect true; the timer-driven reconnect
                // passes false instead.
                gatt = Build.VERSION.SDK_INT >= 23 ? FrameworkCompat.connectGatt(device, gattCallback) : device.connectGatt(null, true, gattCallback);
            } else {
                System.exit(0);
            }
        }
        // TOP_APP_CHANGED is broadcast only when the callback reports at least one top app.
        if( !callback.getTopApps().isEmpty() ) {
            callback.broadcast("com.ixvivel.input.api.action.TOP_APP_CHANGED", 0L, null);
        }
        connectTime = -1;
    }

    @Override
    public final void onPacketError(boolean _reconnect) {
        // The first branch gives up or tears down. It is taken when not connected, when a
        // reconnect is forced, during a connect, when the callback disallows reconnecting, or when
        // the device no longer matches. Inside it, a running auto-reconnect with fewer than 3
        // attempts only arms another 5 s timer; e.g. after attempts 0, 1 and 2 it reschedules, and
        // at 3 it tears down.
        if( !isConnected() || _reconnect || connecting || !callback.shouldReconnect() || !DeviceMatcher.matches(getName(), getAddress()) ) {
            if( reconnecting && autoReconnect && reconnectAttempts < 3) {
                scheduleTimeout(5000);
            } else {
                // Full teardown: clearing dataCharacteristic makes isWritable false, so later
                // onNotify calls drop data until the next discovery.
                super.onPacketError(_reconnect);
                setConnState(BluetoothProfile.STATE_DISCONNECTED);
                if (gatt != null) {
                    gatt.disconnect();
                    gatt.close();
                    gatt = null;
                }
                dataCharacteristic = null;
                rxLength = 0;
                pendingLength = 0;
                writeInFlight = false;
                reconnecting = false;
            }
        } else if( !reconnecting ) {
            // Connection lost unexpectedly: wait for the device to come back
            reconnecting = true;
            // Setting connecting means any further error during the wait takes the first branch,
            // which either retries or tears down.
            connecting = true;
            reconnectAttempts = 0;
            scheduleTimeout(connectTimeout);
            if( !autoReconnect ) {
                // Without auto-reconnect this reports state 3 while waiting for the timer.
                setConnState(3);
            }
            // Queued bytes belong to the lost link and are dropped together with any pending write
            // state.
            rxLength = 0;
            pendingLength = 0;
            writeInFlight = false;
        }
    }

    @Override
    public final void onDeviceChanged() {
        // Forces the give-up path, though an active auto-reconnect under 3 attempts still only
        // reschedules.
        onPacketError(true);
    }

    @Override
    public final void onAction(int _blockSize, String filepath) {
        // Reads the whole file into firmware and writes its first 16 bytes to the version
        // characteristic. Later blocks are sent when the device notifies on the block
        // characteristic. This needs gatt and versionCharacteristic set, which happens only after
        // the descriptor chain reaches the version step.
        AppLog.logInfo("start dfu: "+filepath);
        if( dfuOngoing ) {
            AppLog.logInfo("dfu is already ongoing");
            return;
        }
        InputStream is = null;
        try {
            File file = new File(filepath);
            firmware = new byte[(int)file.length()];
            is = new FileInputStream(file);
            is.read(firmware);
            // dfuOngoing is set only after the read succeeds, so an IOException leaves a new
            // transfer possible.
            dfuOngoing = true;
            blockSize = _blockSize;

            // The first 16 bytes of the image identify the firmware
            byte[] payload = new byte[16];
            System.arraycopy(firmware, 0, payload, 0, payload.length);
            versionCharacteristic.setValue(payload);
            versionCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            gatt.writeCharacteristic(versionCharacteristic);
            // Progress starts at 0.
            callback.broadcast("com.ixvivel.input.api.action.DFU_CHANGED", 0L, null);
        } catch (IOException e) {
            AppLog.logInfo("start dfu failed: "+e);
        } finally {
            try {
                if( is != null ) {
                    is.close();
                }
            } catch (IOException e) {
            }
        }
    }

    @Override
    public final void onStateChanged(int mtu) {
        // The flags pause continueWrite until the matching callbacks arrive. The PHY update and
        // high connection priority are requested only on API 26 and later.
        AppLog.logInfo("request mtu: "+mtu);
        if(gatt != null) {
            mtuRequested = true;
            gatt.requestMtu(mtu);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                phyRequested = true;
                PhyCompat.requestPhyUpdate(gatt);
                gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
            }
        }
    }

    public final boolean isWritable() {
        // Writable means a client exists, the data characteristic was found, and it supports write
        // or write-without-response.
        return gatt != null && dataCharacteristic != null && ( (dataCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0 || (dataCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0 );
    }

    @Override
    public final void onNotify(byte[] data) {
        // Data is appended only while writable; otherwise it is dropped silently. An append that
        // would pass 1048576 bytes is not split: it triggers onPacketError(false) instead, e.g.
        // 1048570 queued plus 10 new bytes.
        AppLog.logInfo("write: "+AppLog.toHex(data)+"("+data.length+")("+pendingLength+")");
        synchronized( bufferLock ) {
            if( isWritable() ) {
                if( pendingLength + data.length <= pendingBuffer.length ) {
                    try {
                        System.arraycopy(data, 0, pendingBuffer, pendingLength, data.length);
                        pendingLength += data.length;
                    } catch (Exception e) {
                        System.exit(0);
                    }
                } else {
                    onPacketError(false);
                }
            }
        }
        AppLog.logInfo("write: done("+pendingLength+")");
        // Called outside the lock; continueWrite takes bufferLock itself and does nothing if a
        // write is already in flight.
        continueWrite();
    }

    public final void updateActivity() {
        synchronized( activityLock ) {
            lastActivityTime = SystemClock.uptimeMillis();
        }
    }

    /**
     * Cancels the previous timer first, so at most one timeout or reconnect is pending. The task
     * runs on the Timer's own thread.
     */
    public final void scheduleTimeout(int delay) {
        cancelDescriptorTimer();
        synchronized( timerLock ) {
            descriptorTimer = new Timer();
            descriptorTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    AppLog.logInfo("writeDescriptor/re-connect timeout");
                    // With auto-reconnect, the firing opens a new client to the same address and
                    // counts one attempt, but arms no new timer itself. Further attempts come from
                    // onPacketError when that connection fails. Without auto-reconnect, the forced
                    // error path tears the link down.
                    if(autoReconnect) {
                        if(gatt != null) {
                            gatt.disconnect();
                            gatt.close();
                            gatt = null;
                        }
                        BluetoothDevice device;
                        // The address is read before taking the monitor, and the device object is
                        // rebuilt from it.
                        final String address = getAddress();
                        synchronized (DfuGattConnection.this) {
                            DfuGattConnection.this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
                            deviceInfo = "";
                            resetState();
                            device = DfuGattConnection.this.device;
                        }
                        if ( getName() != null ) {
                            AppLog.logInfo("reconnect gatt: "+address);
                            gatt = Build.VERSION.SDK_INT >= 23 ? FrameworkCompat.connectGatt(device, gattCallback) : device.connectGatt(null, false, gattCallback);
                            rxLength = 0;
                        } else {
                            System.exit(0);
                        }
                        reconnectAttempts++;
                    } else {
                        cancelDescriptorTimer();
                        onPacketError(true);
                    }
                }
            }, delay);
        }
    }

    public final void cancelDescriptorTimer() {
        synchronized( timerLock ) {
            if( descriptorTimer != null ) {
                descriptorTimer.cancel();
                descriptorTimer = null;
            }
        }
    }

    // Writes the next chunk of at most 20 bytes; retried after 100 ms when the stack refuses it
    public final void continueWrite() {
        // Nothing is sent while a write is in flight, during a reconnect, while disconnected, or
        // while MTU or PHY negotiation is pending. The chunk is the first min(pendingLength, 20)
        // bytes, e.g. 45 queued bytes go out as 20, 20 and then 5.
        synchronized( bufferLock ) {
            if ( isWritable() && !writeInFlight && !reconnecting && isConnected() && !mtuRequested && !phyRequested ) {
                if ( pendingLength > 0 ) {
                    final int currentWriteCount = Math.min(pendingLength, 20);
                    ByteBuffer data = ByteBuffer.allocate(currentWriteCount);
                    data.put(pendingBuffer, 0, currentWriteCount);
                    dataCharacteristic.setValue(data.array());
                    // Write-without-response is preferred whenever the characteristic supports it.
                    if ( (dataCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0 ) {
                        dataCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    } else {
                        dataCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    }
                    // A refused write leaves the bytes queued and writeInFlight false. Any earlier
                    // retry is cancelled, so one retry at most is pending, and it re-enters
                    // continueWrite from the timer thread.
                    if ( !gatt.writeCharacteristic(dataCharacteristic) ) {
                        AppLog.logInfo("continueWrite: writeCharacteristic return false");
                        if ( retryTimer != null ) {
                            retryTimer.cancel();
                            retryTimer = null;
                        }
                        retryTimer = new Timer();
                        retryTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                continueWrite();
                            }
                        }, 100);
                    } else {
                        writeInFlight = true;
                    }
                }
            }
        }
    }

    /**
     * Standard Client Characteristic Configuration descriptor; writing ENABLE_NOTIFICATION_VALUE
     * to it turns on notifications at the device.
     */
    public static final UUID clientConfigUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            AppLog.logInfo("onConnectionStateChange: "+status+"("+newState+")");
            // A successful connect starts discovery. Any failure status or disconnect goes to the
            // error path, and other states are ignored.
            if ((status == BluetoothGatt.GATT_SUCCESS) && (newState == BluetoothProfile.STATE_CONNECTED)) {
                gatt.discoverServices();
            } else if ((status != BluetoothGatt.GATT_SUCCESS) || (newState == BluetoothProfile.STATE_DISCONNECTED)) {
                onPacketError(false);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            AppLog.logInfo("onServicesDiscovered: "+status);
            if( status == BluetoothGatt.GATT_SUCCESS ) {
                // Notifications are enabled locally and then at the device through the descriptor.
                // The 5 s timeout covers the descriptor write, and the chain continues in
                // onDescriptorWrite.
                BluetoothGattService service = gatt.getService(serviceUuid);
                if (service != null) {
                    dataCharacteristic = service.getCharacteristic(dataCharUuid);
                    controlCharacteristic = service.getCharacteristic(controlCharUuid);
                    gatt.setCharacteristicNotification(controlCharacteristic, true);

                    BluetoothGattDescriptor descriptor = controlCharacteristic.getDescriptor(clientConfigUuid);
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                    scheduleTimeout(5000);
                    return;
                }
            }
            // Reached when discovery failed or the main service is absent.
            onPacketError(false);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            final byte[] data = characteristic.getValue();
            AppLog.logInfo("onCharacteristicRead: "+AppLog.toHex(data)+"("+data.length+")("+status+")");
            updateActivity();
            // Control reads go to pushData only on success. Version reads log bytes 9, 8, 1 and 0
            // in that order, and block reads log a little-endian 16-bit index, e.g. bytes 0x05,
            // 0x01 give 5 | 0x100 = 261.
            if( characteristic.getUuid().equals(controlCharacteristic.getUuid()) ) {
                if( status == BluetoothGatt.GATT_SUCCESS ) {
                    pushData(data);
                }
            } else if( characteristic.getUuid().equals(versionCharacteristic.getUuid()) ) {
                AppLog.logInfo("OTA version: "+data[9]+"."+data[8]+"."+data[1]+"."+data[0]);
            } else if( characteristic.getUuid().equals(blockCharacteristic.getUuid()) ) {
                int block = (data[0] & 0xff) | ((data[1] << 8) & 0xff00);
                AppLog.logInfo("OTA block: "+block);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            final byte[] data = characteristic.getValue();
            AppLog.logInfo("onCharacteristicWrite: "+status+"("+AppLog.toHex(data)+")("+data.length+")");
            updateActivity();
            // writeInFlight is cleared even on failure. On success, the written chunk length is
            // taken from the characteristic's value. For example, after 20 of 45 bytes are
            // written, 25 bytes shift to the front and pendingLength becomes 25.
            if( characteristic.getUuid().equals(dataCharacteristic.getUuid()) ) {
                synchronized( bufferLock ) {
                    writeInFlight = false;
                    if( status == BluetoothGatt.GATT_SUCCESS ) {
                        final int currentWriteCount = data.length;
                        if( currentWriteCount == pendingLength ) {
                            pendingLength -= currentWriteCount;
                        } else {
                            try {
                                System.arraycopy(pendingBuffer, currentWriteCount, pendingBuffer, 0, pendingLength - currentWriteCount);
                                pendingLength -= currentWriteCount;
                            } catch( Exception e ) {
                                System.exit(0);
                            }
                        }
                    }
                }
                // After a failed write the bytes stay queued, but nothing restarts sending here;
                // the next onNotify does.
                if( status == BluetoothGatt.GATT_SUCCESS ) {
                    continueWrite();
                }
            } else if( characteristic.getUuid().equals(versionCharacteristic.getUuid()) ) {
                // Logs only; block transfer begins when the device notifies which block it wants.
                AppLog.logInfo("OTA written identify");
            } else if( characteristic.getUuid().equals(blockCharacteristic.getUuid()) ) {
                int block = (data[0] & 0xff) | ((data[1] << 8) & 0xff00);
                AppLog.logInfo("OTA written block: "+block+"/"+(firmware.length / blockSize));
                // Sends the next block as soon as the previous one is written. The payload is a
                // 2-byte little-endian index followed by blockSize bytes of the image. Progress
                // example: 1024 bytes with blockSize 128 is 8 blocks, and after block 3 it is
                // (3+1)*100/8 = 50.
                blockIndex++;
                if( blockIndex < (firmware.length / blockSize) ) {
                    int offset = blockIndex * blockSize;
                    byte[] payload = new byte[blockSize + 2];
                    payload[0] = (byte)(blockIndex & 0xff);
                    payload[1] = (byte)((blockIndex >> 8) & 0xff);
                    System.arraycopy(firmware, offset, payload, 2, blockSize);
                    blockCharacteristic.setValue(payload);
                    blockCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    // Uses the connection's field rather than the callback parameter, which has
                    // the same name.
                    DfuGattConnection.this.gatt.writeCharacteristic(blockCharacteristic);
                    AppLog.logInfo("OTA writing block: "+blockIndex);
                    callback.broadcast("com.ixvivel.input.api.action.DFU_CHANGED", (blockIndex + 1) * 100 / (firmware.length / blockSize), null);
                } else {
                    AppLog.logInfo("OTA done");
                    callback.broadcast("com.ixvivel.input.api.action.DFU_CHANGED", (blockIndex + 1) * 100 / (firmware.length / blockSize), null);
                    dfuOngoing = false;
                }
            }
        }

        // Notifications are enabled one after another: control, then OTA version, then OTA block
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            AppLog.logInfo("onDescriptorWrite: "+status+"("+descriptor.getUuid().toString()+")");
            updateActivity();
            // Descriptor writes for any other UUID are ignored. Each step cancels its own timeout
            // before checking status.
            if( descriptor.getUuid().equals(clientConfigUuid) ) {
                if( descriptor.getCharacteristic().equals(controlCharacteristic) ) {
                    cancelDescriptorTimer();
                    if( status == BluetoothGatt.GATT_SUCCESS ) {
                        BluetoothGattService service = gatt.getService(otaServiceUuid);
                        if( service != null ) {
                            versionCharacteristic = service.getCharacteristic(versionCharUuid);
                            gatt.setCharacteristicNotification(versionCharacteristic, true);

                            BluetoothGattDescriptor descriptor1 = versionCharacteristic.getDescriptor(clientConfigUuid);
                            descriptor1.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            gatt.writeDescriptor(descriptor1);
                            scheduleTimeout(5000);
                            return;
                        } else {
                            // Without the OTA service, the link is treated as connected after the
                            // control step, and no OTA characteristics are resolved.
                            setConnState(BluetoothProfile.STATE_CONNECTED);
                            reconnecting = false;
                            return;
                        }
                    }
                    onPacketError(false);
                } else if( descriptor.getCharacteristic().equals(versionCharacteristic) ) {
                    cancelDescriptorTimer();
                    if( status == BluetoothGatt.GATT_SUCCESS ) {
                        BluetoothGattService service = gatt.getService(otaServiceUuid);
                        if( service != null ) {
                            blockCharacteristic = service.getCharacteristic(blockCharUuid);
                            gatt.setCharacteristicNotification(blockCharacteristic, true);

                            BluetoothGattDescriptor descriptor1 = blockCharacteristic.getDescriptor(clientConfigUuid);
                            descriptor1.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            gatt.writeDescriptor(descriptor1);
                            scheduleTimeout(5000);
                            return;
                        } else {
                            // Without the OTA service at this point, the link is treated as
                            // connected after the version step.
                            setConnState(BluetoothProfile.STATE_CONNECTED);
                            reconnecting = false;
                            return;
                        }
                    }
                    onPacketError(false);
                } else if( descriptor.getCharacteristic().equals(blockCharacteristic) ) {
                    cancelDescriptorTimer();
                    if( status == BluetoothGatt.GATT_SUCCESS ) {
                        // The final step of the chain is the only place that also clears
                        // connecting.
                        setConnState(BluetoothProfile.STATE_CONNECTED);
                        reconnecting = false;
                        connecting = false;
                    } else {
                        onPacketError(false);
                    }
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            final byte[] data = characteristic.getValue();
            AppLog.logInfo("onCharacteristicChanged: "+AppLog.toHex(data)+"("+data.length+")");
            updateActivity();
            // Control notifications feed pushData. Version and block notifications are decoded the
            // same way as in onCharacteristicRead.
            if( characteristic.getUuid().equals(controlCharacteristic.getUuid()) ) {
                pushData(data);
            } else if( characteristic.getUuid().equals(versionCharacteristic.getUuid()) ) {
                AppLog.logInfo("OTA version: "+data[9]+"."+data[8]+"."+data[1]+"."+data[0]);
            } else if( characteristic.getUuid().equals(blockCharacteristic.getUuid()) ) {
                int block = (data[0] & 0xff) | ((data[1] << 8) & 0xff00);
                AppLog.logInfo("OTA block: "+block);
                // The device requests the block it expects next
                if( dfuOngoing && block < (firmware.length / blockSize) ) {
                    // Overwriting blockIndex lets the write-completion chain continue from the
                    // block the device asked for. For example, block 3 with blockSize 128 starts
                    // at offset 384 and gives a 130-byte payload beginning 0x03, 0x00.
                    blockIndex = block;
                    int offset = blockIndex * blockSize;
                    byte[] payload = new byte[blockSize + 2];
                    payload[0] = (byte)(blockIndex & 0xff);
                    payload[1] = (byte)((blockIndex >> 8) & 0xff);
                    System.arraycopy(firmware, offset, payload, 2, blockSize);
                    blockCharacteristic.setValue(payload);
                    blockCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    DfuGattConnection.this.gatt.writeCharacteristic(blockCharacteristic);
                    AppLog.logInfo("OTA writing block: "+blockIndex);
                    callback.broadcast("com.ixvivel.input.api.action.DFU_CHANGED", (blockIndex + 1) * 100 / (firmware.length / blockSize), null);
                }
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, final int mtu, final int status) {
            super.onMtuChanged(gatt, mtu, status);
            AppLog.logInfo("onMtuChanged: "+status+"("+mtu+")");
            // Cleared whatever the status; queued writes resume on the next continueWrite call,
            // which this callback does not make.
            mtuRequested = false;
        }

        @Override
        public void onPhyRead(BluetoothGatt gatt, final int txPhy, final int rxPhy, final int status) {
            super.onPhyRead(gatt, txPhy, rxPhy, status);
            // Logs only.
            AppLog.logInfo("onPhyRead: "+status+"("+txPhy+"/"+rxPhy+")");
        }

        @Override
        public void onPhyUpdate(BluetoothGatt gatt, final int txPhy, final int rxPhy, final int status) {
            super.onPhyUpdate(gatt, txPhy, rxPhy, status);
            AppLog.logInfo("onPhyUpdate: "+status+"("+txPhy+"/"+rxPhy+")");
            // Clears the PHY hold, likewise without restarting writes.
            phyRequested = false;
        }
    };
}
