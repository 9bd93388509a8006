/*
 * Robolectric tests for the app's text helpers: the Base64 codec against the JDK encoder, the
 * hex-text encoder and decoder, StringUtil's signature hashing and decoding, and ResourceStrings'
 * hex decoding.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageManager;

import app.base64.Base64;
import app.settings.VpnSettings;
import app.text.TextDecoder;
import app.util.ResourceStrings;
import app.util.StringUtil;

import brand.BrandConfig;

import dev.dalvidex.tmlitevip.AppHost;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextHelpersTest {

    @Test
    public void base64RoundTripsEveryPadding() {
        // Inputs of one, two and three bytes give two, one and no padding characters; the last
        // adds multibyte UTF-8.
        for (String text : new String[] {"a", "ab", "abc", "h\u00e9llo w\u00f6rld"}) {
            byte[] raw = text.getBytes(StandardCharsets.UTF_8);
            String encoded = new String(Base64.encode(raw), StandardCharsets.US_ASCII);
            assertEquals(java.util.Base64.getEncoder().encodeToString(raw), encoded);
            assertEquals(text, new String(Base64.decode(encoded), StandardCharsets.UTF_8));
        }
        // An empty string decodes to zero bytes without an exception.
        assertEquals(0, Base64.decode("").length);
        // The decoder skips newlines and spaces: "YWJj" gives "abc" and "YW I=" gives "ab".
        assertEquals("abcab", new String(Base64.decode("YWJj\nYW I=\n"), StandardCharsets.UTF_8));
    }

    @Test
    public void hexTextFillsItsTableFirstThenRoundTrips() {
        assertNull(TextDecoder.decodeHexText("x"));
        // After the first decode call, the J15 setting is expected to be non-empty.
        assertTrue(!VpnSettings.sharedInstance.getJ15().isEmpty());
        String text = "Caf\u00e9 \u2713 ok";
        String encoded = TextDecoder.encodeHexText(text);
        // Every encoded character lies in U+2000 to U+200F.
        assertTrue(encoded.chars().allMatch(c -> c >= 0x2000 && c <= 0x200f));
        assertEquals(text, TextDecoder.decodeHexText(encoded));
        // The hex digits are the UTF-8 bytes of the expected text.
        assertEquals("H\u00e9", TextDecoder.decryptText("48c3a9"));
    }

    @Test
    public void stringUtilDecodesAndHashes() throws Exception {
        new AppHost();
        byte[] certificate = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("dev.dalvidex.tmlitevip", PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
        String signature = StringUtil.getCurrentAppSignature();
        assertEquals(StringUtil.sha1Hex(certificate), signature);
        // 40 uppercase hex digits is the 20-byte SHA-1 digest.
        assertTrue(signature.matches("[0-9A-F]{40}"));
        // A blank or unknown package name yields null rather than an exception.
        assertNull(StringUtil.getPackageSignatureHash(" "));
        assertNull(StringUtil.getPackageSignatureHash("no.such.package"));
        assertNull(StringUtil.sha1Hex(new byte[0]));

        assertEquals("localhost:8443", StringUtil.decodeEmojiString(BrandConfig.middle));
        assertEquals("H\u00e9", StringUtil.decodeObfuscated("48c3a9"));
        assertEquals("\u00e9", StringUtil.latin1ToUtf8("\u00c3\u00a9"));
        assertEquals("kept", StringUtil.decryptString("kept"));
        assertNotNull(StringUtil.secretOne);
        // A bound of 0 throws; a bound of 7 yields a value from 0 to 6.
        assertThrows(IllegalArgumentException.class, () -> StringUtil.randomInt(0));
        int value = StringUtil.randomInt(7);
        assertTrue(value >= 0 && value < 7);
    }

    @Test
    public void resourceTableMapsToHexDigits() {
        // The same bytes read one per character give "HÃ©" instead of "Hé".
        assertEquals("H\u00c3\u00a9", ResourceStrings.decodeWithResources("48c3a9"));
        // A trailing odd digit is dropped, so "48c" gives only "H".
        assertEquals("H", ResourceStrings.decodeWithResources("48c"));
        assertEquals("", ResourceStrings.firstText);
    }
}
