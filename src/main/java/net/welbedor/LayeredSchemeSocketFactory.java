package net.welbedor;

import org.apache.http.params.HttpParams;

import java.io.IOException;
import java.net.Socket;

/**
 * Interface for layered version of {@link SchemeSocketFactory}.
 * These are used for setting up a socket over an existing connection.
 */
@Deprecated
public interface LayeredSchemeSocketFactory extends SchemeSocketFactory {

    /**
     * Returns a socket connected to the given host that is layered over an
     * existing socket.
     *
     * @param socket the existing socket
     * @param target the name of the target host.
     * @param port the port to connect to.
     * @param context the context for connection.
     * @return Socket a new socket connected to the target host.
     *
     * @throws IOException if an I/O error occurs while creating the socket.
     */
    Socket createLayeredSocket(
            Socket socket,
            String target,
            int port,
            HttpParams context) throws IOException;

}
