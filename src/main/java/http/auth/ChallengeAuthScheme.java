package http.auth;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import s7.q_2;

import t7.o_2;

import v8.u_2;

/**
 * Base for authentication schemes whose challenge is a list of
 * name-value parameters.
 */
public abstract class ChallengeAuthScheme extends AuthScheme {

    private final Map < String, String > challengeParams; // challenge parameters, keyed by lower-case name
    private final Charset charset; // default charset for credentials
    
    public ChallengeAuthScheme(final Charset charset) {        
        this.challengeParams = new HashMap < String, String >();
        // A null charset falls back to a fixed default instead of being stored.
        this.charset = charset != null ? charset : s7.c_2.b;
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
    protected void processChallenge(final z8.d_2 buffer, final int pos, final int len)
        throws o_2 {
        
        final s7.f_2 elements [] = 
                v8.f_2.b.b(buffer, new u_2(pos, buffer.o()));

        // An empty element list is rejected before the old parameters are cleared, so a failed
        // parse keeps the previous challenge.
        if (elements.length == 0) {
            throw new o_2("Authentication challenge is empty");
        }
        
        this.challengeParams.clear();
        for (s7.f_2 element : elements) {
            // Names are lower-cased with a fixed locale, so lookups ignore case and the device
            // locale. A repeated name keeps its last value.
            this.challengeParams.put(element.getName().toLowerCase(Locale.ENGLISH), element.getValue());
        }
        
    }
    
    String getCredentialCharset(final q_2 request) {
        // A charset set on the request takes precedence over the scheme's default.
        String charset = (String) request.getParams().j("http.auth.credential-charset");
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
        // A null name gives null, the same as an absent parameter.
        if (name == null) {
            return null;
        }
        return this.challengeParams.get(name.toLowerCase(Locale.ENGLISH));
    }
    
    protected Map < String, String > getParameters()
    {
        // Returns the live map, not a copy; changes to it affect later lookups.
        return this.challengeParams;
    }
}
