/*
 * Wraps a stream so that each header and each text line ends with a CR LF pair; writeHeader lets
 * the header write its own bytes straight to the wrapped stream, then appends the pair.
 */
package bellano.mail;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CrlfOutputStream extends FilterOutputStream {

    public CrlfOutputStream(OutputStream out) {
        super(out);
    }

    public void writeHeader(Header header) throws IOException,MessagingException {
        header.writeTo(out);
        writeCrLf();
    }

    public void writeCrLf() throws IOException {
        write(AsciiChars.CR);
        write(AsciiChars.LF);
    }

    public void writeLine(String line) throws IOException {
        write(AsciiUtility.getBytes(line));
        writeCrLf();
    }
}
