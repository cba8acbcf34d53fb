/*
 * Keeps one BLE GATT link to an input device: it connects, finds a data service, turns on
 * notifications in a fixed chain, queues outgoing bytes and sends them 20 at a time, and can
 * stream a firmware image block by block to an update service. Outgoing bytes enter writeBuffer
 * through onNotify and leave through continueWrite, one chunk per write; onCharacteristicWrite
 * trims the sent bytes and calls continueWrite again. Notifications from the notify characteristic
 * go to pushData. Failures and timeouts all lead to onPacketError, which either waits for a
 * reconnect or tears the link down. Timer tasks and GATT callbacks run apart from the caller, so
 * the queue, timer and activity time each have their own lock.
 */
package app.detect;

import match.DeviceMatcher;
import compat.PhyCompat;
import app.platform.AndroidCompat;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.util.DebugLog;
import config.PacketDecoder;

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

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public final class GattWriter extends MouseBleConnection {

    /**
     * Descriptor looked up on each notifying characteristic and written with
     * ENABLE_NOTIFICATION_VALUE during setup.
     */
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Null whenever the link is torn down; canWrite and continueWrite check it before any data
     * write.
     */
    public BluetoothGatt gatt = null;
    public BluetoothGattCharacteristic dataChar = null;
    public BluetoothGattCharacteristic notifyChar = null;
    public BluetoothGattCharacteristic versionChar = null;
    public BluetoothGattCharacteristic blockChar = null;

    /**
     * Outgoing queue of 1 MiB; only the first writeBufferLength bytes are live, and the chunk
     * being sent is always at offset 0.
     */
    public final byte[] writeBuffer = new byte[1024 * 1024];
    public int writeBufferLength = 0;
    /**
     * True from a successful writeCharacteristic on dataChar until its onCharacteristicWrite, so
     * only one data write is in flight.
     */
    public boolean writePending = false;
    /**
     * Guards writeBuffer, writeBufferLength and writePending between callers and the GATT
     * callback.
     */
    public final Object bufferLock = new Object();

    public UUID dfuServiceUuid;
    public UUID versionCharUuid;
    public UUID blockCharUuid;
    public UUID serviceUuid;
    public UUID dataCharUuid;
    public UUID notifyCharUuid;

    /**
     * Firmware image padded to a whole number of blockSize blocks, so firmware.length / blockSize
     * is the block count.
     */
    public byte[] firmware;
    /**
     * Next block to send; set from the device's block notification and advanced after each block
     * write.
     */
    public int blockIndex;
    public int blockSize;

    public Timer timeoutTimer = null;
    public Timer retryTimer = null;
    public final Object timerLock = new Object();

    public final Object activityLock = new Object();
    public long lastActivityTime = 0;      // used to throttle heartbeat

    public boolean reconnecting = false;
    public int connectTimeout = 5000;      // retry timeout
    public boolean autoReconnect = false;

    /**
     * Set while an MTU request (and, on Android O and later, a PHY update) is outstanding;
     * continueWrite sends nothing until onMtuChanged and onPhyUpdate clear them.
     */
    public boolean mtuPending = false;
    public boolean phyPending = false;
    /**
     * Set once the image is loaded and the first 16 bytes are sent; block writes in
     * onCharacteristicChanged happen only while it is true.
     */
    public boolean dfuOngoing = false;

    public GattWriter(final int deviceId, final ActionBroadcaster callback) {
        super(deviceId, callback);
    }

    @Override
    public final void onStateChanged(final int mtu) {
        DebugLog.log("request mtu: " + mtu);
        if (gatt != null) {
            // Set before the request so continueWrite holds data until onMtuChanged reports back.
            mtuPending = true;
            gatt.requestMtu(mtu);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // phyPending is cleared only by onPhyUpdate, so data stays held until that
                // callback arrives.
                phyPending = true;
                PhyCompat.requestPhyUpdate(gatt);
                gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
            }
        }
    }

    @Override
    public final void onNotify(final byte[] data) {
        // Queues bytes for the data characteristic and then tries to send; data is silently
        // dropped while canWrite is false.
        DebugLog.log("write: " + app.vision.DebugLog.toHex(data) + "(" + data.length +  ")(" + writeBufferLength + ")");
        synchronized (bufferLock) {
            if (canWrite()) {
                // If the bytes would overflow the 1 MiB queue, nothing is appended and
                // onPacketError(false) runs instead, which clears the queue.
                if (writeBufferLength + data.length <= writeBuffer.length) {
                    try {
                        System.arraycopy(data, 0, writeBuffer, writeBufferLength, data.length);
                        writeBufferLength += data.length;
                    }
                    catch (final Exception ex) {
                        System.exit(0);
                    }
                }
                else {
                    onPacketError(false);
                }
            }
        }
        DebugLog.log("write: done(" + writeBufferLength + ")");
        // Called outside bufferLock; continueWrite takes the lock itself and sends only if no
        // write is pending.
        continueWrite();
    }

    @Override
    public final void onAction(final int blockSize, final String path) {
        // Loads a firmware file, pads it to whole blocks, and sends its first 16 bytes to
        // versionChar; the blocks themselves follow only when the device notifies a block index on
        // blockChar.
        DebugLog.log("start dfu: " + path);

        // A second start while one is running is refused and the current image is kept.
        if (dfuOngoing) {
            DebugLog.log("dfu is already ongoing");
            return;
        }

        InputStream is = null;
        try {
            final File file = new File(path);
            // Sized to the file; with a 1000-byte file and blockSize 256 the padding below gives
            // (1000 + 255) / 256 * 256 = 1024 bytes, four blocks.
            firmware = new byte[(int) file.length()];
            is = new FileInputStream(file);
            is.read(firmware);
            // the last block goes whole, zero-filled past the image's end
            firmware = Arrays.copyOf(firmware, (firmware.length + blockSize - 1) / blockSize * blockSize);

            // Set before the first write so a block notification arriving right after is acted on.
            dfuOngoing = true;
            this.blockSize = blockSize;

            final byte[] data = new byte[16];
            System.arraycopy(firmware, 0, data, 0, 16);
            // Assumes versionChar was found during setup; it is only set when the update service
            // exists.
            versionChar.setValue(data);
            versionChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            gatt.writeCharacteristic(versionChar);

            // Progress 0 marks the start; later broadcasts carry percentages from the block
            // callbacks.
            callback.broadcast("com.ixvivel.input.api.action.DFU_CHANGED", 0L, null);
        }
        catch (final IOException ex) {
            // ignore
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                }
                catch (final IOException ex) {
                    // ignore
                }
            }
        }
    }

    @Override
    public final void onDeviceChanged() {
        // Forced teardown: always takes the disconnect branch of onPacketError, never the
        // reconnect wait.
        onPacketError(true);
    }

    @Override
    public final void onDeviceDetails(final String deviceAddr, final String serviceUuid, final String dataCharUuid, final String notifyCharUuid, final String dfuServiceUuid, final String versionCharUuid, final String blockCharUuid, final int connectTimeout, final boolean autoReconnect) {
        // Saves the service and characteristic UUIDs used by the GATT callbacks, then either
        // reports the existing link or opens a new one.
        DebugLog.log("connect gatt: " + deviceAddr + "/" + dfuServiceUuid + "/" + versionCharUuid + "/" + blockCharUuid);

        this.serviceUuid = UUID.fromString(serviceUuid);
        this.dataCharUuid = UUID.fromString(dataCharUuid);
        this.notifyCharUuid = UUID.fromString(notifyCharUuid);
        // The three update-service UUIDs are optional; null leaves that UUID field null.
        this.dfuServiceUuid = dfuServiceUuid == null ? null : UUID.fromString(dfuServiceUuid);
        this.versionCharUuid = versionCharUuid == null ? null : UUID.fromString(versionCharUuid);
        this.blockCharUuid = blockCharUuid == null ? null : UUID.fromString(blockCharUuid);

        this.connectTimeout = connectTimeout;
        this.autoReconnect = autoReconnect;

        // Already linked to the same address: only a state broadcast is sent and the GATT link is
        // reused.
        if (isConnected() && deviceAddr.equals(getAddress())) {
            callback.broadcast("com.ixvivel.input.api.action.DEV_STATE_CHANGED", deviceId, null);
        }
        else {
            // Any old link is closed first so its gatt and queue do not leak into the new one.
            onPacketError(true);

            final BluetoothDevice device;
            // device, deviceInfo and resetState are changed under this object's lock; a local copy
            // is then used outside it.
            synchronized (this) {
                this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAddr);
                this.deviceInfo = "";
                resetState();
                device = this.device;
            }

            if (getName() == null) {
                System.exit(0);
            } else {
                // State 1 while connecting; onDescriptorWrite later moves it to 2 once
                // notifications are on.
                setConnState(1);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    gatt = AndroidCompat.openGatt(device, InputClient.getInstance().context, gattCallback);
                else
                    gatt = device.connectGatt(InputClient.getInstance().context, true, gattCallback);
            }
        }

        if (!callback.getTopApps().isEmpty())
            callback.broadcast("com.ixvivel.input.api.action.TOP_APP_CHANGED", 0L, null);

        // Clears the inherited connect time after each call, whichever branch ran.
        connectTime = -1L;
    }

    @Override
    public final void onClose() {
        // Sends a heartbeat only when connected and more than 5000 ms have passed since the last
        // GATT activity; at 6000 ms idle one goes out and the time is reset.
        if (isConnected()) {
            boolean update = false;
            synchronized (activityLock) {
                if (SystemClock.uptimeMillis() - lastActivityTime > 5000L) {
                    update = true;
                }
            }

            if (update) {
                // The heartbeat goes through the normal queue, so it waits behind any queued data.
                onNotify(PacketDecoder.getHeartbeat());
                updateActivity();
            }
        }
    }

    @Override
    public final void onPacketError(final boolean force) {
        // Soft path: link still up, not forced, the callback allows reconnecting and the device
        // matches. Otherwise the link is fully torn down.
        if (isConnected() && !force && callback.shouldReconnect() && DeviceMatcher.matches(getName(), getAddress())) {
            // Only the first error starts the wait; repeat errors during it change nothing.
            if (!reconnecting) {
                reconnecting = true;
                // If setup does not finish within connectTimeout ms, the timer forces a full
                // teardown.
                scheduleTimeout(this.connectTimeout);
                // With autoReconnect the visible state is left as it is; without it, state 3 is
                // shown.
                if (!autoReconnect) setConnState(3);

                // Queued data and any firmware transfer are dropped, but gatt and dataChar stay
                // for the existing link.
                rxLength = 0;
                writeBufferLength = 0;
                writePending = false;
                dfuOngoing = false;
            }
        }
        else {
            setConnState(0);
            // disconnect then close; gatt is set to null so canWrite and continueWrite stop at
            // once.
            if (gatt != null) gatt.disconnect();
            if (gatt != null) {
                gatt.close();
                gatt = null;
            }
            // Only dataChar is cleared; the other characteristics are replaced during the next
            // setup.
            dataChar = null;

            rxLength = 0;
            writeBufferLength = 0;
            writePending = false;
            reconnecting = false;
            dfuOngoing = false;
        }
    }

    public final void scheduleTimeout(final int timeout) {
        // Only one timeout exists at a time; a new call cancels the last.
        cancelTimeout();
        synchronized (timerLock) {
            timeoutTimer = new Timer();
            timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    DebugLog.log("writeDescriptor/re-connect timeout");
                    cancelTimeout();
                    // Forced, so a timeout always ends in full teardown even during a reconnect
                    // wait.
                    onPacketError(true);
                }
            }, timeout);
        }
    }

    public final void cancelTimeout() {
        synchronized (timerLock) {
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer = null;
            }
        }
    }

    public final void updateActivity() {
        synchronized (activityLock) {
            lastActivityTime = SystemClock.uptimeMillis();
        }
    }

    /**
     * Sends at most one 20-byte chunk from the front of the queue; with 45 bytes queued it sends
     * 20, then 20, then 5, each after the last write's callback.
     */
    public final void continueWrite() {
        synchronized (bufferLock) {
            // Each gate must hold: writable characteristic, no write in flight, no reconnect wait,
            // connected, and no MTU or PHY request outstanding.
            if (canWrite() && !writePending && !reconnecting && isConnected() && !mtuPending && !phyPending && writeBufferLength > 0) {
                final int packetLength = Math.min(writeBufferLength, 20);
                final ByteBuffer packet = ByteBuffer.allocate(packetLength);
                packet.put(writeBuffer, 0, packetLength);

                dataChar.setValue(packet.array());
                // Uses write-without-response when the characteristic offers it, else a normal
                // write.
                if ((dataChar.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) {
                    dataChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                }
                else {
                    dataChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                }

                // The chunk stays queued; the task scheduled 100 ms later takes the retry, and any
                // earlier retry timer is cancelled first.
                if (!gatt.writeCharacteristic(dataChar)) {
                    DebugLog.log("continueWrite: writeCharacteristic return false");
                    if (retryTimer != null) {
                        retryTimer.cancel();
                        retryTimer = null;
                    }
                    retryTimer = new Timer();
                    retryTimer.schedule(new WriteRetryTask(this), 100);
                }
                else {
                    // Cleared in onCharacteristicWrite, which then trims the queue and calls
                    // continueWrite again.
                    writePending = true;
                }
            }
        }
    }

    public final boolean canWrite() {
        // True only with an open link and a dataChar that accepts write or write-without-response.
        return gatt != null &&
                dataChar != null &&
                ((dataChar.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0 ||
                        (dataChar.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0);
    }

    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            DebugLog.log("onServicesDiscovered: " + status);
            boolean changed = true;

            if (status == BluetoothGatt.GATT_SUCCESS) {
                final BluetoothGattService service = gatt.getService(serviceUuid);
                if (service != null) {
                    dataChar = service.getCharacteristic(dataCharUuid);
                    notifyChar = service.getCharacteristic(notifyCharUuid);
                    gatt.setCharacteristicNotification(notifyChar, true);

                    final BluetoothGattDescriptor descriptor = notifyChar.getDescriptor(CLIENT_CONFIG_UUID);
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                    // The descriptor write must finish within 5000 ms or the link is torn down.
                    scheduleTimeout(5000);
                    changed = false;
                }
            }

            if (changed) {
                onPacketError(false);
            }
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            // Notify values that are read go to pushData only on success; version and block values
            // are only logged.
            final byte[] value = characteristic.getValue();
            DebugLog.log("onCharacteristicRead: "
                    + app.vision.DebugLog.toHex(value) + "(" + value.length + ")"
                    + "(" + status + ")");
            updateActivity();

            // The equals checks run in order; versionChar and blockChar are only looked at when
            // the UUID is not notifyChar's.
            if (characteristic.getUuid().equals(notifyChar.getUuid())) {
                if (status == BluetoothGatt.GATT_SUCCESS)
                    pushData(value);
            }
            else if (characteristic.getUuid().equals(versionChar.getUuid()))
                DebugLog.log("OTA version: " + value[9] + "." + value[8] + "." + value[1] + "." + value[0]);
            else if (characteristic.getUuid().equals(blockChar.getUuid())) {
                // Block index is little-endian in the first two bytes; bytes 0x2C, 0x01 give
                // 0x012C = 300.
                final int block = (value[0] & 0xFF) | ((value[1] << 8) & 0xFF00);
                DebugLog.log("OTA block: " + block);
            }
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            // Notify-characteristic data always goes to pushData; a block-characteristic
            // notification is the device asking for that block.
            final byte[] value = characteristic.getValue();
            DebugLog.log("onCharacteristicChanged: "
                    + app.vision.DebugLog.toHex(value) + "(" + value.length + ")");
            updateActivity();

            if (characteristic.getUuid().equals(notifyChar.getUuid()))
                pushData(value);
            else if (characteristic.getUuid().equals(versionChar.getUuid()))
                DebugLog.log("OTA version: " + value[9] + "." + value[8] + "." + value[1] + "." + value[0]);
            else if (characteristic.getUuid().equals(blockChar.getUuid())) {
                final int block = (value[0] & 0xFF) | ((value[1] << 8) & 0xFF00);
                DebugLog.log("OTA block: " + block);

                // Only blocks inside the image are sent; with four blocks, indices 0 to 3 are
                // valid.
                if (dfuOngoing && block < firmware.length / blockSize) {
                    blockIndex = block;

                    // Packet layout: two-byte little-endian block index, then blockSize image
                    // bytes.
                    final byte[] data = new byte[blockSize + 2];
                    data[0] = (byte)(blockIndex & 0xFF);
                    data[1] = (byte)((blockIndex >> 8) & 0xFF);
                    System.arraycopy(firmware, blockIndex * blockSize, data, 2, blockSize);
                    blockChar.setValue(data);
                    blockChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    GattWriter.this.gatt.writeCharacteristic(blockChar);
                    // With four blocks, sending index 1 reports 100 * 2 / 4 = 50 percent.
                    final int percent = 100 * (blockIndex + 1) / (firmware.length / blockSize);
                    DebugLog.log("OTA writing block: " + blockIndex + ", percent: " + percent + "%");
                    callback.broadcast("com.ixvivel.input.api.action.DFU_CHANGED", percent, null);
                }
            }
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            // Enables notifications one characteristic at a time, each step started by the last
            // one's write result: notifyChar, then versionChar, then blockChar; the link counts as
            // ready when the chain ends.
            DebugLog.log("onDescriptorWrite: " + status + "(" + descriptor.getUuid().toString() + ")");
            updateActivity();

            if (descriptor.getUuid().equals(CLIENT_CONFIG_UUID)) {
                if (descriptor.getCharacteristic().equals(notifyChar)) {
                    // Stops the 5000 ms timeout set when this descriptor was written.
                    cancelTimeout();
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        // With no update service, setup ends here: state 2 and the reconnect wait
                        // is over.
                        BluetoothGattService service = gatt.getService(dfuServiceUuid);
                        if (service != null) {
                            versionChar = service.getCharacteristic(versionCharUuid);
                            gatt.setCharacteristicNotification(versionChar, true);

                            final BluetoothGattDescriptor descriptorInner = versionChar.getDescriptor(CLIENT_CONFIG_UUID);
                            descriptorInner.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            gatt.writeDescriptor(descriptorInner);
                            // A new timeout covers the next descriptor write in the chain.
                            scheduleTimeout(5000);
                        }
                        else {
                            setConnState(2);
                            reconnecting = false;
                        }
                    }
                    else {
                        onPacketError(false);
                    }
                }
                else if (descriptor.getCharacteristic().equals(versionChar)) {
                    cancelTimeout();
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        BluetoothGattService service = gatt.getService(dfuServiceUuid);
                        if (service != null) {
                            blockChar = service.getCharacteristic(blockCharUuid);
                            gatt.setCharacteristicNotification(blockChar, true);

                            final BluetoothGattDescriptor descriptorInner = blockChar.getDescriptor(CLIENT_CONFIG_UUID);
                            descriptorInner.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            gatt.writeDescriptor(descriptorInner);
                            scheduleTimeout(5000);
                        }
                        else {
                            setConnState(2);
                            reconnecting = false;
                        }
                    }
                    else {
                        onPacketError(false);
                    }
                }
                else if (descriptor.getCharacteristic().equals(blockChar)) {
                    cancelTimeout();
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        // Last step of the chain: the link is ready and the reconnect wait ends.
                        setConnState(2);
                        reconnecting = false;
                    }
                    else {
                        onPacketError(false);
                    }
                }
            }
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            // A data-write result trims the queue; a block-write result sends the next firmware
            // block.
            final byte[] value = characteristic.getValue();
            DebugLog.log("onCharacteristicWrite: "
                    + status
                    + "(" + app.vision.DebugLog.toHex(value) + ")"
                    + "(" + value.length + ")");
            updateActivity();

            if (characteristic.getUuid().equals(dataChar.getUuid())) {
                synchronized (bufferLock) {
                    // Cleared on any result, but the next chunk is sent only on success; after a
                    // failure the bytes stay queued until something calls continueWrite again.
                    writePending = false;
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        final int packetLength = value.length;
                        // The written chunk is the queue's front; if it was all of it, the length
                        // drops to zero, else the rest moves down. With 45 queued and 20 sent, 25
                        // bytes move to offset 0.
                        if (packetLength == writeBufferLength) {
                            writeBufferLength -= packetLength;
                        }
                        else {
                            try {
                                System.arraycopy(writeBuffer, packetLength, writeBuffer, 0, writeBufferLength - packetLength);
                                writeBufferLength -= packetLength;
                            }
                            catch (final Exception ex) {
                                System.exit(0);
                            }
                        }
                    }
                }

                if (status == BluetoothGatt.GATT_SUCCESS) continueWrite();
            }
            else if (characteristic.getUuid().equals(versionChar.getUuid()))
                DebugLog.log("OTA written identify");
            else if (characteristic.getUuid().equals(blockChar.getUuid())) {
                final int block = (value[0] & 0xFF) | ((value[1] << 8) & 0xFF00);
                DebugLog.log("OTA written block: " + block + "/" + (firmware.length / blockSize));

                // The next block goes after each block write's callback, so blocks stream one at a
                // time without waiting for a request.
                blockIndex++;
                if (blockIndex < firmware.length / blockSize) {
                    final byte[] data = new byte[blockSize + 2];
                    data[0] = (byte)(blockIndex & 0xFF);
                    data[1] = (byte)((blockIndex >> 8) & 0xFF);
                    System.arraycopy(firmware, blockIndex * blockSize, data, 2, blockSize);
                    blockChar.setValue(data);
                    blockChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    GattWriter.this.gatt.writeCharacteristic(blockChar);
                    final int percent = 100 * (blockIndex + 1) / (firmware.length / blockSize);
                    DebugLog.log("OTA writing block: " + blockIndex + " percent: " + percent + "%");
                    callback.broadcast("com.ixvivel.input.api.action.DFU_CHANGED", percent, null);
                }
                else {
                    final int percent = 100 * (blockIndex + 1) / (firmware.length / blockSize);
                    DebugLog.log("OTA done " + percent + "%");
                    callback.broadcast("com.ixvivel.input.api.action.DFU_CHANGED", percent, null);
                    dfuOngoing = false;
                }
            }

        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            DebugLog.log("onConnectionStateChange: " + status + "(" + newState + ")");
            boolean changed = true;

            // Success plus connected starts service discovery; success plus disconnected, or any
            // failed status, reaches onPacketError(false); other states are ignored.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    changed = false;
                    gatt.discoverServices();
                }
                else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // ignore
                }
                else {
                    changed = false;
                }
            }

            if (changed) {
                onPacketError(false);
            }
        }

        @Override
        public void onMtuChanged(final BluetoothGatt gatt, final int mtu, final int status) {
            super.onMtuChanged(gatt, mtu, status);
            DebugLog.log("onMtuChanged: " + status + "(" + mtu + ")");
            // Clears the MTU hold whatever the status, so queued data may flow; continueWrite is
            // not called here.
            mtuPending = false;
        }

        @Override
        public void onPhyUpdate(final BluetoothGatt gatt, final int txPhy, final int rxPhy, final int status) {
            super.onPhyUpdate(gatt, txPhy, rxPhy, status);
            DebugLog.log("onPhyUpdate: " + status + "(" + txPhy + "/" + rxPhy + ")");
            // Clears the PHY hold; like the MTU case, sending resumes on the next continueWrite
            // call.
            phyPending = false;
        }

        @Override
        public void onPhyRead(final BluetoothGatt gatt, final int txPhy, final int rxPhy, final int status) {
            super.onPhyRead(gatt, txPhy, rxPhy, status);
            // Only logged; it does not touch the PHY hold.
            DebugLog.log("onPhyRead: " + status + "(" + txPhy + "/" + rxPhy + ")");
        }
    };
}
