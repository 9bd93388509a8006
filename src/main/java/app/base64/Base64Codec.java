/*
 * Encodes bytes to standard Base64 characters with '=' padding and decodes such text back, writing
 * each result straight to an OutputStream. Encoding packs each three input bytes into four 6-bit
 * alphabet indexes and then pads a one- or two-byte remainder. Decoding first trims trailing
 * whitespace and locates the last four non-whitespace characters. It decodes every whole group
 * before them while skipping whitespace, then hands that final group to decodeTail to handle
 * padding. The constructor builds the decode table from the alphabet, so the table is ready before
 * either method runs.
 */
package app.base64;

import java.io.IOException;
import java.io.OutputStream;

public class Base64Codec implements Base64Coder {
    protected final byte[] alphabet = {'A', 'B', 'C', 'D', 'E', 'F', 'G',
        'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q',
        'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a',
        'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k',
        'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u',
        'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4',
        '5', '6', '7', '8', '9', '+', '/' };

    protected byte padByte = '=';

    /**
     * Indexed by character code, so only codes below 128 can be looked up; codes not in the
     * alphabet keep the default 0.
     */
    protected final byte[] decodeTable = new byte[128];

    public Base64Codec()
    {
        initDecodeTable();
    }

    /**
     * Decodes the final group: a pad in the third place yields one byte, a pad in the fourth
     * yields two, otherwise three. E.g. "TQ==" gives (19<<2)|(16>>4) = 77. OutputStream.write
     * keeps only the low eight bits, which drops bits shifted above them.
     */
    private int decodeTail( OutputStream out, char b1, char b2, char b3, char b4 ) throws IOException
    {
        if ( b3 == padByte )
        {
            out.write( ( decodeTable[b1] << 2 ) | ( decodeTable[b2] >> 4 ));
            return 1;
        }
        else if ( b4 == padByte )
        {
            out.write( ( decodeTable[b1] << 2) | ( decodeTable[b2] >> 4 ) );
            out.write( ( decodeTable[b2] << 4) | ( decodeTable[b3] >> 2 ) );
            return 2;
        }
        else
        {
            byte t1 = decodeTable[b1];
            byte t2 = decodeTable[b2];
            byte t3 = decodeTable[b3];
            byte t4 = decodeTable[b4];

            out.write( (t1 << 2) | (t2 >> 4) );
            out.write( (t2 << 4) | (t3 >> 2) );
            out.write( (t3 << 6) | t4 );
            return 3;
        }
    }

    private boolean isWhitespace( char c )
    {
        return c == '\n' || c == '\r' || c == '\t' || c == ' ';
    }


    private int skipWhitespace( String str, int i, int end )
    {
        while ( i < end )
        {
            char c = str.charAt( i );
            if ( !isWhitespace( c ) )
            {
                break;
            }
            i++;
        }

        return i;
    }

    @Override
    public int decode( String base64, OutputStream out ) throws IOException
    {
        int end = base64.length();
        // Trailing whitespace is dropped first so the final group is the real last four
        // characters.
        while ( end > 0 )
        {
            if ( !isWhitespace( base64.charAt( end - 1 ) ) )
            {
                break;
            }
            end--;
        }

        // Index of each of the last four non-whitespace characters, the final group.
        int[] last = new int[4];
        int found = 4;
        for ( int j = end - 1; j >= 0 && found > 0; j-- )
        {
            if ( !isWhitespace( base64.charAt( j ) ) )
            {
                last[--found] = j;
            }
        }
        // With fewer than four non-whitespace characters nothing is written and 0 is returned, so
        // Base64.decode gives an empty array.
        if ( found > 0 )
        {
            return 0;
        }

        int written = 0;
        int i = skipWhitespace( base64, 0, last[0] );
        while ( i < last[0] )
        {
            // Each group reads four characters, skipping whitespace between them and stopping
            // before last[0], which is left for decodeTail.
            int b1 = decodeTable[base64.charAt( i++ )];
            int b2 = decodeTable[base64.charAt( i = skipWhitespace( base64, i, last[0] ) )];
            int b3 = decodeTable[base64.charAt( i = skipWhitespace( base64, i + 1, last[0] ) )];
            int b4 = decodeTable[base64.charAt( i = skipWhitespace( base64, i + 1, last[0] ) )];

            out.write( (b1 << 2) | (b2 >> 4) );
            out.write( (b2 << 4) | (b3 >> 2) );
            out.write( (b3 << 6) | b4 );
            written += 3;
            i = skipWhitespace( base64, i + 1, last[0] );
        }

        return written + decodeTail(
            out,
            base64.charAt( last[0] ),
            base64.charAt( last[1] ),
            base64.charAt( last[2] ),
            base64.charAt( last[3] ) );
    }

    @Override
    public int encode( byte[] in, int iOff, int iLen, OutputStream out ) throws IOException
    {
        int ibitWorkArea;
        // oLen counts characters for the whole groups; tail is the number of bytes in them,
        // counted from iOff.
        int oLen = (iLen / 3) * 4;
        int tail = iLen - (iLen % 3);

        for ( int i = iOff; i < iOff + tail; i += 3 )
        {
            ibitWorkArea = in[i] & 0xff;

            // Each byte is shifted into the work area so the next six bits sit at a fixed shift:
            // 2, then 4, then 6 and 0.
            out.write( alphabet[(ibitWorkArea >>> 2) & 0x3f] );

            ibitWorkArea = (ibitWorkArea << 8) | (in[i + 1] & 0xff);

            out.write( alphabet[(ibitWorkArea >>> 4) & 0x3f] );

            ibitWorkArea = (ibitWorkArea << 8) | (in[i + 2] & 0xff);

            out.write( alphabet[(ibitWorkArea >>> 6) & 0x3f] );
            out.write( alphabet[ibitWorkArea & 0x3f] );
        }

        switch ( iLen % 3 )
        {
            case 1:
                ibitWorkArea = in[iOff + tail] & 0xff;

                out.write( alphabet[(ibitWorkArea >>> 2) & 0x3f] );
                // One leftover byte, e.g. 77: 77>>>2 = 19 gives 'T', (77<<4)&0x3f = 16 gives 'Q',
                // then two pads follow.
                out.write( alphabet[(ibitWorkArea << 4) & 0x3f] );
                out.write( padByte );
                out.write( padByte );
                break;
            case 2:
                ibitWorkArea = ( in[iOff + tail] & 0xff) << 8;
                ibitWorkArea |= ( in[iOff + tail + 1] & 0xff);

                out.write( alphabet[(ibitWorkArea >>> 10) & 0x3f] );
                out.write( alphabet[(ibitWorkArea >>> 4) & 0x3f] );
                out.write( alphabet[(ibitWorkArea << 2) & 0x3f] );
                out.write( padByte );
                break;
        }

        // Padded length: e.g. iLen 5 gives 4 + 4 = 8.
        return oLen + ((iLen % 3 == 0) ? 0 : 4);
    }
    protected void initDecodeTable() {
        for (int i = 0 ; i < alphabet.length ; i++)  {
            // Maps each alphabet character back to its 6-bit index.
            decodeTable[alphabet[i]] = (byte)i;
        }
    }
}
