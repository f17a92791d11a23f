package net.welbedor;

import java.util.Locale;

import org.apache.http.util.Args;
import org.apache.http.util.LangUtils;

/**
 * A scheme for transport protocols.
 */
@Deprecated
public final class Scheme {

    /**
     * The name of this scheme, in lowercase.
     * Uppercase is converted to lowercase when
     * a {@link Scheme} is created.
     */
    private final String name;

    /** The socket factory for this scheme. */
    private final SchemeSocketFactory socketFactory;

    /** The default port for this scheme. */
    private final int port;

    /** Indicates whether this scheme allows for layered connections. */
    private final boolean layered;

    /**
     * A string representation, for {@link #toString toString}.
     * Initialized lazily.
     */
    private String cachedString;


    /**
     * Creates a new scheme.
     * Whether the created scheme allows for layered connections
     * depends on the class of <code>socketFactory</code>.
     *
     * @param name      the scheme name, for example "http".
     *                  The name will be converted to lowercase.
     * @param port      the default port for this scheme
     * @param socketFactory     the factory for creating sockets for this scheme
     */
    public Scheme(final String name, final int port,
                  final SchemeSocketFactory socketFactory) {
        Args.notNull(name, "Scheme name");
        // Valid ports are 1 through 65535 (0xffff). 0 and negative values are rejected here
        // because resolvePort treats them as "use the default port".
        Args.check((port > 0) && (port <= 0xffff), "Port is invalid");
        Args.notNull(socketFactory, "Socket factory");
        // Locale.ENGLISH keeps the lowercasing independent of the device locale, so "HTTP" always
        // becomes "http", even under locales with different case rules for "I".
        this.name = name.toLowerCase(Locale.ENGLISH);
        this.port = port;
        // A factory that already implements LayeredSchemeSocketFactory is kept as is. Only legacy
        // layered factories get wrapped, so a layered scheme's getSocketFactory always returns a
        // LayeredSchemeSocketFactory.
        if (socketFactory instanceof LayeredSchemeSocketFactory) {
            this.layered = true;
            this.socketFactory = socketFactory;
        } else if (socketFactory instanceof LegacyLayeredSchemeSocketFactory) {
            this.layered = true;
            // The adapter always passes autoClose=true to the legacy factory.
            this.socketFactory = new LegacyLayeredSchemeSocketFactoryAdapter(
                    (LegacyLayeredSchemeSocketFactory) socketFactory);
        } else {
            // Any other factory is stored unwrapped, and the scheme reports it cannot layer
            // connections.
            this.layered = false;
            this.socketFactory = socketFactory;
        }
    }


    /**
     * Obtains the default port.
     *
     * @return  the default port for this scheme
     */
    public final int getPort() {
        return this.port;
    }


    /**
     * Obtains the scheme name.
     *
     * @return  the name of this scheme, in lowercase
     */
    public final String getName() {
        return this.name;
    }


    /**
     * Obtains the socket factory.
     * If this scheme is {@link #isLayered layered}, the factory implements
     * {@link LayeredSchemeSocketFactory}.
     *
     * @return  the socket factory for this scheme
     */
    public final SchemeSocketFactory getSocketFactory() {
        return this.socketFactory;
    }


    /**
     * Indicates whether this scheme allows for layered connections.
     *
     * @return  <code>true</code> if layered connections are possible,
     *          <code>false</code> otherwise
     */
    public final boolean isLayered() {
        return this.layered;
    }


    /**
     * Resolves the correct port for this scheme.
     * Returns the given port if it is positive, the default port otherwise.
     *
     * @param port      the port to be resolved,
     *                  0 or a negative number to get the default port
     *
     * @return  the given port or the defaultPort
     */
    public final int resolvePort(final int port) {
        // Example: on a scheme with default port 443, resolvePort(0) and resolvePort(-1) return
        // 443, while resolvePort(8443) returns 8443.
        return port <= 0 ? this.port : port;
    }


    /**
     * Indicates whether this scheme is equal to another.
     * Schemes are equal if they have the same name, port, and layered flag.
     *
     * @param obj       the object to compare with
     *
     * @return  <code>true</code> if the argument is the same scheme,
     *          <code>false</code>
     */
    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj instanceof Scheme) {
            final Scheme s = (Scheme) obj;
            // The socket factory is not compared. Two schemes with the same name, port and
            // layering are equal even if their factories differ.
            return this.name.equals(s.name) && this.port == s.port
                && this.layered == s.layered;
        }

        return false;
    }


    /**
     * Obtains a hash code for this scheme.
     *
     * @return  the hash code for this scheme
     */
    @Override
    public int hashCode() {
        // Hashes exactly the three fields compared in equals, so equal schemes get equal hash
        // codes.
        int h = 17;
        h = LangUtils.hashCode(h, this.port);
        h = LangUtils.hashCode(h, this.name);
        h = LangUtils.hashCode(h, this.layered);
        return h;
    }


    /**
     * Obtains a text representation of this scheme.
     *
     * @return  a string of the form name:port
     */
    @Override
    public final String toString() {
        // The string is built on first use. Concurrent first calls may each build it, but all
        // fields are final, so every result is the same, e.g. "http:80".
        if (this.cachedString == null) {
            final StringBuilder buf = new StringBuilder();
            buf.append(this.name);
            buf.append(':');
            buf.append(Integer.toString(this.port));
            this.cachedString = buf.toString();
        }
        return this.cachedString;
    }


    /**
     * Creates a new scheme.
     * Whether the created scheme allows for layered connections
     * depends on the class of <code>factory</code>.
     *
     * @param name      the scheme name, for example "http".
     *                  The name will be converted to lowercase.
     * @param factory   the factory for creating sockets for this scheme
     * @param port      the default port for this scheme
     */
    @Deprecated
    public Scheme(final String name,
                  final LegacySocketFactory factory, final int port) {
        Args.notNull(name, "Scheme name");
        Args.notNull(factory, "Socket factory");
        Args.check((port > 0) && (port <= 0xffff), "Port is invalid");
        this.name = name.toLowerCase(Locale.ENGLISH);
        // This constructor wraps every factory, layered or not, so getSocketFactory never returns
        // the caller's own object.
        if (factory instanceof LegacyLayeredSocketFactory) {
            this.socketFactory = new LegacyLayeredSocketFactoryAdapter((LegacyLayeredSocketFactory) factory);
            this.layered = true;
        } else {
            this.socketFactory = new LegacySocketFactoryAdapter(factory);
            this.layered = false;
        }
        this.port = port;
    }

}
