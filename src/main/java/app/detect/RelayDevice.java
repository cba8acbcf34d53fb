package app.detect;

import com.ixvivel.game.util.DebugLog;
import com.ixvivel.game.util.Device;

import relayutil.RelayUtils;

public final class RelayDevice extends MouseBleConnection {

    public String relayName;
    public ConnectThread connectThread;

    public RelayDevice(int deviceId, ActionBroadcaster callback) {
        super(deviceId, callback);

        relayName = null;
        connectThread = null;
    }

    @Override
    final public void onDeviceDetails(String devName, String userName, String hostname, String ifName,
            String ifAddr, String channel, String deviceModel, int ledMode, boolean debugConf) {
        DebugLog.log("connect relay device: " + devName);

        if (isConnected() && devName.equals(relayName)) {
            callback.broadcast("com.ixvivel.input.api.action.DEV_STATE_CHANGED", deviceId, null);
        }
        else {
            relayName = devName;
            setConnState(1);

            ConnectThread thread = connectThread;
            if (thread != null) {
                // waits until no other code holds the thread's lock
                synchronized (thread) {
                }
                connectThread = null;
            }

            connectThread = new ConnectThread();
            connectThread.start();
        }

        if (!callback.getTopApps().isEmpty()) {
            callback.broadcast("com.ixvivel.input.api.action.TOP_APP_CHANGED", 0L, null);
        }
    }

    @Override
    final public void onDeviceChanged() {
        setConnState(0);
        ConnectThread thread = connectThread;
        if (thread != null) {
            // waits until no other code holds the thread's lock
            synchronized (thread) {
            }
            connectThread = null;
        }
    }

    @Override
    final public void onNotify(byte[] targetInfo) {
        Device.sendRawBytes(targetInfo);
    }

    @Override
    final public String getAddress() {
        return relayName;
    }

    @Override
    final public String getName() {
        if (RelayUtils.isRelayName(relayName)) {
            return relayName.substring(6);
        }
        else {
            return null;
        }
    }

    public final class ConnectThread extends Thread {

        @Override
        final public void run() {
            setName("ConnectThread");
            ConnectThread thread = connectThread;
            if (thread != null) {
                // waits until no other code holds the thread's lock
                synchronized (thread) {
                }
                connectThread = null;
            }
            setConnState(2);
        }
    }
}
