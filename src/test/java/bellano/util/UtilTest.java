/*
 * Tests the bellano.util helpers: locale-aware message lookup and formatting, the static applet
 * registry, cookie storage and parsing, a stopwatch, string splitting, and URL building, encoding
 * and download. A last test checks how the running VM's security setup is detected. The tests are
 * independent, but AppletRegistry keeps static state, so the registry test removes what it adds.
 * The URL test writes its files in a JUnit temporary directory.
 */
package bellano.util;

import static org.junit.jupiter.api.Assertions.*;

import java.applet.Applet;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Locale;
import java.util.MissingResourceException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UtilTest {

    @Test
    void looksUpAndFormatsMessagesPerLocale() {
        Messages messages = new Messages("bellano.util.TestMessages", Locale.ENGLISH);
        // The pattern's {0} and {1} are filled from the varargs in order.
        assertEquals("Please give Jane, a sheep", messages.format("greeting", "Jane", "sheep"));
        // getString returns the raw pattern with its placeholders.
        assertEquals("Please give {0}, a {1}", messages.getString("greeting"));
        // setLocale changes the bundle used for later lookups on the same instance.
        messages.setLocale(Locale.GERMAN);
        assertEquals("Bitte gib Jane ein Schaf", messages.format("greeting", new Object[]{ "Jane", "Schaf" }));
        // A null argument is rejected rather than formatted.
        assertThrows(IllegalArgumentException.class, () -> messages.format("greeting", (String)null));
        assertThrows(MissingResourceException.class, () -> messages.getString("none"));
        // A bundle that does not exist fails at construction, not at the first lookup.
        assertThrows(MissingResourceException.class, () -> new Messages("bellano.util.None"));
    }

    @Test
    void registersAppletsByUniqueName() throws Exception {
        // Applet's constructor refuses a headless VM, so the instance is made without it
        Field field = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        field.setAccessible(true);
        Applet applet = (Applet)((sun.misc.Unsafe)field.get(null)).allocateInstance(Applet.class);

        assertTrue(AppletRegistry.register("one", applet));
        // A second registration under a taken name is refused, and so is an empty name.
        assertFalse(AppletRegistry.register("one", applet));
        assertFalse(AppletRegistry.register("", applet));
        assertSame(applet, AppletRegistry.getApplet("one"));
        // Called only to show that listing does not throw.
        AppletRegistry.listApplets();
        assertTrue(AppletRegistry.unregister("one"));
        // A second unregister of the same name reports false.
        assertFalse(AppletRegistry.unregister("one"));
        assertNull(AppletRegistry.getApplet("one"));
    }

    @Test
    void keepsCookiesAndParsesPairs() {
        Cookies cookies = new Cookies();
        cookies.put("a", "1");
        cookies.add("a", "2");
        // Pairs split on ';' with or without a following space. A pair with an empty value or a
        // second '=' gives no cookie, as the null checks below show.
        cookies.parse("k=v; k2=v2;bad=; =x; c=1=2");
        assertEquals("2", cookies.get("a"));
        assertEquals("v", cookies.get("k"));
        assertEquals("v2", cookies.get("k2"));
        assertNull(cookies.get("bad"));
        assertNull(cookies.get("c"));
        cookies.remove("k");
        assertNull(cookies.get("k"));
        // A null value is rejected.
        assertThrows(IllegalArgumentException.class, () -> cookies.put("x", null));
    }

    @Test
    void measuresTimeSinceStartOrRestart() throws Exception {
        Stopwatch watch = new Stopwatch();
        watch.start();
        // Sleeping at least 50 ms means the reading in milliseconds must be at least 50.
        Thread.sleep(50);
        long first = watch.elapsed();
        assertTrue(first >= 50, "elapsed " + first);
        watch.restart();
        // restart resets the start, so the next reading is shorter than the first.
        assertTrue(watch.elapsed() < first);
    }

    @Test
    void splitsKeepingInnerEmptyPieces() {
        // A leading separator gives a leading empty piece and adjacent separators an inner one,
        // but the trailing separator adds none; empty input gives an empty array.
        assertArrayEquals(new String[]{ "", "a", "", "b" }, StringUtil.split(",a,,b,", ','));
        assertArrayEquals(new String[0], StringUtil.split("", ','));
    }

    @Test
    void buildsFtpUrlWithCredentialsInUserInfo() throws Exception {
        // '@' and ':' inside user and password are percent-encoded with lower-case hex, so the
        // user info holds one real ':' and the host follows the one real '@'.
        URL url = UrlUtil.buildFtpUrl("files.example.org", 21, "/pub/x.txt", "a@b", "p:w");
        assertEquals("a%40b:p%3aw", url.getUserInfo());
        assertEquals("files.example.org", url.getHost());
        assertEquals(21, url.getPort());
        assertEquals("/pub/x.txt", url.getFile());
        // A control character and a symbol above 0xFF: two hex digits for each UTF-8 byte
        url = UrlUtil.buildFtpUrl("files.example.org", 21, "/pub/x.txt", "u", "p\t\u20ac");
        assertEquals("u:p%09%e2%82%ac", url.getUserInfo());
        // Decoding as UTF-8 restores the original user and password.
        assertEquals("u:p\t\u20ac", java.net.URLDecoder.decode(url.getUserInfo(), "UTF-8"));
    }

    @Test
    void encodesDecodesAndNamesUrls(@TempDir File dir) throws Exception {
        // encode turns '/' into %2f as well as spaces, while encodeSpaces leaves '/' alone.
        assertEquals("Sky%20High%2fThings", UrlUtil.encode("Sky High/Things"));
        assertEquals("a%20b/c", UrlUtil.encodeSpaces("a b/c"));
        assertEquals("Sky High/Things", UrlUtil.decode(UrlUtil.encodeComponent("Sky High/Things")));
        // A '%' not followed by two hex digits is dropped together with those characters.
        assertEquals("ab", UrlUtil.decode("a%zzb"));
        assertEquals("INSTALL.TXT", UrlUtil.baseName("http://host.example/dir1/INSTALL.TXT"));
        // Backslashes count as path separators, so only the last name is returned.
        assertEquals("a.txt", UrlUtil.fileNameFromUrl(new URL("file:/C:\\dir\\a.txt")));
        assertTrue(UrlUtil.isMalformed("nothing here"));
        assertFalse(UrlUtil.isMalformed("http://host.example/"));

        File source = new File(dir, "source file.txt");
        Files.write(source.toPath(), "content".getBytes("US-ASCII"));
        URL url = UrlUtil.toUrl(source);
        // The space in the file name comes back decoded.
        assertEquals("source file.txt", UrlUtil.fileNameFromUrl(url));
        File copy = new File(dir, "copy.txt");
        assertTrue(UrlUtil.downloadTo(url, copy));
        assertEquals("content", new String(Files.readAllBytes(copy.toPath()), "US-ASCII"));
        // A missing source makes downloadTo return false instead of throwing.
        assertFalse(UrlUtil.downloadTo(new File(dir, "missing").toURI().toURL(), copy));
    }

    @Test
    void detectsAPlainVmWithoutSecurityManager() {
        // A plain test VM with no security manager is reported as NONE.
        assertEquals(VmSecurity.NONE, VmSecurity.getType());
        assertFalse(VmSecurity.isNetscape() || VmSecurity.isMicrosoft() || VmSecurity.isApple());
        assertTrue(VmSecurity.canCreateClassLoader());
    }
}
