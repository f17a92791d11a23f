/*
 * Lets a factory of the older LegacyLayeredSchemeSocketFactory form serve as a
 * LayeredSchemeSocketFactory; Scheme's main constructor wraps such factories in it. isSecure,
 * connectSocket and createSocket pass straight through with the same arguments, and only
 * createLayeredSocket has to translate its parameters.
 */
package net.welbedor;

import org.apache.http.params.HttpParams;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Wrapper class that adapts a {@link LegacyLayeredSchemeSocketFactory}
 * to a {@link LayeredSchemeSocketFactory}.
 */
@Deprecated
class LegacyLayeredSchemeSocketFactoryAdapter implements LayeredSchemeSocketFactory {

    private final LegacyLayeredSchemeSocketFactory delegate;

    LegacyLayeredSchemeSocketFactoryAdapter(final LegacyLayeredSchemeSocketFactory delegate) {
        super();
        this.delegate = delegate;
    }

    @Override
    public boolean isSecure(final Socket socket) {
        return this.delegate.isSecure(socket);
    }

    @Override
    public Socket connectSocket(
            final Socket socket,
            final InetSocketAddress remoteAddress,
            final InetSocketAddress localAddress,
            final HttpParams context) throws IOException {
        return this.delegate.connectSocket(socket, remoteAddress, localAddress, context);
    }

    @Override
    public Socket createSocket(final HttpParams context) throws IOException {
        return this.delegate.createSocket(context);
    }

    @Override
    public Socket createLayeredSocket(
            final Socket socket,
            final String target,
            final int port,
            final HttpParams context) throws IOException {
        // The HttpParams context has no slot in the legacy call and is dropped; autoClose is
        // always true, so closing the new socket also closes the one beneath it.
        return delegate.createLayeredSocket(socket, target, port, true);
    }

}
