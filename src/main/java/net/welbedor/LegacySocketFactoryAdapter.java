/*
 * Turns calls on the SchemeSocketFactory interface into the older LegacySocketFactory calls, which
 * take host and port as separate values and no HttpParams for socket creation; Scheme's legacy
 * constructor wraps non-layered factories in it. Equality and hashing follow the wrapped factory.
 */
package net.welbedor;

import org.apache.http.params.HttpParams;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Wrapper class that adapts a {@link LegacySocketFactory}
 * to a {@link SchemeSocketFactory}.
 */
@Deprecated
class LegacySocketFactoryAdapter implements SchemeSocketFactory {

    private final LegacySocketFactory delegate;

    LegacySocketFactoryAdapter(final LegacySocketFactory delegate) {
        super();
        this.delegate = delegate;
    }

    @Override
    public boolean isSecure(final Socket socket) {
        return this.delegate.isSecure(socket);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        // Two adapters are equal when their delegates are; any other object is compared with the
        // delegate directly, so an adapter equals the bare factory it wraps.
        if (obj instanceof LegacySocketFactoryAdapter) {
            return this.delegate.equals(((LegacySocketFactoryAdapter) obj).delegate);
        }
        return this.delegate.equals(obj);
    }

    @Override
    public Socket connectSocket(
            final Socket socket,
            final InetSocketAddress remoteAddress,
            final InetSocketAddress localAddress,
            final HttpParams context) throws IOException {
        // getHostName can trigger a reverse DNS lookup when remoteAddress was built from a bare
        // IP.
        final String host = remoteAddress.getHostName();
        final int port = remoteAddress.getPort();
        final InetAddress localHost;
        final int localPort;
        // A null localAddress becomes a null host and port 0, which the legacy interface takes as
        // binding to any local address.
        if (localAddress != null) {
            localHost = localAddress.getAddress();
            localPort = localAddress.getPort();
        } else {
            localHost = null;
            localPort = 0;
        }
        return this.delegate.connectSocket(socket, host, port, localHost, localPort, context);
    }

    @Override
    public Socket createSocket(final HttpParams context) throws IOException {
        // The legacy createSocket takes no context, so the HttpParams go unused.
        return this.delegate.createSocket();
    }

    @Override
    public int hashCode() {
        // Taken from the delegate so equal adapters, and an adapter and its own delegate, hash
        // alike.
        return this.delegate.hashCode();
    }

}
