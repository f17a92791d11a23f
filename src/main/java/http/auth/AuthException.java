/*
 * A checked exception that extends ProtocolException, so callers can catch it together with other
 * HTTP protocol errors.
 */
package http.auth;

/**
 * Signals Authentication or Authorization error.
 */
public class AuthException extends org.apache.http.ProtocolException {

    public AuthException() {
        super();
    }
    
    public AuthException(final String message)
    {
        super(message);
    }
    
    public AuthException(final String message, final Throwable cause)
    {
        super(message, cause);
    }
}
