/*
 * Writes MailMessage, its headers and its multipart body to byte streams and reads the result back
 * with Jakarta Mail, so an independent parser checks the output. Further tests check that write
 * failures surface as MessagingException and that header values are encoded, folded and kept in
 * step with their parameters.
 */
package bellano.mail;

import static org.junit.jupiter.api.Assertions.*;

import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeUtility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MailMessageTest {

    static String written(Header header) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        header.writeTo(out);
        return out.toString("US-ASCII");
    }

    @Test
    void writesHeadersAndMultipartBody(@TempDir File dir) throws Exception {
        File pdf = new File(dir, "report.pdf");
        // A mix of ASCII, high bytes, a zero and a line feed, so the round trip shows binary
        // content survives unchanged.
        byte[] bytes = { 37, 80, 68, 70, (byte)0xE2, (byte)0xE3, 0, 10, (byte)0xFF };
        Files.write(pdf.toPath(), bytes);

        MailMessage message = new MailMessage();
        message.setFrom(new MailAddress("alice@example.org"));
        message.addTo(new MailAddress("bob@example.org"));
        message.addTo(new MailAddress("carol@example.org"));
        message.addCc(new MailAddress("dave@example.org"));
        message.setSubject("Report");
        message.addHeader(new RawHeader("X-Mailer", "bellano"));
        MimeMultipart body = new MimeMultipart();
        body.addBodyPart(new TextBodyPart("Hello Bob"));
        body.addBodyPart(new FileAttachment(pdf));
        message.setBody(body);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        message.writeTo(out);
        String text = out.toString("US-ASCII");

        // Fixes the header order: a generated Date, Sender copied from From, recipients joined by
        // comma and space, Message-Id and Mime-Version, then the added headers, with Content-Type
        // last; the \s+ allows the boundary parameter to be folded.
        assertTrue(text.matches("(?s)Date: .+\r\nFrom: alice@example.org\r\nSender: alice@example.org\r\nSubject: Report\r\n"
            + "To: bob@example.org, carol@example.org\r\nCc: dave@example.org\r\nMessage-Id: <.+>\r\nMime-Version: 1.0\r\n"
            + "X-Mailer: bellano\r\nContent-Type: multipart/mixed; boundary =\\s+bellano.*"), text);

        MimeMessage parsed = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(out.toByteArray()));
        // Fully qualified because this package has its own MimeMultipart.
        jakarta.mail.internet.MimeMultipart parts = (jakarta.mail.internet.MimeMultipart)parsed.getContent();
        assertEquals(2, parts.getCount());
        assertEquals("Hello Bob", parts.getBodyPart(0).getContent());
        assertEquals("application/pdf", parts.getBodyPart(1).getContentType());
        assertArrayEquals(bytes, parts.getBodyPart(1).getInputStream().readAllBytes());
    }

    @Test
    void refusesToWriteWithoutRecipientOrBody() throws Exception {
        MailMessage message = new MailMessage();
        message.setBody(new MimeMultipart());
        // No recipients are set, so writing fails even with a body.
        assertThrows(MessagingException.class, () -> message.writeTo(new ByteArrayOutputStream()));

        // A failing stream is reported: by the message at its first line end, by the multipart
        // at the blank line after its headers
        OutputStream lineEnd = new OutputStream() {
            // Fails only single-byte writes and swallows array writes, so the failure hits the
            // first place a single byte is written.
            public void write(int b) throws IOException {
                throw new IOException("disk full");
            }

            public void write(byte[] b, int off, int len) {
            }
        };
        OutputStream blankLine = new OutputStream() {
            final StringBuilder written = new StringBuilder();

            public void write(int b) throws IOException {
                // Throws on a CR that follows a CRLF, which is the start of a blank line.
                if (b == '\r' && written.toString().endsWith("\r\n")) throw new IOException("disk full");
                written.append((char)b);
            }
        };
        message.addTo(new MailAddress("bob@example.org"));
        MimeMultipart body = new MimeMultipart();
        body.addBodyPart(new TextBodyPart("Hello"));
        message.setBody(body);
        // The IOException's message is carried into the MessagingException.
        assertEquals("disk full", assertThrows(MessagingException.class, () -> message.writeTo(lineEnd)).getMessage());
        assertEquals("disk full", assertThrows(MessagingException.class, () -> body.writeTo(blankLine)).getMessage());
    }

    @Test
    void encodesHeaderValuesAsEncodedWords() throws Exception {
        assertEquals("Subject: =?ISO-8859-1?B?5Q==?=", written(new Header("Subject", "\u00e5", "ISO-8859-1")));
        // Without a charset, ASCII stays plain and the rest takes the default charset
        assertEquals("Subject: plain", written(new Header("Subject", "plain")));
        assertEquals("Subject: =?UTF-8?B?w6U=?=", written(new Header("Subject", "\u00e5")));

        // Umlauts and three euro signs give more bytes than one 45-byte UTF-8 word holds, which
        // forces several words.
        String long_ = "\u00c4rger \u00fcber die M\u00e4rz-Abrechnung, die noch immer nicht bezahlt ist \u20ac\u20ac\u20ac";
        String words = Base64Codec.encodeWord(long_, "UTF-8");
        for (String word : words.split(" ")) {
            assertTrue(word.length() <= 75 && word.startsWith("=?UTF-8?B?") && word.endsWith("?="), word);
        }
        assertTrue(words.split(" ").length > 1);
        // MimeUtility here is Jakarta's, imported by name, which shadows this package's own class;
        // decoding back to the same text shows that no character was split.
        assertEquals(long_, MimeUtility.decodeText(words));
    }

    @Test
    void foldsLongRawHeaderLines() throws Exception {
        // With the "X-Long: " prefix, the first line ends after the a run at 38 chars and the
        // second holds the space and b run, 41 chars. The c run has only its leading space within
        // reach, so it breaks at the next space, 91 chars long, leaving " d" as the fourth line.
        String value = "a".repeat(30) + " " + "b".repeat(40) + " " + "c".repeat(90) + " d";
        String folded = written(new RawHeader("X-Long", value));
        assertEquals("X-Long: " + value, folded.replace("\r\n", ""));
        String[] lines = folded.split("\r\n");
        assertEquals(4, lines.length);
        assertTrue(lines[0].length() <= 76 && lines[1].length() <= 76, folded);
        assertEquals(" " + "c".repeat(90), lines[2]);
        // A line within 76 chars is written unchanged.
        assertEquals("X-Short: " + "x y", written(new RawHeader("X-Short", "x y")));
    }

    @Test
    void keepsContentHeadersInStepWithTheirParameters() throws Exception {
        ContentTypeHeader type = new ContentTypeHeader("text", "plain");
        type.getParameters().setParameter("charset", "UTF-8");
        assertEquals("text/plain; charset = UTF-8", type.getValue());
        // Parameter names match without regard to case, so CHARSET replaces charset; a value
        // without a slash is ignored.
        type.getParameters().setParameter("CHARSET", "ISO-8859-1");
        type.setValue("no slash");
        assertEquals("text/plain; charset = ISO-8859-1", type.getValue());
        // A new type keeps the parameters, and subtypes with dots and plus are accepted.
        type.setValue("text/html");
        assertEquals("text/html; charset = ISO-8859-1", type.getValue());
        type.setValue("application/vnd.hal+xml");
        assertEquals("application/vnd.hal+xml; charset = ISO-8859-1", type.getValue());

        ContentDispositionHeader disposition = new ContentDispositionHeader(ContentDispositionHeader.ATTACHMENT);
        // A non-ASCII file name becomes an encoded word in the given charset, and getFileName
        // decodes it back.
        disposition.setFileName("\u00e4.txt", "ISO-8859-1");
        disposition.setSize(12);
        assertEquals("attachment; filename = =?ISO-8859-1?B?5C50eHQ=?=; size = 12", disposition.getValue());
        assertEquals("\u00e4.txt", disposition.getFileName());
        // An unknown charset is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> disposition.setFileName("a", "X-NONE"));
    }
}
