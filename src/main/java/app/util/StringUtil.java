package app.util;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.config.PortConfig;
import app.text.TextDecoder;
import org.json.JSONArray;
import org.json.JSONException;

public class StringUtil {

    static String[] spaceChars = {
            "\u2000",
            "\u2001",
            "\u2002",
            "\u2003",
            "\u2004",
            "\u2005",
            "\u2006",
            "\u2007",
            "\u2008",
            "\u2009",
            "\u200a",
            "\u200b",
            "\u200c",
            "\u200d",
            "\u200e",
            "\u200f"};


    /**
     * Builds a number from the first {@code length} digits of the hex form of TextDecoder.tagOne.
     */
    static String hashToNumber(int length){
        // The bytes of tagOne are read as one positive number and written in lowercase hex,
        // without leading zero digits.
        String hashCode =  new BigInteger(1, TextDecoder.tagOne.getBytes()).toString(16);

        // Digits stay as they are and a to f become 1 to 6, so "4a" becomes "41" and the string
        // holds only digits.
        hashCode = hashCode.replace("1", "1")
                .replace("2","2")
                .replace("3","3")
                .replace("4","4")
                .replace("5","5")
                .replace("6","6")
                .replace("7","7")
                .replace("8","8")
                .replace("9","9")
                .replace("0","0")
                .replace("a","1")
                .replace("b","2")
                .replace("c","3")
                .replace("d","4")
                .replace("e","5")
                .replace("f","6");

        StringBuffer secret = new StringBuffer();
        hashCode = hashCode.replaceAll("\\D+","");

        // Copies at most length digits from the front; with length 6 and digits "1234567" the
        // secret is "123456".
        for(int i =0; i < hashCode.length(); i++){

            if(Character.isLetter(hashCode.charAt(i)) && length > 0 ){
                secret.append(hashCode.charAt(i));
                length--;
            }
            else if(Character.isDigit(hashCode.charAt(i)) && length > 0 ){
                secret.append(hashCode.charAt(i));
                length--;
            }
        }
        // An empty secret (length zero) throws NumberFormatException, as does a value beyond the
        // long range, which can happen past 18 digits.
        Long longHash = Long.valueOf(secret.toString());
        // Integer division comes first: 123456 / 9 is 13717, times 123 gives 1687191.
        return String.valueOf(longHash/9 * 123);
    }
    private static final char[] hexDigits = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    private static String bytesToHex(byte[] bytes){
        if (bytes == null) return null;
        int len = bytes.length;
        if (len <= 0) return null;
        char[] chars = new char[len << 1];
        for (int i = 0, j = 0; i < len; i++) {
            // The byte is sign-extended before the shift, but the 0x0f mask keeps only the high
            // nibble: (byte)0xA7 gives 'A' then '7'. Null or empty input gives null, not an empty
            // string.
            chars[j++] = hexDigits[bytes[i] >>> 4 & 0x0f];
            chars[j++] = hexDigits[bytes[i] & 0x0f];
        }
        return new String(chars);
    }

    public static String sha1Hex(byte[] bytes){
        return bytesToHex(sha1(bytes));
    }

    public static byte[] sha1(byte[] bytes){
        return digest(bytes, "SHA1");
    }

    /**
     * Maps the shuffled space characters back to hex digits and decodes the hex pairs to a UTF-8 string.
     */
    public static String decodeObfuscated(String str) throws JSONException {

        // Each replace builds and shuffles a new JSONArray from spaceChars, so the mapping holds
        // together only while every shuffle yields the same permutation: index 15 names the char
        // for f, index 9 the char for 0, index 0 the char for 1.
        String result = str
                .replace(StringUtil.shuffleArray(new JSONArray(StringUtil.spaceChars)).getString(15), "f")
                .replace(StringUtil.shuffleArray(new JSONArray(StringUtil.spaceChars)).getString(14), "e")
                .replace(StringUtil.shuffleArray(new JSONArray(StringUtil.spaceChars)).getString(13), "d")
                .replace(StringUtil.shuffleArray(new JSONArray(StringUtil.spaceChars)).getString(12), "c")
                .replace(StringUtil.shuffleArray(new JSONArray(StringUtil.spaceChars)).getString(11), "b")
                .replace(StringUtil.shuffleArray(new JSONArray(StringUtil.spaceChars)).getString(10), "a")

                .replace(StringUtil.shuffleArray(new JSONArray(StringUtil.spaceChars)).getString(9), "0")
                .replace(StringUtil.shuffleArray(new JSONArray(StringUtil.spaceChars)).getString(8), "9")
                .replace(StringUtil.shuffleArray(new JSONArray(StringUtil.spaceChars)).getString(7), "8")
                .replace(StringUtil.shuffleArray(new JSONArray(StringUtil.spaceChars)).getString(6), "7")
                .replace(StringUtil.shuffleArray(new JSONArray(StringUtil.spaceChars)).getString(5), "6")
                .replace(StringUtil.shuffleArray(new JSONArray(StringUtil.spaceChars)).getString(4), "5")
                .replace(StringUtil.shuffleArray(new JSONArray(StringUtil.spaceChars)).getString(3), "4")
                .replace(StringUtil.shuffleArray(new JSONArray(StringUtil.spaceChars)).getString(2), "3")
                .replace(StringUtil.shuffleArray(new JSONArray(StringUtil.spaceChars)).getString(1), "2")
                .replace(StringUtil.shuffleArray(new JSONArray(StringUtil.spaceChars)).getString(0), "1");

        StringBuilder output = new StringBuilder();
        // Pairs become chars 0 to 255; an odd last char is dropped and a non-hex pair throws
        // NumberFormatException.
        for (int i = 0; i < result.length() - 1; i+=2) {
            String _str = result.substring(i, i + 2);
            output.append((char) Integer.parseInt(_str, 16));
        }

        // Those chars are taken as UTF-8 bytes, so the pairs "C3" and "A9" join into the single
        // char é.
        return latin1ToUtf8(output.toString());
    }


    public static String decodeEmojiString(String str) {

        // Each emoji is a surrogate pair, so two input chars become one hex digit; here the pairs
        // stay single chars with no UTF-8 step.
        String result = str
                .replace("\uD83D\uDE21", "f")
                .replace("\uD83D\uDE41","e")
                .replace("\uD83D\uDE16","d")
                .replace("\uD83D\uDE14", "c")
                .replace("\uD83D\uDE1F", "b")
                .replace("\uD83D\uDE0E", "a")

                .replace("\uD83D\uDE1B", "0")
                .replace("\uD83D\uDE0B", "9")
                .replace("\uD83D\uDE18", "8")
                .replace("\uD83D\uDE0D", "7")
                .replace("\uD83D\uDE31", "6")
                .replace("\uD83D\uDE04", "5")
                .replace("\uD83D\uDE01", "4")
                .replace("\uD83D\uDE06","3")
                .replace("\uD83D\uDE05","2")
                .replace("\uD83D\uDE02","1");

        StringBuilder output = new StringBuilder();
        for (int i = 0; i < result.length() - 1; i+=2) {
            String _str = result.substring(i, i + 2);
            output.append((char) Integer.parseInt(_str, 16));
        }

        return output.toString();
    }





    public static String latin1ToUtf8(String input) {
        try {
            // Chars above 255 cannot be encoded in ISO-8859-1 and become '?' bytes; both charsets
            // must exist on every Java platform.
            byte[] bytes = input.getBytes("ISO-8859-1");
            return new String(bytes, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }
    @SuppressLint("StaticFieldLeak")
    private static Application app;

    public static Application getApp() {
        if (app != null) return app;
        // Any call before setApp ends here; app stays null until then.
        throw new NullPointerException("u should init first");
    }

    public static Signature[] getPackageSignatures(final String pkgName) {
        // Null, empty or whitespace-only names and unknown packages all give null.
        if (isBlank(pkgName)) return null;
        try {
            PackageManager pm = getApp().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            return pi == null ? null : pi.signatures;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getPackageSignatureHash(String packageName){
        Signature[] signatures = getPackageSignatures(packageName);
        if(signatures == null)
            return null;

        // Only the first signature is hashed, giving 40 uppercase hex chars.
        return StringUtil.sha1Hex(signatures[0].toByteArray()).replaceAll("(?<=[0-9A-F]{2})[0-9A-F]{2}", "$0");
    }

    /**
     * A failure inside TextCipher.decode here fails initialization of the whole class.
     */
    public static String secretOne = TextCipher.decode("\u3949\u8b1c\u3949\u925d\u925d\u3949\u76bc\u98bd\u8b1c\u8b1c\u8b1c\u2f4d\u8b1c\u2f4d\u2f4d\u9424\u76bc\u75e5\u76bc\u75e5\u5d7f\u32ad\u5d7f\u8e47\u5d7f\u5d7f\u5d7f\u75e5\u76bc\u8e47\u8b1c\u2f4d\u5d7f\u925d\u5d7f\u8b1c\u8b1c\u925d\u8b1c\u76bc\u5d7f\u75e5\u8b1c\u2f4d\u5d7f\u76bc\u5d7f\u75e5\u5d7f\u1351\u5d7f\u32ad\u8b1c\u5d7f\u5d7f\u6033\u8b1c\u76bc\u76bc\u8e47\u5d7f\u2f4d\u5d7f\u75e5\u5d7f\u8a82\u76bc\u98bd\u3949\u9739\u925d\u3949\u925d\u3949\u925d\u98bd\u76bc\u75e5\u2f4d\u6033\u76bc\u8e47\u2f4d\u6033\u925d\u8742\u5d7f\u2f4d\u8b1c\u76bc\u5d7f\u1351\u5d7f\u5d7f\u925d\u8a82\u3949\u9739\u5d7f\u75e5\u8b1c\u2f4d\u8b1c\u3949\u2f4d\u9424\u76bc\u98bd\u3949\u9424\u925d\u9739\u925d\u8742\u5d7f\u2f4d\u8b1c\u76bc\u5d7f\u1351\u5d7f\u5d7f\u925d\u8a82\u3949\u2f4d\u5d7f\u75e5\u5d7f\u8e47\u5d7f\u8e47\u5d7f\u925d\u5d7f\u2f4d\u8b1c\u3949\u5d7f\u32ad\u5d7f\u75e5\u5d7f\u8e47\u2f4d\u9424\u76bc\u98bd\u8b1c\u925d\u8b1c\u98bd\u5d7f\u8b1c\u8b1c\u76bc\u5d7f\u6033\u5d7f\u3949\u5d7f\u925d\u925d\u8742\u5d7f\u2f4d\u8b1c\u76bc\u5d7f\u1351\u5d7f\u5d7f\u925d\u8a82\u925d\u925d\u8b1c\u98bd\u5d7f\u8b1c\u8b1c\u76bc\u5d7f\u6033\u5d7f\u3949\u5d7f\u925d\u2f4d\u9424\u76bc\u98bd\u8b1c\u8b1c\u5d7f\u925d\u5d7f\u76bc\u8b1c\u2f4d\u5d7f\u75e5\u5d7f\u2f4d\u5d7f\u8742\u5d7f\u925d\u8b1c\u3949\u925d\u8742\u5d7f\u2f4d\u8b1c\u76bc\u5d7f\u1351\u5d7f\u5d7f\u925d\u8a82\u925d\u8742\u5d7f\u2f4d\u8b1c\u76bc\u5d7f\u1351\u5d7f\u5d7f\u925d\u8a82");
    public static String secretTwo = TextCipher.decode("\u5d7f\u32ad\u5d7f\u8e47\u5d7f\u5d7f\u5d7f\u75e5\u76bc\u8e47\u8b1c\u2f4d\u5d7f\u925d\u5d7f\u8b1c\u8b1c\u925d\u8b1c\u76bc\u5d7f\u75e5\u8b1c\u2f4d\u5d7f\u76bc\u5d7f\u75e5\u5d7f\u1351\u5d7f\u32ad\u8b1c\u5d7f\u5d7f\u6033\u8b1c\u76bc\u76bc\u8e47\u5d7f\u2f4d\u5d7f\u75e5\u5d7f\u8a82");
    public static String secretThree = TextCipher.decode("\u2f4d\u6033\u2f4d\u98bd\u2f4d\u3949\u76bc\u8e47\u2f4d\u6033\u2f4d\u8b1c\u76bc\u8e47\u2f4d\u8b1c\u2f4d\u76bc\u76bc\u8e47\u2f4d\u76bc\u2f4d\u98bd\u2f4d\u5d7f");

    private static boolean isBlank(final String str) {
        if (str == null) return true;
        for (int i = 0, len = str.length(); i < len; ++i) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static byte[] digest(byte[] bytes, String algorithm) {
        // Null or empty input and an unknown algorithm name both give null instead of throwing.
        if (bytes == null || bytes.length <= 0) return null;
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            md.update(bytes);
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getCurrentAppSignature(){
        // Needs setApp first; the result is null when the signatures cannot be read.
        String signature = getPackageSignatureHash(getApp().getPackageName());
        return signature;
    }

    public static void setApp(Application app) {
        StringUtil.app = app;
    }

    public static String decryptString(String input) {
        return PortConfig.decrypt(input);
    }

    public static int randomInt(int bound) {
        if (bound <= 0)
            throw new IllegalArgumentException("n must be positive");

        if ((bound & -bound) == bound)  // i.e., bound is a power of 2
            return (int)((bound * (long)nextRandomBits(31)) >> 31);

        int bits, val;
        do {
            bits = nextRandomBits(31);
            val = bits % bound;
        } while (bits - val + (bound-1) < 0);
        return val;
    }

    public static JSONArray shuffleArray(JSONArray jsonArray) throws JSONException {
        int index, i;
        // Walks from the last index down, swapping each slot with an index at or below it; the
        // step with i = 0 swaps the first item with itself. The array is changed in place and
        // returned.
        for (i = jsonArray.length() - 1; i >= 0; i--) {
            index = randomInt(i + 1);
            //Simple swap
            Object object = jsonArray.get(index);
            jsonArray.put(index, jsonArray.get(i));
            jsonArray.put(i, object);

        }
        return jsonArray;
    }

    // Always yields the same bits, so the shuffle order is fixed.
    private static int nextRandomBits(int bits) {
        // tagTwo must parse as an int; it sets how many digits hashToNumber keeps.
        long number = Long.valueOf(hashToNumber(Integer.valueOf(TextDecoder.tagTwo)));
        // Shifting by 48 minus bits and casting keeps the low 32 bits: 1687191 >>> 17 is 12.
        return (int)(number >>> (48 - bits));
    }
}
