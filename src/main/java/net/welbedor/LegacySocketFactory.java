package net.welbedor;

import org.apache.http.params.HttpParams;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Interface responsible for creating sockets, optionally binding, and then
 * connecting them to a given destination.
 */
@Deprecated
public interface LegacySocketFactory {

    /**
     * Creates new, unconnected socket.
     *
     * @return unconnected socket
     */
    Socket createSocket() throws IOException;

    /**
     * Connects the socket to the target host with the given remoteHost/port
     * and localAddress/port if provided for binding.
     *
     * @param socket the socket to connect
     * @param host the name of the target host
     * @param port the port to connect to
     * @param localAddress the local address to bind the socket to, or
     *                     <code>null</code> for any
     * @param localPort the port on the local machine
     * @param context the context
     *
     * @return  Socket connected to the target host. The socket may or may NOT be the
     *          <code>socket</code> instance passed into this method.
     *
     * @throws IOException if an I/O error occurs while creating the socket.
     */
    Socket connectSocket(
            Socket socket,
            String host, int port,
            InetAddress localAddress, int localPort,
            HttpParams context) throws IOException;

    /**
     * Checks whether a socket connection is secure.
     *
     * @param sock      the connected socket
     *
     * @return  <code>true</code> if the connection is secure
     */
    boolean isSecure(Socket sock);

}
