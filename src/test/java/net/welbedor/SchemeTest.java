/*
 * Checks Scheme against socket factories made as dynamic proxies that record each call. Whether a
 * scheme is layered follows the factory's type; legacy factories are wrapped, and the recorded
 * calls show what the wrapper passes on. Also checks default ports, rejection of bad ports and
 * null names, and that equality and hashing follow name, port and layering.
 */
package net.welbedor;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SchemeTest {

    private final List<String> calls = new ArrayList<>();
    private final Socket socket = new Socket();

    /** A factory of the given interface that records each call and answers true or the socket. */
    @SuppressWarnings("unchecked")
    private <T> T factory(Class<T> type) {
        // equals and hashCode are answered by identity and never recorded; every other call is
        // recorded, then answered with TRUE for boolean methods and with the shared socket
        // otherwise.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
            if (m.getName().equals("equals")) return p == a[0];
            if (m.getName().equals("hashCode")) return System.identityHashCode(p);
            // The first argument is dropped from the record, so createLayeredSocket(socket, "h",
            // 443, true) appears as createLayeredSocket[h, 443, true]; a call with no arguments,
            // or only one, appears with [].
            calls.add(m.getName() + (a == null ? "[]" : Arrays.asList(a).subList(1, a.length)));
            return m.getReturnType() == boolean.class ? Boolean.TRUE : socket;
        });
    }

    @Test
    public void layeringFollowsFactoryAndLegacyFactoriesAreWrapped() throws Exception {
        SchemeSocketFactory plain = factory(SchemeSocketFactory.class);
        Scheme s = new Scheme("http", 80, plain);
        assertFalse(s.isLayered());
        assertSame(plain, s.getSocketFactory());
        LayeredSchemeSocketFactory layered = factory(LayeredSchemeSocketFactory.class);
        s = new Scheme("https", 443, layered);
        assertTrue(s.isLayered());
        assertSame(layered, s.getSocketFactory());

        s = new Scheme("https", 443, factory(LegacyLayeredSchemeSocketFactory.class));
        assertTrue(s.isLayered());
        // The wrapper hands host and port to the legacy layered factory with true as its last
        // argument, as the record below shows.
        assertSame(socket, ((LayeredSchemeSocketFactory) s.getSocketFactory())
                .createLayeredSocket(socket, "h", 443, null));
        assertEquals("[createLayeredSocket[h, 443, true]]", calls.toString());

        calls.clear();
        LegacySocketFactory legacy = factory(LegacySocketFactory.class);
        s = new Scheme("http", legacy, 80);
        assertFalse(s.isLayered());
        // A plain legacy factory is wrapped rather than stored as given.
        assertNotSame(legacy, s.getSocketFactory());
        assertSame(socket, s.getSocketFactory().createSocket(null));
        assertTrue(s.getSocketFactory().isSecure(socket));
        // Each wrapper call reaches the legacy factory exactly once, in the order made.
        assertEquals("[createSocket[], isSecure[]]", calls.toString());

        calls.clear();
        s = new Scheme("https", factory(LegacyLayeredSocketFactory.class), 443);
        assertTrue(s.isLayered());
        ((LayeredSchemeSocketFactory) s.getSocketFactory()).createLayeredSocket(socket, "h", 8443, null);
        // The port given, here 8443, reaches the legacy factory unchanged.
        assertEquals("[createLayeredSocket[h, 8443, true]]", calls.toString());
    }

    @Test
    public void portsResolveToDefaultAndBadArgumentsAreRejected() {
        Scheme s = new Scheme("https", 443, factory(SchemeSocketFactory.class));
        // Zero and negative ports resolve to the scheme's default, here 443; a positive port is
        // kept.
        assertEquals(443, s.resolvePort(0));
        assertEquals(443, s.resolvePort(-1));
        assertEquals(8443, s.resolvePort(8443));
        // 0, -1 and 65536 fall outside 1 to 65535 and are rejected by both constructors.
        for (int port : new int[] {0, -1, 65536}) {
            assertRejected(() -> new Scheme("http", port, factory(SchemeSocketFactory.class)));
            assertRejected(() -> new Scheme("http", factory(LegacySocketFactory.class), port));
        }
        assertRejected(() -> new Scheme(null, 80, factory(SchemeSocketFactory.class)));
        assertRejected(() -> new Scheme(null, factory(LegacySocketFactory.class), 80));
    }

    private static void assertRejected(Runnable r) {
        try {
            r.run();
            fail("accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void equalityAndHashFollowNamePortAndLayering() {
        // The name is kept in lower case, so schemes named HTTP and http are equal.
        Scheme http = new Scheme("HTTP", 80, factory(SchemeSocketFactory.class));
        Scheme same = new Scheme("http", 80, factory(SchemeSocketFactory.class));
        assertEquals("http", http.getName());
        assertEquals(http, same);
        assertEquals(http.hashCode(), same.hashCode());
        assertNotEquals(http, new Scheme("http", 81, factory(SchemeSocketFactory.class)));
        assertNotEquals(http, new Scheme("https", 80, factory(SchemeSocketFactory.class)));
        Scheme layered = new Scheme("http", 80, factory(LayeredSchemeSocketFactory.class));
        // Same name and port but a layered factory make the schemes unequal, with a different
        // hash.
        assertNotEquals(http, layered);
        assertNotEquals(http.hashCode(), layered.hashCode());
        assertEquals("http:80", http.toString());
    }
}
