/*
 * Turns text into a string of substitute characters and back. The text's bytes are read as one
 * positive number and written in hex, and each hex digit is replaced by one entry of a
 * sixteen-entry table held on VpnSettings.sharedInstance; decoding reverses the substitution and
 * rebuilds the characters. loadTable fills that table from a shuffled copy of zeroWidthChars. The
 * shuffle draws its numbers from nextBits, which derives them from the stored key through
 * deriveDigits, so the same key gives the same table. encodeHexText and decodeHexText return null
 * while any entry is empty and fill the table during that call, so callers must call again to get
 * a result.
 */
package app.text;

import app.util.StringUtil;

import app.settings.VpnSettings;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;

import org.json.JSONArray;
import org.json.JSONException;

public class TextDecoder {

    public static String tagOne = "5555";
    public static String tagTwo = "20";

    // Builds a number from the first j digits of the hex form of the key, with a-f folded to 1-6
    static String deriveDigits(int j) {
        // The key's bytes are read as a non-negative number, so its hex form carries no sign.
        BigInteger bigInteger = new BigInteger(1, VpnSettings.sharedInstance.getPK().getBytes());
        String bigInteger2 = bigInteger.toString(16).replace("1", "1");
        String replace = bigInteger2.replace("2", "2");
        String replace2 = replace.replace("3", "3");
        String replace3 = replace2.replace("4", "4");
        String replace4 = replace3.replace("5", "5");
        String replace5 = replace4.replace("6", "6");
        String replace6 = replace5.replace("7", "7");
        String replace7 = replace6.replace("8", "8");
        String replace8 = replace7.replace("9", "9");
        String replace9 = replace8.replace("0", "0");
        String replace10 = replace9.replace("a", "1");
        String replace11 = replace10.replace("b", "2");
        String replace12 = replace11.replace("c", "3");
        String replace13 = replace12.replace("d", "4");
        String replace14 = replace13.replace("e", "5");
        String replace15 = replace14.replace("f", "6");
        StringBuffer stringBuffer = new StringBuffer();
        String onlyDigits = replace15.replaceAll("\\D+","");
        // Walks the folded digits from the front and keeps at most j of them; if fewer exist, all
        // are kept.
        for (int i = 0; i < onlyDigits.length(); i++) {
            if (Character.isLetter(onlyDigits.charAt(i)) && j > 0) {
                stringBuffer.append(onlyDigits.charAt(i));
                j--;
            } else if (Character.isDigit(onlyDigits.charAt(i)) && j > 0) {
                stringBuffer.append(onlyDigits.charAt(i));
                j--;
            }
        }
        // The kept digits are parsed as a long, divided by 9 and multiplied by 123; e.g. digits
        // 12345 give 1371 * 123 = 168633.
        return String.valueOf((Long.valueOf(stringBuffer.toString()).longValue() / 9) * 123);
    }

    public static String decryptText(String in) {
        String decrypt = null;
        try {
            // Delegates to StringUtil; a JSONException from it yields null.
            decrypt = StringUtil.decodeObfuscated(in);
            return decrypt;
        } catch (JSONException e) {
        }
        return decrypt;
    }

    // Writes the hex form of the input with each hex digit replaced by its table entry
    public static String encodeHexText(String in) {
        // Any empty entry means the table is not loaded: it is filled now, but this call still
        // returns null.
        if (VpnSettings.sharedInstance.getJ0().isEmpty() || VpnSettings.sharedInstance.getJ1().isEmpty() || VpnSettings.sharedInstance.getJ2().isEmpty() || VpnSettings.sharedInstance.getJ3().isEmpty() || VpnSettings.sharedInstance.getJ4().isEmpty() || VpnSettings.sharedInstance.getJ5().isEmpty() || VpnSettings.sharedInstance.getJ6().isEmpty() || VpnSettings.sharedInstance.getJ7().isEmpty() || VpnSettings.sharedInstance.getJ8().isEmpty() || VpnSettings.sharedInstance.getJ9().isEmpty() || VpnSettings.sharedInstance.getJ10().isEmpty() || VpnSettings.sharedInstance.getJ11().isEmpty() || VpnSettings.sharedInstance.getJ12().isEmpty() || VpnSettings.sharedInstance.getJ13().isEmpty() || VpnSettings.sharedInstance.getJ14().isEmpty() || VpnSettings.sharedInstance.getJ15().isEmpty()) {
            try {
                loadTable();
            } catch (JSONException unused) {
            }
            return null;
        }
        // The bytes form a positive BigInteger whose hex form drops leading zero digits; e.g. "A"
        // is 0x41, giving "41" and then J3 followed by J0. No table entry is a hex digit, so each
        // later replacement leaves earlier substitutions intact.
        BigInteger bigInteger = new BigInteger(1, in.getBytes());
        String bigInteger2 = bigInteger.toString(16).replace("1", VpnSettings.sharedInstance.getJ0());
        String replace = bigInteger2.replace("2", VpnSettings.sharedInstance.getJ1());
        String replace2 = replace.replace("3", VpnSettings.sharedInstance.getJ2());
        String replace3 = replace2.replace("4", VpnSettings.sharedInstance.getJ3());
        String replace4 = replace3.replace("5", VpnSettings.sharedInstance.getJ4());
        String replace5 = replace4.replace("6", VpnSettings.sharedInstance.getJ5());
        String replace6 = replace5.replace("7", VpnSettings.sharedInstance.getJ6());
        String replace7 = replace6.replace("8", VpnSettings.sharedInstance.getJ7());
        String replace8 = replace7.replace("9", VpnSettings.sharedInstance.getJ8());
        String replace9 = replace8.replace("0", VpnSettings.sharedInstance.getJ9());
        String replace10 = replace9.replace("a", VpnSettings.sharedInstance.getJ10());
        String replace11 = replace10.replace("b", VpnSettings.sharedInstance.getJ11());
        String replace12 = replace11.replace("c", VpnSettings.sharedInstance.getJ12());
        String replace13 = replace12.replace("d", VpnSettings.sharedInstance.getJ13());
        String replace14 = replace13.replace("e", VpnSettings.sharedInstance.getJ14());
        String replace15 = replace14.replace("f", VpnSettings.sharedInstance.getJ15());
        return replace15;
    }

    // Reverses encodeHexText: maps table entries back to hex digits and decodes the bytes
    public static String decodeHexText(String in) {
        // Same table check and load-then-null behaviour as encodeHexText.
        if (VpnSettings.sharedInstance.getJ0().isEmpty() || VpnSettings.sharedInstance.getJ1().isEmpty() || VpnSettings.sharedInstance.getJ2().isEmpty() || VpnSettings.sharedInstance.getJ3().isEmpty() || VpnSettings.sharedInstance.getJ4().isEmpty() || VpnSettings.sharedInstance.getJ5().isEmpty() || VpnSettings.sharedInstance.getJ6().isEmpty() || VpnSettings.sharedInstance.getJ7().isEmpty() || VpnSettings.sharedInstance.getJ8().isEmpty() || VpnSettings.sharedInstance.getJ9().isEmpty() || VpnSettings.sharedInstance.getJ10().isEmpty() || VpnSettings.sharedInstance.getJ11().isEmpty() || VpnSettings.sharedInstance.getJ12().isEmpty() || VpnSettings.sharedInstance.getJ13().isEmpty() || VpnSettings.sharedInstance.getJ14().isEmpty() || VpnSettings.sharedInstance.getJ15().isEmpty()) {
            try {
                loadTable();
            } catch (JSONException unused) {
            }
            return null;
        }
        // Entries set by loadTable are distinct single characters from one permutation, so these
        // reverse replacements do not interfere with each other.
        String replace = in.replace(VpnSettings.sharedInstance.getJ15(), "f");
        String replace2 = replace.replace(VpnSettings.sharedInstance.getJ14(), "e");
        String replace3 = replace2.replace(VpnSettings.sharedInstance.getJ13(), "d");
        String replace4 = replace3.replace(VpnSettings.sharedInstance.getJ12(), "c");
        String replace5 = replace4.replace(VpnSettings.sharedInstance.getJ11(), "b");
        String replace6 = replace5.replace(VpnSettings.sharedInstance.getJ10(), "a");
        String replace7 = replace6.replace(VpnSettings.sharedInstance.getJ9(), "0");
        String replace8 = replace7.replace(VpnSettings.sharedInstance.getJ8(), "9");
        String replace9 = replace8.replace(VpnSettings.sharedInstance.getJ7(), "8");
        String replace10 = replace9.replace(VpnSettings.sharedInstance.getJ6(), "7");
        String replace11 = replace10.replace(VpnSettings.sharedInstance.getJ5(), "6");
        String replace12 = replace11.replace(VpnSettings.sharedInstance.getJ4(), "5");
        String replace13 = replace12.replace(VpnSettings.sharedInstance.getJ3(), "4");
        String replace14 = replace13.replace(VpnSettings.sharedInstance.getJ2(), "3");
        String replace15 = replace14.replace(VpnSettings.sharedInstance.getJ1(), "2");
        String replace16 = replace15.replace(VpnSettings.sharedInstance.getJ0(), "1");
        StringBuilder sb = new StringBuilder();
        // Each pair of hex digits becomes one char holding a byte value, e.g. "41" gives 'A'; a
        // final unpaired digit is dropped.
        for (int i = 0; i < replace16.length() - 1; i += 2) {
            String substring = replace16.substring(i, i + 2);
            sb.append((char) Integer.parseInt(substring, 16));
        }
        // The per-byte chars are turned back into bytes and read as UTF-8.
        return fromLatin1(sb.toString());
    }

    public static String fromLatin1(String string) {
        try {
            // ISO-8859-1 maps each char below 256 to the byte of the same value, so this turns a
            // string of byte values into bytes and decodes them as UTF-8; null is returned if a
            // charset is unsupported.
            return new String(string.getBytes("ISO-8859-1"), "UTF-8");
        } catch (UnsupportedEncodingException unused) {
            unused.printStackTrace();
            return null;
        }
    }

    public static int nextBoundedInt(int i) {
        int nextBits;
        int i2;
        // Returns a value in [0, i) built from nextBits(31), in the manner of
        // java.util.Random.nextInt: a power of two scales the bits by multiplication and shift,
        // e.g. i = 8 keeps the top three bits. Otherwise the remainder is used, drawing again
        // while nextBits - i2 + (i - 1) overflows to a negative value.
        if (i <= 0) {
            throw new IllegalArgumentException("n must be positive");
        } else if ((-i & i) == i) {
            return (int) ((((long) i) * ((long) nextBits(31))) >> 31);
        } else {
            do {
                nextBits = nextBits(31);
                i2 = nextBits % i;
            } while (nextBits - i2 + (i - 1) < 0);
            return i2;
        }
    }

    public static JSONArray shuffle(JSONArray jSONArray) throws JSONException {
        // Fisher–Yates shuffle in place from the last index down, swapping each index with one
        // drawn from [0, length]; the same array object is returned.
        for (int length = jSONArray.length() - 1; length >= 0; length--) {
            int nextBoundedInt = nextBoundedInt(length + 1);
            Object obj = jSONArray.get(nextBoundedInt);
            jSONArray.put(nextBoundedInt, jSONArray.get(length));
            jSONArray.put(length, obj);
        }
        return jSONArray;
    }

    // Each entry is taken from a freshly shuffled copy of the character table
    public static void loadTable() throws JSONException {
        // Every line shuffles a new copy from the same starting order with the same draws, so all
        // sixteen entries come from one permutation and differ from each other.
        VpnSettings.sharedInstance.setJ0(shuffle(new JSONArray(zeroWidthChars)).getString(0));
        VpnSettings.sharedInstance.setJ1(shuffle(new JSONArray(zeroWidthChars)).getString(1));
        VpnSettings.sharedInstance.setJ2(shuffle(new JSONArray(zeroWidthChars)).getString(2));
        VpnSettings.sharedInstance.setJ3(shuffle(new JSONArray(zeroWidthChars)).getString(3));
        VpnSettings.sharedInstance.setJ4(shuffle(new JSONArray(zeroWidthChars)).getString(4));
        VpnSettings.sharedInstance.setJ5(shuffle(new JSONArray(zeroWidthChars)).getString(5));
        VpnSettings.sharedInstance.setJ6(shuffle(new JSONArray(zeroWidthChars)).getString(6));
        VpnSettings.sharedInstance.setJ7(shuffle(new JSONArray(zeroWidthChars)).getString(7));
        VpnSettings.sharedInstance.setJ8(shuffle(new JSONArray(zeroWidthChars)).getString(8));
        VpnSettings.sharedInstance.setJ9(shuffle(new JSONArray(zeroWidthChars)).getString(9));
        VpnSettings.sharedInstance.setJ10(shuffle(new JSONArray(zeroWidthChars)).getString(10));
        VpnSettings.sharedInstance.setJ11(shuffle(new JSONArray(zeroWidthChars)).getString(11));
        VpnSettings.sharedInstance.setJ12(shuffle(new JSONArray(zeroWidthChars)).getString(12));
        VpnSettings.sharedInstance.setJ13(shuffle(new JSONArray(zeroWidthChars)).getString(13));
        VpnSettings.sharedInstance.setJ14(shuffle(new JSONArray(zeroWidthChars)).getString(14));
        VpnSettings.sharedInstance.setJ15(shuffle(new JSONArray(zeroWidthChars)).getString(15));
    }

    /**
     * Sixteen single-character entries, one for each hex digit once shuffled; this order is the
     * shuffle's starting order, so reordering it changes every derived table.
     */
    static String[] zeroWidthChars = {"\u2000", "\u2001", "\u2002", "\u2003", "\u2004", "\u2005", "\u2006", "\u2007", "\u2008", "\u2009", "\u200a", "\u200b", "\u200c", "\u200d", "\u200e", "\u200f"};

    // Deterministic bits derived from the key, used in place of a random source
    private static int nextBits(int bitCount) {
    // Shifts the derived number right by 48 - bitCount (17 for 31 bits) and keeps the low 32 bits;
    // the value depends only on the key, so every call returns the same bits.
    return (int) (Long.valueOf(deriveDigits(20)) >>> (48 - bitCount ));
    }
}
