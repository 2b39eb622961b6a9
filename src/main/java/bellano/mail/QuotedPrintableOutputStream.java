package bellano.mail;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
  * An output stream that encodes the written bytes as quoted-printable,
  * wrapping encoded lines at 76 characters with soft line breaks.
  */
public class QuotedPrintableOutputStream extends FilterOutputStream {

    /**
     * The maximum number of characters that can be put on
     * a single encoded line.
     */
    protected static final int MAX_LINE_LENGTH = 76;

    /**
     * Upper-case hexadecimal digits used for escaped bytes.
     */
    protected static final char HEX_DIGITS[] = {
        '0','1','2','3','4','5','6','7','8','9',
        'A','B','C','D','E','F'
    };

    /**
     * Counts the number of characters that have already been put on
     * the current line.
     */
    protected int lineLength;
    /**
     * The previous byte, 0-255, or 0 before the first write. It lets a space be held back and
     * joins CR LF into one break.
     */
    protected int lastChar;

    /**
     * Creates a new quoted-printable output stream.
     * @param out The OutputStream to be filtered.
     */
    public QuotedPrintableOutputStream(OutputStream out) {
        super(out);
    }

    /**
     * Writes a held-back space, closes the underlying stream and resets the line length.
     *
     * @throws IOException On error.
     */
    public void close() throws IOException {
        flush();
        out.close();
        lineLength = 0;
    }

    /**
     * Writes a held-back space, escaped as =20 since it may end the data, then flushes the
     * underlying output stream.
     *
     * @throws IOException If an I/O error occurs.
     */
    public void flush() throws IOException {
        if (lastChar == AsciiChars.SPACE) {
            writeEncodedByte(AsciiChars.SPACE);
            lastChar = 0;
        }
        out.flush();
    }

    /**
     * Encodes and writes the specified byte. A space is held back until the
     * next byte shows whether it ends a line, in which case it is escaped.
     *
     * @param c the byte.
     * @throws IOException If an I/O error occurs.
     */
    public void write(int c) throws IOException {
        // Masking maps negative bytes from write(byte[]) to 0-255, so HEX_DIGITS is indexed
        // correctly. For example (byte)0xE9, which is -23, becomes 233 and is written as =E9.
        final int b = c & 0xFF;

		// The space held back by the previous call is written now. Before a line break it is
		// escaped as =20 so it does not become trailing whitespace; otherwise it is literal.
		if (lastChar == AsciiChars.SPACE) {
			if ((b == AsciiChars.CR) || (b == AsciiChars.LF)) {
				writeEncodedByte(AsciiChars.SPACE);
			} else {
				writeLiteralByte(AsciiChars.SPACE);
			}
		}

		// A space is never written here; the next call decides how to write it.
		if (b != AsciiChars.SPACE) {
			// A bare CR, a bare LF and CR LF each become exactly one CRLF.
			if (b == AsciiChars.CR) {
				writeLineBreak();
			} else if (b == AsciiChars.LF) {
				if (lastChar != AsciiChars.CR) {
					writeLineBreak();
				} //else no op as this is a CRLF writeLineBreak would
		          // output 2 CRLFs
			} else if (Base64Codec.isQuotedPrintableSafe((char)b)) {
				writeLiteralByte(b);
			} else {
				writeEncodedByte(b);
			}
		}

		lastChar = b;
    }

    /**
     * Writes <code>bytes.length</code> bytes from the specified byte array,
     * the same as <code>write(bytes, 0, bytes.length)</code>.
     * @param bytes the data.
     * @throws IOException if an I/O error occurs.
     * @see #write(byte[], int, int)
     */
    public void write(byte[] bytes) throws IOException {
        write(bytes, 0, bytes.length);
    }

    /**
     * Writes <code>len</code> bytes from the specified byte array starting
     * at offset <code>off</code>, one byte at a time.
     *
     * @param data the data.
     * @param off  the start offset in the data.
     * @param len  the number of bytes to write.
     * @throws IOException If an I/O error occurs.
     */
    public void write(byte[] data, int off, int len) throws IOException {
        // Each byte goes through write(int), so held-back spaces and CR LF pairs work across array
        // boundaries.
        for (int i=off;i<off+len;i++) write(data[i]);
    }


    /**
     * Every hard or soft break resets the column count.
     */
    protected void writeCrLf() throws IOException {
        out.write(AsciiChars.CR);
        out.write(AsciiChars.LF);
        lineLength = 0;
    }

    protected void writeLineBreak() throws IOException {
        writeCrLf();
    }

    protected void writeEncodedByte(int c) throws IOException {
        // An escape is never split across lines, and a line keeps room for the "=" of a soft
        // break. At column 73, 73 + 3 = 76 > 75, so "=" CRLF is written before "=XX".
        if (lineLength + 3 > MAX_LINE_LENGTH - 1) writeSoftLineBreak();

        out.write(AsciiChars.EQUALS);
        out.write(HEX_DIGITS[ c >>> 4 ]); // 1st bits
        out.write(HEX_DIGITS[ c & 0xF ]); // last bits

        lineLength += 3; // We have written 3 bytes
    }

    protected void writeSoftLineBreak() throws IOException {
        out.write(AsciiChars.EQUALS);
        writeCrLf();
    }


    protected void writeLiteralByte(int b) throws IOException {
        if (lineLength + 1 > MAX_LINE_LENGTH - 1) {
            writeSoftLineBreak();
        }

        out.write(b);
        lineLength++;
    }
}
