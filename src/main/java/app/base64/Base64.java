/*
 * Static helpers that convert between Base64 text and byte arrays by running one shared
 * Base64Codec into an in-memory byte stream and returning its contents.
 */
package app.base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Base64 {

    /**
     * One codec serves every call; its encode and decode keep their working state in locals, so
     * sharing it needs no per-call setup.
     */
    private static final Base64Coder codec = new Base64Codec();

    public static byte[] decode( String base64 )
    {
        // Capacity guess only: whitespace in the input makes it too large, and the stream grows if
        // it is too small.
        int expectedSize = (base64.length() / 4) * 3;
        ByteArrayOutputStream bos = new ByteArrayOutputStream( expectedSize );
        try
        {
            codec.decode( base64, bos );
        }
        catch ( IOException e )
        {
            // very unlikely to happen
            throw new RuntimeException( "exception decoding base64 string: " + e );
        }
        return bos.toByteArray();
    }

    public static byte[] encode( byte[] raw )
    {
        // Four characters per started group of three bytes, e.g. 5 bytes give 8.
        int expectedSize = (((raw.length + 2) / 3) * 4);
        ByteArrayOutputStream bos = new ByteArrayOutputStream( expectedSize );
        try
        {
            codec.encode( raw, 0, raw.length, bos );
        }
        catch ( IOException e )
        {
            // very unlikely to happen
            throw new RuntimeException( "exception encoding base64 string: " + e );
        }
        return bos.toByteArray();
    }
}
