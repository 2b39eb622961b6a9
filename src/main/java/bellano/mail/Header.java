/*
 * Holds a mail header as a required name, a value and an optional MIME charset, and writes it as
 * "name: value" bytes with no line terminator; CrlfOutputStream.writeHeader adds that. The charset
 * decides whether the value is word-encoded with it or passed to the charset-less encoder.
 */
package bellano.mail;

import java.io.IOException;
import java.io.OutputStream;

public class Header {

    protected String name;
    protected String value;
    protected String charset;


    public Header(String name, String value) {
        setName(name);
        this.value = value;
    }


    public Header(String name, String value, String charset) {
        this(name,value);
        setCharset(charset);
    }


    public String getCharset() {
        return this.charset;
    }


    public String getName() {
        return this.name;
    }


    public String getValue() {
        return this.value;
    }


    public void setCharset(String charset) {
        this.charset = charset;
    }


    public void setName(String name) throws IllegalArgumentException {
        // A null name is rejected here, so writeTo and the case-insensitive name comparisons in
        // HeaderList can call methods on name without a check.
        if (name == null) throw new IllegalArgumentException("name == null");
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("Header [ ").append(name)
            .append(" : ")
            .append(value)
            .append(" <MIME charset = ").append(charset).append("> ]");

        return buf.toString();
    }

    public void writeTo(OutputStream out) throws MessagingException {
        try {
            out.write(AsciiUtility.getBytes(name));
            out.write(AsciiUtility.getBytes(": "));

            // If character set defined then use MIME data encoding
            if (charset!=null && MimeUtility.isMimeCharsetKnown(charset)) {
                out.write(AsciiUtility.getBytes(Base64Codec.encodeWord(value,charset)));
            } else { // Else encode the value without a charset
                out.write(AsciiUtility.getBytes(Base64Codec.encodeHeaderValue(value)));
            }
        } catch (IOException e) {
            // The IOException is not attached, so callers see only a bare MessagingException.
            throw new MessagingException();
        }
    }
}
