package app.util;

public class TextCipher {

    // Hidden text stays hidden here: this returns what it was given, undecoded.
    public static String decode(String input) {
        return input;
    }
}
