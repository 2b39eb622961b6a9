/*
 * Plain-text MIME body part that writes its headers through the superclass and then its text. It
 * picks 7bit, quoted-printable or base64 from the text's content. The charset sets both the
 * content-type parameter and the bytes encoded. writeTo sets the parameter before the headers are
 * written, so the header matches the body.
 */
package bellano.mail;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class TextBodyPart extends MimeBodyPart {

    protected String text;

    public TextBodyPart() {
        contentType.setType("text");
        contentType.setSubType("plain");
    }


    public TextBodyPart(String text) {
        this();
        setText(text);
    }


    public TextBodyPart(String text,String charset) {
        this();
        setText(text);
        setCharset(charset);
    }

    public String getTransferEncoding() {
        byte[] raw;
        
        // Null text and pure-ASCII text both report 7bit.
        if (text!=null) {
            if (!Base64Codec.isAscii(text)) {
                try {
                    // The text is encoded in the Java charset mapped from the part's charset, so
                    // the non-ASCII count reflects the bytes that will be sent.
                    raw = text.getBytes(MimeUtility.mimeToJava(charset));
                } catch (UnsupportedEncodingException e) {
                    raw = text.getBytes();
                }
    
                // Mostly ASCII text is sent as quoted-printable
                if (Base64Codec.countNonAscii(raw) < text.length()/2) {
                    return "quoted-printable";
                }

                // Else return base64
                return "base64";
            } else {
                // Return 7bit
                return "7bit";
            }
        } 
        
            // Return 7bit
            return "7bit";
    }

    public String getText() {
        return text;
    }


    protected void setContentTypeCharset(String charset) {
        this.charset = charset;

        // An unknown charset name is replaced in the parameter by the default MIME charset, while
        // the charset field keeps the requested name.
        if (MimeUtility.isMimeCharsetKnown(charset)) {
            contentType.getParameters().setParameter("charset",charset);
        } else {
            contentType.getParameters().setParameter("charset",MimeUtility.getDefaultMimeCharset());
        }
    }


    public void setText(String text) {
        this.text = text;
        // setText always resets the charset to the default MIME charset, replacing any earlier
        // choice; setTextWithCharset keeps the given one.
        setContentTypeCharset(MimeUtility.getDefaultMimeCharset());
    }


    public void setTextWithCharset(String text,String charset) {
        this.text = text;
        setContentTypeCharset(charset);
    }


    public void writeTo(OutputStream out) throws MessagingException {
        try {
            // Nothing is written, not even headers, when there is no text.
            if (this.text==null) return;

            // 1. Determine charset
            String charset = null;

            if (getCharset()!=null) charset = getCharset();
                else charset = MimeUtility.getDefaultMimeCharset();

            // Doing this before super.writeTo makes the written Content-Type name the charset used
            // to encode the body below.
            setContentTypeCharset(charset);

            // 2. Write subpart headers
            super.writeTo(out);

            // 3. Encode the body text as 7bit, quoted-printable or base64
            String transferEncoding = getTransferEncoding();

            OutputStream strm = null;

            if (transferEncoding.equals("7bit")) {
                strm = out;
            } else if (transferEncoding.equals("quoted-printable")) {
                strm = new QuotedPrintableOutputStream(out);
            } else if (transferEncoding.equals("base64")) {
                strm = new Base64OutputStream(out);
            }

        // 4. write out the subpart body
            if (strm!=null) strm.write(this.text.getBytes(MimeUtility.mimeToJava(charset)));

            // The encoding stream is flushed rather than closed, which leaves the caller's stream
            // open. QuotedPrintableOutputStream writes a held-back trailing space only on flush.
            strm.flush();

        } catch (IOException e) {
            throw new MessagingException();
        }
    }
}
