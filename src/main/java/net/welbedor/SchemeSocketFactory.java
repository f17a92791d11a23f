package net.welbedor;

import org.apache.http.params.HttpParams;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Socket factory that can be used to establish communications over an arbitrary network scheme.
 */
@Deprecated
public interface SchemeSocketFactory {

    /**
     * Creates new, unconnected socket.
     *
     * @param  context the context for the request execution
     *
     * @return unconnected socket
     */
    Socket createSocket(HttpParams context) throws IOException;

    /**
     * Connects the socket to the target host with the given remoteAddress/port
     * and local address/port if provided.
     *
     * @param sock the socket to connect
     * @param remoteAddress the remote address/port to connect to.
     * @param localAddress the local address/port to bind the socket to, or
     *                     <code>null</code> for any
     * @param context the context
     *
     * @return  Socket connected to the target host
     *
     * @throws IOException if an I/O error occurs while creating the socket.
     */
    Socket connectSocket(
            Socket sock,
            InetSocketAddress remoteAddress,
            InetSocketAddress localAddress,
            HttpParams context) throws IOException;

    /**
     * Checks if the given socket is secure.
     */
    boolean isSecure(Socket socket);

}
