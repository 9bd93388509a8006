package app.config;

public class PortConfig {

    /** The local HTTP listen port of the Hysteria client. */
    public static String port = "1696";

    // Hidden text stays hidden here: this returns what it was given, undecoded.
    public static String decrypt(String input) {
        return input;
    }
}
