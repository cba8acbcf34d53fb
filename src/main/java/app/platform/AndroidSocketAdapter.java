/*
 * Supplies OkHttp's platform hooks on Android by choosing, at construction, the TLS socket
 * adapters that report support: the Android 10 adapter on API 29 and above, then deferred
 * Play-provider, Conscrypt and BouncyCastle adapters. TLS extension setup and ALPN protocol lookup
 * each go to the first kept adapter whose matchesSocket accepts the socket, in that candidate
 * order. Certificate chain cleaning prefers the platform's X509TrustManagerExtensions and falls
 * back to a trust-root index.
 */
package app.platform;

import okhttp3.internal.tls.CertificateChainCleaner;

import okhttp3.Protocol;

import android.annotation.SuppressLint;
import android.net.http.X509TrustManagerExtensions;
import android.os.Build;
import android.security.NetworkSecurityPolicy;

import kotlin.collections.CollectionsKt;
import okhttp3.internal.tls.BasicCertificateChainCleaner;
import okhttp3.internal.platform.Platform;
import okhttp3.internal.platform.android.DeferredSocketAdapter;
import okhttp3.internal.platform.android.AndroidCertificateChainCleaner;
import okhttp3.internal.platform.android.BouncyCastleSocketAdapter;
import okhttp3.internal.platform.android.Android10SocketAdapter;
import okhttp3.internal.platform.android.ConscryptSocketAdapter;
import okhttp3.internal.platform.android.SocketAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

public final class AndroidSocketAdapter extends Platform {
    public static final Companion Companion = new Companion();
    public static final boolean supported;
    /**
     * Adapters that passed isSupported, in candidate order; set once in the constructor and
     * scanned on every TLS call.
     */
    public final ArrayList socketAdapters;

    public static final class Companion {
    }

    public AndroidSocketAdapter() {
        SocketAdapter[] candidates = new SocketAdapter[4];
        // A null slot is dropped by listOfNotNull below, leaving three candidates on older
        // releases.
        candidates[0] = Platform.Companion.isAndroid() && Build.VERSION.SDK_INT >= 29
                ? new Android10SocketAdapter() : null;
        candidates[1] = new DeferredSocketAdapter(okhttp3.internal.platform.android.AndroidSocketAdapter.Companion.getPlayProviderFactory());
        candidates[2] = new DeferredSocketAdapter(ConscryptSocketAdapter.Companion.getFactory());
        candidates[3] = new DeferredSocketAdapter(BouncyCastleSocketAdapter.Companion.getFactory());
        // Keep only the non-null handlers that report support
        List nonNullAdapters = CollectionsKt.listOfNotNull(candidates);
        // Filtering keeps candidate order, which the lookups below rely on for priority.
        ArrayList supportedAdapters = new ArrayList<>();
        for (Object adapter : nonNullAdapters) {
            if (((SocketAdapter) adapter).isSupported()) {
                supportedAdapters.add(adapter);
            }
        }
        socketAdapters = supportedAdapters;
    }

    @Override
    public final CertificateChainCleaner buildCertificateChainCleaner(X509TrustManager trustManager) {
        X509TrustManagerExtensions trustManagerExtensions = null;
        try {
            // The constructor throws IllegalArgumentException for trust managers it cannot wrap;
            // that case is swallowed and handled by the fallback below.
            trustManagerExtensions = new X509TrustManagerExtensions(trustManager);
        } catch (IllegalArgumentException e) {
        }
        if (trustManagerExtensions != null) {
            return new AndroidCertificateChainCleaner(trustManager, trustManagerExtensions);
        }
        // The fallback cleaner works from the trust manager's root certificates.
        return new BasicCertificateChainCleaner(buildTrustRootIndex(trustManager));
    }

    @Override
    @SuppressLint("NewApi")
    public final boolean isCleartextTrafficPermitted(String hostname) {
        // The answer comes from the process-wide network security policy for this host.
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(hostname);
    }

    @Override
    public final void configureTlsExtensions(SSLSocket sslSocket, String hostname, List<Protocol> protocols) {
        Iterator it = this.socketAdapters.iterator();
        Object next = null;
        while (it.hasNext()) {
            next = it.next();
            if (((SocketAdapter) next).matchesSocket(sslSocket)) {
                break;
            }
            // Clearing next on a miss leaves it null after the loop unless a break found a match,
            // including when the list is empty.
            next = null;
        }
        SocketAdapter adapter = (SocketAdapter) next;
        // With no matching adapter the socket is left unconfigured rather than raising an error.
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
            if (((SocketAdapter) next).matchesSocket(sslSocket)) {
                break;
            }
            next = null;
        }
        SocketAdapter adapter = (SocketAdapter) next;
        // Null when no adapter recognises the socket.
        return adapter != null ? adapter.getSelectedProtocol(sslSocket) : null;
    }

    static {
        // The same API 29 test as the first candidate, computed once at class load.
        supported = Platform.Companion.isAndroid() && Build.VERSION.SDK_INT >= 29;
    }
}
