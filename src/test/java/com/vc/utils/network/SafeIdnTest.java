/*
 * Checks SafeIdn.toASCII on server names: an ASCII name stays unchanged, a non-ASCII one becomes
 * its xn-- form, and a name with an empty label yields an empty string.
 */
package com.vc.utils.network;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SafeIdnTest {

    @Test
    public void serverNamesBecomeAscii() {
        assertEquals("video.example.com", SafeIdn.toASCII("video.example.com"));
        assertEquals("xn--e1afmkfd.xn--p1ai", SafeIdn.toASCII("пример.рф"));
        assertEquals("", SafeIdn.toASCII("bad..name"));
    }
}
