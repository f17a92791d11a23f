/*
 * Adds layering to LegacySocketFactoryAdapter, which already forwards create, connect, isSecure,
 * equals and hashCode; Scheme's legacy constructor picks it for a LegacyLayeredSocketFactory.
 */
package net.welbedor;

import org.apache.http.params.HttpParams;

import java.io.IOException;
import java.net.Socket;

/**
 * Wrapper class that adapts a {@link LegacyLayeredSocketFactory}
 * to a {@link LayeredSchemeSocketFactory}.
 */
@Deprecated
class LegacyLayeredSocketFactoryAdapter extends LegacySocketFactoryAdapter implements LayeredSchemeSocketFactory {

    /**
     * Same object as the superclass delegate, kept under its layered type so no cast is needed.
     */
    private final LegacyLayeredSocketFactory layeredDelegate;

    LegacyLayeredSocketFactoryAdapter(final LegacyLayeredSocketFactory delegate) {
        super(delegate);
        this.layeredDelegate = delegate;
    }

    @Override
    public Socket createLayeredSocket(
            final Socket socket,
            final String target,
            final int port,
            final HttpParams context) throws IOException {
        return this.layeredDelegate.createLayeredSocket(socket, target, port, true);
    }

}
