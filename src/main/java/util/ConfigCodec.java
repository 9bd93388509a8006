package util;

import java.nio.charset.StandardCharsets;

import app.base64.Base64;

/**
 * The Hysteria binary reads its config file and the file's path in Base64.
 */
public class ConfigCodec {

    public static String encode(String config) {
        return new String(Base64.encode(config.getBytes(StandardCharsets.UTF_8)), StandardCharsets.US_ASCII);
    }

    public static String encodePath(String path) {
        return encode(path);
    }
}
