/*
 * Tests the auth helpers: ChallengeAuthScheme parsing a WWW-Authenticate challenge into parameters
 * looked up without regard to case and choosing a credential charset, DigestStream finishing its
 * digest only on close and refusing writes afterwards, and AuthException keeping message and
 * cause. DigestLike fills the abstract members with fixed answers so only the base class behaviour
 * is under test.
 */
package http.auth;

import static org.junit.Assert.*;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.ProtocolException;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.MalformedChallengeException;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpRequest;
import org.junit.Test;

public class AuthTest {

    /** A scheme as a library caller writes one on top of ChallengeAuthScheme. */
    static class DigestLike extends ChallengeAuthScheme {
        DigestLike(java.nio.charset.Charset charset) { super(charset); }
        @Override public String getSchemeName() { return "digest"; }
        @Override public boolean isConnectionBased() { return false; }
        @Override public boolean isComplete() { return false; }
        @Override public Header authenticate(Credentials c, HttpRequest r) { return null; }
    }

    @Test
    public void challengeParsesIntoParametersAndCharsetComesFromRequestElseScheme() throws Exception {
        DigestLike scheme = new DigestLike(StandardCharsets.UTF_8);
        scheme.processChallenge(new BasicHeader("WWW-Authenticate", "Digest realm=\"r\", Nonce=\"n\""));
        assertEquals("r", scheme.getRealm());
        // Parameter names match whatever their case; a null name gives null instead of an
        // exception.
        assertEquals("n", scheme.getParameter("NONCE"));
        assertEquals("n", scheme.getParameter("nonce"));
        assertNull(scheme.getParameter(null));

        try {
            // A challenge with no parameters is rejected, and the realm from the earlier challenge
            // is kept.
            scheme.processChallenge(new BasicHeader("WWW-Authenticate", "Digest"));
            fail("empty challenge accepted");
        } catch (MalformedChallengeException expected) {
        }
        assertEquals("r", scheme.getRealm());

        HttpRequest request = new BasicHttpRequest("GET", "/");
        // With no request parameter the scheme's own charset is used; a scheme built with null
        // falls back to US-ASCII.
        assertEquals("UTF-8", scheme.getCredentialCharset(request));
        assertEquals("US-ASCII", new DigestLike(null).getCredentialCharset(request));
        // A charset set on the request's parameters takes precedence over the scheme's.
        request.getParams().setParameter("http.auth.credential-charset", "ISO-8859-1");
        assertEquals("ISO-8859-1", scheme.getCredentialCharset(request));
    }

    @Test
    public void digestStreamDigestsWrittenBytesOnCloseAndRefusesLaterWrites() throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        // This byte goes into the digest before the stream gets it, yet the expected value covers
        // only "abc", so it must not appear in the result.
        md5.update((byte) 'x');
        DigestStream stream = new DigestStream(md5);
        stream.write('a');
        // Offset 1 and length 2 of "xbcx" write "bc", making "abc" with the earlier 'a'.
        stream.write("xbcx".getBytes(StandardCharsets.US_ASCII), 1, 2);
        // No digest exists until the stream is closed.
        assertNull(stream.getDigest());
        stream.close();
        byte[] expected = MessageDigest.getInstance("MD5").digest("abc".getBytes(StandardCharsets.US_ASCII));
        assertArrayEquals(expected, stream.getDigest());
        // A second close keeps the digest already computed.
        stream.close();
        assertArrayEquals(expected, stream.getDigest());
        try {
            stream.write('d');
            fail("write after close accepted");
        } catch (IOException expectedError) {
        }
        try {
            stream.write(new byte[1], 0, 1);
            fail("write after close accepted");
        } catch (IOException expectedError) {
        }
    }

    @Test
    public void authExceptionKeepsMessageAndCause() {
        Throwable cause = new IllegalStateException();
        AuthException e = new AuthException("denied", cause);
        assertTrue(e instanceof ProtocolException);
        assertEquals("denied", e.getMessage());
        assertSame(cause, e.getCause());
        assertEquals("denied", new AuthException("denied").getMessage());
    }
}
