/*
 * Abstract base that turns an authentication challenge header into a case-insensitive parameter
 * map for subclasses. parseChallenge runs the standard header value parser from pos and replaces
 * the map's contents with the resulting name-value pairs. getRealm, getParameter and getParameters
 * read that map afterward. The constructor fixes a fallback charset, ASCII when null is passed.
 * getCredentialCharset uses it only when the request lacks the http.auth.credential-charset
 * parameter.
 */
package http.auth;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Consts;
import org.apache.http.HeaderElement;
import org.apache.http.HttpRequest;
import org.apache.http.impl.auth.AuthSchemeBase;

import org.apache.http.auth.MalformedChallengeException;

import org.apache.http.message.BasicHeaderValueParser;
import org.apache.http.message.ParserCursor;
import org.apache.http.util.CharArrayBuffer;

/**
 * Base for authentication schemes whose challenge is a list of
 * name-value parameters.
 */
public abstract class ChallengeAuthScheme extends AuthSchemeBase {

    private final Map < String, String > challengeParams; // challenge parameters, keyed by lower-case name
    private final Charset charset; // default charset for credentials
    
    public ChallengeAuthScheme(final Charset charset) {        
        this.challengeParams = new HashMap < String, String >();
        this.charset = charset != null ? charset : Consts.ASCII;
    }
    
    /**
     * Obtains the realm value.
     * 
     * @return The realm name if the challenge included it, <code>null</code> otherwise.
     */
    @Override
    public String getRealm() {
        return getParameter("realm");
    }
    
    /**
     * Parses a challenge String into a sequence of name value pair
     */
    @Override
    protected void parseChallenge(final CharArrayBuffer buffer, final int pos, final int len)
        throws MalformedChallengeException {
        
        final HeaderElement elements [] = 
                BasicHeaderValueParser.INSTANCE.parseElements(buffer, new ParserCursor(pos, buffer.length()));

        if (elements.length == 0) {
            throw new MalformedChallengeException("Authentication challenge is empty");
        }
        
        // The map is cleared only after the empty check, so a rejected challenge leaves the
        // earlier parameters in place. When a name repeats, its last value wins.
        this.challengeParams.clear();
        for (HeaderElement element : elements) {
            // A name given without "=" is stored with a null value.
            this.challengeParams.put(element.getName().toLowerCase(Locale.ENGLISH), element.getValue());
        }
        
    }
    
    String getCredentialCharset(final HttpRequest request) {
        String charset = (String) request.getParams().getParameter("http.auth.credential-charset");
        if (charset == null) {
            charset = getCharset().name();
        }
        return charset;
    }
    
    public Charset getCharset() {
        return this.charset;
    }
    
    public String getParameter(final String name)
    {
        if (name == null) {
            return null;
        }
        // Keys are stored lower-case, so getParameter("Realm") finds a realm parameter.
        return this.challengeParams.get(name.toLowerCase(Locale.ENGLISH));
    }
    
    protected Map < String, String > getParameters()
    {
        // Returns the live map rather than a copy, so any change made through it affects later
        // lookups.
        return this.challengeParams;
    }
}
