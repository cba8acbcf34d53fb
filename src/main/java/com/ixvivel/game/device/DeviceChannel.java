package com.ixvivel.game.device;

import android.bluetooth.BluetoothDevice;

import com.ixvivel.game.util.DebugLog;

public class DeviceChannel {

    public final int connectionId;
    public BluetoothDevice device;
    public final byte[] buffer;
    public int bufferLength;
    public final InputClient dispatcher;
    /** time at which state 2 was entered, -1 when not in that state */
    public long startTimeMillis;

    public DeviceChannel(final int connId) {
        this.device = null;// see getAddress()/getName()
        this.connectionId = connId;
        /* 1 megabyte */
        this.buffer = new byte[1048576];
        this.bufferLength = 0;
        this.startTimeMillis = -1;
        this.dispatcher = InputClient.getInstance();
    }

    public boolean isWritable() {
        return false;
    }

    public void onDeviceInfo(final String deviceModel, final String deviceRev,
            final String manufacturerName, final String serial, final String hardwareRev,
            final String firmwareRev, final String softwareRev) {
    }

    public void onConnected() {
    }

    public void onDisconnected() {
    }

    public void onPacketError(final boolean fragment) {
    }

    public void onMessage(final int length, final String data) {
    }

    public void onRawData(final byte[] data) {
    }

    public void onStatus(final int percent) {
    }

    /**
     * Drops the first length bytes, so length must not exceed bufferLength. Removing everything
     * only resets the count and skips the copy.
     */
    public final void discardBytes(final int length) {
        if (length == this.bufferLength) {
            this.bufferLength -= length;
        } else {
            /* shift the remaining bytes to the front of the buffer */
            try {
                System.arraycopy(this.buffer, length, this.buffer, 0, (this.bufferLength - length));
                this.bufferLength -= length;
            } catch (Exception ex) {
                System.exit(0);
            }
        }
    }

    /**
     * Returns one complete packet from the front of the buffer and removes it, or null when none
     * is complete yet. Fewer than two buffered bytes always yield null.
     */
    public final byte[] extractPacket() {
        final int bufferLength = this.bufferLength;
        if (bufferLength >= 2) {
            final byte[] buffer = this.buffer;
            final int packetType = (buffer[0] & 0x0F);
            if (packetType < 15) {
                /* does a full packet fit? */
                int packetLength;
                // The length counts from offset 0, so it includes the header bytes. Type 4 is
                // always 5 bytes. Other types carry 12 bits: the high nibble of byte 0, then byte 1.
                if (packetType == 4) {
                    packetLength = 5;
                } else {
                    packetLength = (buffer[0] << 4 & 0xF00) | (buffer[1] & 0xFF);
                }
                // On this error the buffered bytes are dropped, so the packets after them are read.
                if (packetLength < 2) {
                    /* a packet cannot be empty */
                    onPacketError(false);
                    this.bufferLength = 0;
                    return null;
                }
                if (bufferLength >= packetLength) {
                    final byte[] packet = new byte[packetLength];
                    try {
                        System.arraycopy(buffer, 0, packet, 0, packetLength);
                    } catch (Exception exception) {
                        System.exit(0);
                    }
                    discardBytes(packetLength);
                    return packet;
                }
            } else if (buffer[0] == -1) {
                // Removes the leading 0xFF and every 0xFF right after it, then reads on after them.
                int i = 1;
                /* skip 0xFF filler bytes */
                while (i < bufferLength && buffer[i] == -1) {
                    ++i;
                }
                discardBytes(i);
                return extractPacket();
            } else {
                /* invalid packet type */
                onPacketError(false);
                this.bufferLength = 0;
            }
        }
        return null;
    }

    public final void setState(final int currentState) {
        final String name = getAddress();
        dispatcher.setDeviceState(connectionId, name, currentState);
        // Repeated calls with state 2 keep the first start time, and any other state clears it.
        if (2 == currentState) {
            if (this.startTimeMillis < 0) {
                /* store the time when state 2 was first set */
                this.startTimeMillis = System.currentTimeMillis();
            }
        } else {// reset
            this.startTimeMillis = -1;
        }
    }

    public final void onBytesReceived(final byte[] buffer) {
        // An oversized chunk is dropped whole, and the bytes already buffered stay as they were.
        if (buffer.length > this.buffer.length - this.bufferLength) {
            /* incoming data does not fit into the remaining buffer space */
            onPacketError(true);
            return;
        }
        try {
            System.arraycopy(buffer, 0, this.buffer, this.bufferLength, buffer.length);
            this.bufferLength += buffer.length;
        } catch (Exception ex) {
            System.exit(0);
        }
        // Drains every complete packet. A null result ends the pass,
        // and the rest waits for the next chunk.
        while (true) {
            final byte[] packet = extractPacket();
            /* does a complete packet fit? */
            if (packet != null) {
                // A failing dispatch is logged so that the packets after it are still delivered.
                try {
                    dispatcher.writeRelayCmd(connectionId, getAddress(), packet);
                } catch (final Exception e) {
                    DebugLog.error("push cmd data exception: ", e);
                }
            } else {
                break;
            }
        }
    }

    public final String getName() {
        // Returns null both when no device is set and when the device call throws.
        synchronized (this) {/* sync read */
            if (this.device != null) {
                try {
                    return this.device.getName();
                } catch (final Exception ex) {
                    DebugLog.error("bt device error", ex);
                    return null;
                }
            } else {
                return null;
            }
        }
    }

    public final String getAddress() {
        synchronized (this) {/* sync read */
            if (this.device != null) {
                try {
                    return this.device.getAddress();
                } catch (Exception ex) {
                    DebugLog.error("bt device error", ex);
                    return null;
                }
            } else {
                return null;
            }
        }
    }
}
