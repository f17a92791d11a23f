package net.welbedor;

import java.io.IOException;
import java.net.Socket;

/**
 * Interface for layered socket factories. These create a new socket
 * layered over an existing connection.
 */
@Deprecated
public interface LegacyLayeredSocketFactory extends LegacySocketFactory {

    /**
     * Returns a socket connected to the given host that is layered over the given socket.
     *
     * @param socket the socket to layer over
     * @param target the name of the target host.
     * @param port the port to connect to.
     * @param autoClose close underlying socket when this socket is closed
     *
     * @return Socket a new socket connected to the given host.
     *
     * @throws IOException if an I/O error occurs while creating the socket.
     */
    Socket createLayeredSocket(
            Socket socket,
            String target, int port,
            boolean autoClose) throws IOException;

}
