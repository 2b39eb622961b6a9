/*
 * Header that is written with no charset or word encoding: the whole "name: value" line is folded
 * and sent as ASCII bytes.
 */
package bellano.mail;

import java.io.IOException;
import java.io.OutputStream;

public class RawHeader extends Header {

    public RawHeader(String name, String value) {
        super(name,value);
    }

    public String toString() {
        final StringBuffer buf = new StringBuffer();
        // Unlike Header.toString, this does not show the charset, which writeTo never reads.
        buf.append("RawHeader [ ").append(name).append(" : ")
            .append(value).append(" ]");

        return buf.toString();
    }

    public void writeTo(OutputStream out) throws MessagingException {
        try {
            final String raw = new StringBuffer(name).append(": ")
                                               .append(value).toString();

            out.write(AsciiUtility.getBytes(Base64Codec.foldHeaderLine(raw)));

        } catch (IOException e) {
            throw new MessagingException();
        }
    }
}
