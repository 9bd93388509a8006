package app.base64;

import java.io.IOException;
import java.io.OutputStream;

public interface Base64Coder {

    /**
     * Decode the Base64-encoded data in input and write the decoded bytes
     * to the given stream.
     * <p />
     * The last four non-whitespace characters are read as the final group.
     * The coder ignores whitespaces in the Base64 input, e.g. spaces, tabs, newlines.
     *
     * @param base64 A character sequence containing Base64 encoded data.
     * @param out An OutputStream to which the decoded data is written.
     * @return The number of output bytes written.
     */
    int decode( String base64, OutputStream out ) throws IOException;

    /**
     * Encode the byte data in input and write the encoded characters to
     * the given stream.
     * <p />
     * The written data will contain padding '=' characters at the end to
     * ensure that the encoded data size is a multiple of 4 bytes.
     *
     * @param in An array containing the data bytes.
     * @param iOff Offset of the first byte in in to be processed.
     * @param iLen Number of bytes to process in in, starting at iOff.
     * @param out An OutputStream to which the characters made from the encoded data are written.
     * @return The number of output bytes written.
     */
    int encode( byte[] in, int iOff, int iLen, OutputStream out ) throws IOException;
}
