/*
 * Reads lines that end with CR LF or a lone LF and returns each one without its terminator. A CR
 * that is not followed by LF is dropped and the line continues, so "a\rb\n" reads as "ab". The
 * wrapped PushbackInputStream lets the byte after that CR be put back.
 */
package bellano.mail;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.Vector;

public class LineInputStream extends FilterInputStream {

    public LineInputStream(InputStream in) {
        super(new PushbackInputStream(in));
    }

    public String readLine() throws IOException {
        Vector chars = new Vector(256);

        int i = -1;

        while ((i=in.read())!=-1) {
            if (i==AsciiChars.CR) {
                // Look for LF after a CR
                if ((i = in.read())!=AsciiChars.LF) {
                    if (i != -1) ((PushbackInputStream)in).unread(i);
                } else {
                    break;
                }
            } else {
                if (i == AsciiChars.LF) break;
                // Each byte becomes one char of the same value, with no charset decoding.
                chars.addElement(new Character((char)i));
            }
        }

        // Null is returned only at end of stream with nothing collected, so a last line with no
        // terminator is still returned, and an empty line gives "".
        if (i == -1 && chars.isEmpty()) return null;

        char[] data = new char[chars.size()];

        for (int x=0;x<chars.size();x++) data[x] = ((Character)chars.elementAt(x)).charValue();

        return new String(data);
    }
}
