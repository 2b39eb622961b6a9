/*
 * Encodes written bytes to base64 as they arrive. Bytes collect in a three-byte group, each full
 * group goes out as four characters, and flush writes whatever remains with padding.
 */
package bellano.mail;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream that encodes the written bytes as base64, in lines of 76 characters
 * separated by CRLF.
 */
public class Base64OutputStream extends FilterOutputStream {

    /**
     * The maximum number of characters that can be put on a single encoded line.
     */
    protected static final int MAX_LINE_LENGTH = 76;

    /**
     * The bytes of the group not written yet; count tells how many of them are set.
     */
    protected byte group[] = new byte[3];
    protected int count;

    /**
     * Counts the number of characters that have already been put on the current line.
     */
    protected int lineLength;

    public Base64OutputStream(OutputStream out) {
        super(out);
    }

    public void write(int c) throws IOException {
        group[count++] = (byte)c;

        if (count == group.length) writeGroup();
    }

    public void write(byte[] data,int off,int len) throws IOException {
        // Feeds the bytes one at a time through write(int), so a group can span separate write
        // calls.
        for (int i=off;i<off+len;i++) write(data[i]);
    }

    /**
     * Writes the last partial group with its padding, then flushes the stream below. The
     * stream below is not closed, so it may be the SMTP connection.
     */
    public void flush() throws IOException {
        if (count > 0) writeGroup();

        out.flush();
    }

    /**
     * Writes the four characters of the group, starting a new line when the current one is full.
     */
    protected void writeGroup() throws IOException {
        // The break is written before a group, not after one, so the output never ends with CRLF;
        // 76 is a multiple of 4, so 57 bytes fill exactly one line.
        if (lineLength == MAX_LINE_LENGTH) {
            out.write(AsciiChars.CR);
            out.write(AsciiChars.LF);
            lineLength = 0;
        }

        final byte[] bytes = new byte[count];
        System.arraycopy(group, 0, bytes, 0, count);
        out.write(AsciiUtility.getBytes(Base64Codec.encode(bytes)));

        // Counts 4 even for a padded partial group.
        lineLength += 4;
        count = 0;
    }
}
