package app.platform;

import app.security.ChainCleaner;

import app.net.TransportProtocol;

import android.annotation.SuppressLint;
import android.net.http.X509TrustManagerExtensions;
import android.os.Build;
import android.security.NetworkSecurityPolicy;

import app.arrays.ArrayFilters;
import app.certs.BasicChainCleaner;
import app.sockets.DeferredSocketHandler;
import app.sockets.ExtensionsChainCleaner;
import app.sockets.FallbackProviderHandler;
import app.sockets.PlatformSocketHandler;
import app.sockets.ProviderSocketHandler;
import app.sockets.SecondaryProviderHandler;
import app.sockets.SocketHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

public final class AndroidSocketAdapter extends NetworkPlatform {
    public static final Companion Icon = new Companion();
    public static final boolean supported;
    public final ArrayList socketAdapters;

    public static final class Companion {
    }

    public AndroidSocketAdapter() {
        // Order matters: lookups below use the first handler that matches the socket, so the
        // platform handler, when present, wins.
        SocketHandler[] candidates = new SocketHandler[4];
        // Null off Android or below API 29; nonNullList drops it.
        candidates[0] = NetworkPlatform.Companion.isAndroid() && Build.VERSION.SDK_INT >= 29
                ? new PlatformSocketHandler() : null;
        candidates[1] = new DeferredSocketHandler(ProviderSocketHandler.factory);
        candidates[2] = new DeferredSocketHandler(SecondaryProviderHandler.factory);
        candidates[3] = new DeferredSocketHandler(FallbackProviderHandler.factory);
        // Keep only the non-null handlers that report support
        ArrayList nonNullAdapters = ArrayFilters.nonNullList(candidates);
        ArrayList supportedAdapters = new ArrayList<>();
        for (Object adapter : nonNullAdapters) {
            if (((SocketHandler) adapter).isSupported()) {
                supportedAdapters.add(adapter);
            }
        }
        // Support is checked only here; the handler list stays fixed for this instance.
        socketAdapters = supportedAdapters;
    }

    @Override
    public final ChainCleaner buildCertificateChainCleaner(X509TrustManager trustManager) {
        X509TrustManagerExtensions trustManagerExtensions = null;
        // The constructor throws IllegalArgumentException for trust managers it can't wrap; that
        // case falls back to the basic cleaner below.
        try {
            trustManagerExtensions = new X509TrustManagerExtensions(trustManager);
        } catch (IllegalArgumentException e) {
        }
        if (trustManagerExtensions != null) {
            return new ExtensionsChainCleaner(trustManager, trustManagerExtensions);
        }
        // Built from the trust manager's root index rather than platform chain verification.
        return new BasicChainCleaner(trustRootIndex(trustManager));
    }

    @Override
    @SuppressLint("NewApi")
    public final boolean isCleartextTrafficPermitted(String hostname) {
        // Follows the app's network security configuration for this host.
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(hostname);
    }

    @Override
    public final void configureTlsExtensions(SSLSocket sslSocket, String hostname, List<? extends TransportProtocol> protocols) {
        // If no handler matches, the socket is left without TLS extension setup.
        Iterator it = this.socketAdapters.iterator();
        Object next = null;
        while (it.hasNext()) {
            next = it.next();
            if (((SocketHandler) next).matchesSocket(sslSocket)) {
                break;
            }
            // Reset so that a loop ending without a match leaves next null.
            next = null;
        }
        SocketHandler adapter = (SocketHandler) next;
        if (adapter != null) {
            adapter.configureTlsExtensions(sslSocket, hostname, protocols);
        }
    }

    @Override
    public final String getSelectedProtocol(SSLSocket sslSocket) {
        Iterator it = this.socketAdapters.iterator();
        Object next = null;
        while (it.hasNext()) {
            next = it.next();
            if (((SocketHandler) next).matchesSocket(sslSocket)) {
                break;
            }
            next = null;
        }
        SocketHandler adapter = (SocketHandler) next;
        // Null when no handler matches the socket.
        return adapter != null ? adapter.getSelectedProtocol(sslSocket) : null;
    }

    static {
        // Same condition that gates the platform handler in the constructor.
        boolean available = NetworkPlatform.Companion.isAndroid() && Build.VERSION.SDK_INT >= 29;
        supported = available;
    }
}
