/*
 * Checks the byte-level writers: the transfer-encoding choice for text and files, the
 * quoted-printable and base64 streams against Jakarta Mail and JDK decoders, and SMTP dot
 * stuffing.
 */
package bellano.mail;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EncodingTest {

    static String quotedPrintable(String text) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        QuotedPrintableOutputStream qp = new QuotedPrintableOutputStream(out);
        // ISO-8859-1 maps each char below 256 to one byte, so the test strings stand for exact
        // byte sequences.
        qp.write(text.getBytes("ISO-8859-1"));
        qp.flush();
        return out.toString("US-ASCII");
    }

    static String decodeQuotedPrintable(String text) throws Exception {
        // An independent decoder checks the round trip instead of the encoder's own view.
        return new String(jakarta.mail.internet.MimeUtility.decode(
            new ByteArrayInputStream(text.getBytes("US-ASCII")), "quoted-printable").readAllBytes(), "ISO-8859-1");
    }

    @Test
    void choosesTransferEncodingFromContent(@TempDir File dir) throws Exception {
        // Text with no non-ASCII stays 7bit, one accented char among plain text takes
        // quoted-printable, and text of only accented chars takes base64; files show the same
        // three outcomes.
        assertEquals("7bit", new TextBodyPart("plain text").getTransferEncoding());
        assertEquals("quoted-printable", new TextBodyPart("mostly plain text with \u00e9", "UTF-8").getTransferEncoding());
        assertEquals("base64", new TextBodyPart("\u00e9\u00e8\u00ea\u00eb", "UTF-8").getTransferEncoding());

        File ascii = new File(dir, "a.txt");
        Files.write(ascii.toPath(), "only ascii\n".getBytes("US-ASCII"));
        File latin = new File(dir, "b.txt");
        Files.write(latin.toPath(), "caf\u00e9 \u00e0 la carte\n".getBytes("ISO-8859-1"));
        File binary = new File(dir, "c.bin");
        Files.write(binary.toPath(), new byte[]{ 1, (byte)0x80, 0, (byte)0xFF });
        assertEquals("7bit", new FileAttachment(ascii).getTransferEncoding());
        assertEquals("quoted-printable", new FileAttachment(latin).getTransferEncoding());
        assertEquals("base64", new FileAttachment(binary).getTransferEncoding());
    }

    @Test
    void writesTextPartInItsCharsetAndEncoding() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new TextBodyPart("Gr\u00fc\u00dfe aus K\u00f6ln", "ISO-8859-1").writeTo(out);
        assertEquals("Content-Type: text/plain; charset = ISO-8859-1\r\nContent-Transfer-Encoding: quoted-printable\r\n\r\n"
            + "Gr=FC=DFe aus K=F6ln", out.toString("US-ASCII"));
    }

    @Test
    void quotedPrintableKeepsLinesShortAndEscapesTrailingSpaces() throws Exception {
        // Built to stress the encoder: 73 plain chars and then one escaped byte near the 76 limit,
        // a run longer than a line, a bare LF, thirty '=' that each need escaping, and a space
        // before CRLF.
        String text = "x".repeat(73) + "\u00ff" + "y".repeat(100) + "\n" + "=".repeat(30) + "\r\nend of line \r\n\u00ff";
        String encoded = quotedPrintable(text);
        for (String line : encoded.split("\r\n")) {
            assertTrue(line.length() <= 76, line);
            assertFalse(line.endsWith(" "), line);
        }
        assertTrue(encoded.contains("end of line=20\r\n"), encoded);
        // Decoding gives back the text with every line end as CRLF, including the bare LF.
        assertEquals(text.replace("\r\n", "\n").replace("\n", "\r\n"), decodeQuotedPrintable(encoded));
        // A space that ends the data is written too, escaped
        assertEquals("end=20", quotedPrintable("end "));
    }

    @Test
    void base64StreamWritesWholeGroupsOnFlush() throws Exception {
        // Lengths 0 to 3 cover each padding case, 57 and 58 sit on either side of one full 76-char
        // line, and 200 spans several lines.
        for (int length : new int[]{ 0, 1, 2, 3, 57, 58, 200 }) {
            byte[] data = new byte[length];
            for (int i = 0; i < length; i++) data[i] = (byte)(i * 7 + 3);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Base64OutputStream base64 = new Base64OutputStream(out);
            base64.write(data, 0, data.length);
            base64.flush();
            String encoded = out.toString("US-ASCII");
            // The JDK MIME encoder also breaks at 76 with CRLF and ends without one, so the output
            // must match it exactly.
            assertEquals(Base64.getMimeEncoder().encodeToString(data), encoded);
            assertArrayEquals(data, Base64.getMimeDecoder().decode(encoded));
        }
    }

    @Test
    void dotStuffingDoublesLeadingDotsAndEndsLinesWithCrLf() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Leading dots double after LF, CR or CRLF, each of which becomes CRLF; a dot inside a
        // line stays as it is.
        new DotStuffingOutputStream(out).write(".a\n.b\r.c\r\nd.e".getBytes("US-ASCII"));
        assertEquals("..a\r\n..b\r\n..c\r\nd.e", out.toString("US-ASCII"));
    }
}
