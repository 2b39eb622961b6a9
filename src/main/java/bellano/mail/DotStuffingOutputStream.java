package bellano.mail;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Doubles a dot at the start of a line so that the SMTP end-of-data line "." cannot appear inside
 * the data.
 */
public class DotStuffingOutputStream extends FilterOutputStream {

	protected int lastChar;

	public DotStuffingOutputStream(OutputStream out) {
        super(out);
        // -1 marks the start of the stream, so a dot in the very first byte is doubled too.
        lastChar = -1;
    }


	public void write(int c) throws IOException {
		// A dot at the start of a line is doubled
		if (
			((lastChar == AsciiChars.CR) || (lastChar == AsciiChars.LF) || (lastChar == -1)) &&
			(c == AsciiChars.DOT)
		) {
            out.write(AsciiChars.DOT);
		}

		// A bare CR, a bare LF and CR LF each become one CRLF. For example ".\n" at line start is
		// written as ".." CRLF.
		if (c == AsciiChars.CR) {
            writeCrLf();
		} else if (c == AsciiChars.LF) {
			if (lastChar != AsciiChars.CR) writeCrLf();
		} else out.write(c);

		lastChar = c;
	}

    /**
     *
     * <p>Calls the write method of one argument with each byte to be
     * written out.</p>
     */
    public void write(byte[] data) throws IOException {
    	write(data,0,data.length);
	}

	public void write(byte[] data,int off,int len) throws IOException {
        for (int c=off;c<off+len;c++) write(data[c]);
    }

    protected void writeCrLf() throws IOException {
        out.write(AsciiChars.CR);
        out.write(AsciiChars.LF);
    }
}
