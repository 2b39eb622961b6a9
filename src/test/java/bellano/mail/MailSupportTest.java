/*
 * Unit tests for the mail support helpers: MIME and Java charset names, mapping-table parsing,
 * content types by extension, RFC 822 dates, header and parameter lists, address and exception
 * text, and line reading. Most tests build objects and check their output. Two tests change shared
 * state: one puts an entry into the map from MimeUtility.getMimeToJavaMap, and the date test sets
 * the JVM default time zone. Both restore it in a finally block, so later tests see the original
 * state.
 */
package bellano.mail;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class MailSupportTest {

    @Test
    void mapsCharsetsBetweenMimeAndJava() {
        assertTrue(MimeUtility.isMimeCharsetKnown("iso-8859-1"));
        assertFalse(MimeUtility.isMimeCharsetKnown("X-NONE"));
        // The lookup ignores case: upper-case ISO-8859-1 maps just as the lower-case form is known
        // above.
        assertEquals("ISO8859_1", MimeUtility.mimeToJava("ISO-8859-1"));
        assertEquals("ASCII", MimeUtility.mimeToJava("us-ascii"));
        // A name with no mapping comes back unchanged; javaToMime does the same for x-other below.
        assertEquals("X-NONE", MimeUtility.mimeToJava("X-NONE"));
        assertEquals("windows-1252", MimeUtility.javaToMime("Cp1252"));
        assertEquals("US-ASCII", MimeUtility.javaToMime("ANSI_X3.4-1968"));
        assertEquals("x-other", MimeUtility.javaToMime("x-other"));
        assertEquals("UTF-8", MimeUtility.getDefaultMimeCharset());
    }

    @Test
    void takesTheFirstSupportedCandidateOfAMappingLine() {
        MappingTableLoader loader = new MappingTableLoader("none");
        // The line has two candidates separated by ';' and a trailing '#' comment; both are kept
        // under the upper-cased key, so the choice between them is made at lookup time.
        loader.parseLine("x-test = NoSuchCharset ; UTF8 # comment");
        // A line with no '=' adds nothing, which is why the table ends with one entry.
        loader.parseLine("too short");
        Hashtable table = loader.entries;
        assertEquals(1, table.size());
        assertEquals(2, ((Vector)table.get("X-TEST")).size());

        // The parsed Vector goes into the shared map so that mimeToJava can be tried on it; the
        // finally removes it so no other test sees X-TEST.
        MimeUtility.getMimeToJavaMap().put("X-TEST", table.get("X-TEST"));
        try {
            // NoSuchCharset is passed over because the JVM does not support it, so the first
            // supported candidate, UTF8, is returned.
            assertEquals("UTF8", MimeUtility.mimeToJava("x-test"));
        } finally {
            MimeUtility.getMimeToJavaMap().remove("X-TEST");
        }
        // A table resource that cannot be found yields null rather than an exception.
        assertNull(MappingTableLoader.loadTable("missing.map"));
    }

    @Test
    void findsContentTypeByExtension() {
        assertEquals("application/pdf", MimeTypeMap.getContentType(".pdf"));
        assertEquals("text/plain", MimeTypeMap.getContentType("TXT"));
        assertEquals("application/*", MimeTypeMap.getContentType(".unknown"));
    }

    @Test
    void formatsRfc822DatesWithNumericOffset() {
        TimeZone saved = TimeZone.getDefault();
        try {
            // Kolkata is UTC+5:30, so epoch 0 reads 05:30 on 1 Jan and the offset keeps its half
            // hour as +0530.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
            assertEquals("Thu, 1 Jan 1970 05:30:00 +0530 (IST)", new Rfc822DateFormat().format(new Date(0)));
            TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
            // Sao Paulo is three hours behind UTC at epoch 0, so the date rolls back to 31 Dec
            // 1969 21:00 with the offset -0300.
            assertEquals("Wed, 31 Dec 1969 21:00:00 -0300 (BRT)", new Rfc822DateFormat().format(new Date(0)));
            // A zone set on the formatter gives the offset too
            Rfc822DateFormat format = new Rfc822DateFormat();
            format.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
            assertEquals("Thu, 1 Jan 1970 05:30:00 +0530 (IST)", format.format(new Date(0)));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    void keepsOneHeaderAndParameterPerName() {
        HeaderList list = new HeaderList();
        Header first = new Header("X-A", "1");
        list.addHeader(first);
        // x-a differs from X-A only in case, so addHeader keeps the first header and drops this
        // one; setHeader then replaces X-B's value, which leaves two headers.
        list.addHeader(new Header("x-a", "2"));
        list.addHeader(new Header("X-B", "3"));
        list.setHeader("X-B", "4");
        assertEquals(2, list.getHeaderCount());
        assertEquals("1", list.getHeader("X-a").getValue());
        assertEquals("4", list.getHeaderAt(1).getValue());
        // A new Header with the same name and value is not removed; only passing the same
        // instance, first, removes it.
        list.removeHeader(new Header("X-A", "1"));
        assertEquals(2, list.getHeaders().length);
        list.removeHeader(first);
        Enumeration all = list.getAllHeaders();
        assertEquals("X-B", ((Header)all.nextElement()).getName());
        assertFalse(all.hasMoreElements());

        ParameterList parameters = new ParameterList();
        parameters.setParameter("a", "1");
        parameters.setParameter("b", "2");
        // Names match ignoring case: "A" overwrites a's value but keeps the first-seen name, and
        // addParameter with "B" leaves b at 2.
        parameters.setParameter("A", "3");
        parameters.addParameter(new HeaderParameter("B", "4"));
        // encode writes each parameter as "; name = value" in insertion order.
        assertEquals("; a = 3; b = 2", parameters.encode());
        assertEquals("2", parameters.getParameter("B"));
    }

    @Test
    void describesAddressesAndErrors() throws Exception {
        assertEquals("MailAddress : [ bob@example.org ]", new MailAddress("bob@example.org").toString());
        assertThrows(IllegalArgumentException.class, () -> new MailAddress(null));
        // The unknown type code 99 is stored as TYPE_TO.
        TypedAddress typed = new TypedAddress(99, new MailAddress("x@y"));
        assertEquals(TypedAddress.TYPE_TO, typed.getType());
        typed.setType(TypedAddress.TYPE_CC);
        assertEquals(TypedAddress.TYPE_CC, typed.getType());

        // toString appends the nested exception's own toString in brackets.
        assertEquals("bellano.mail.MessagingException: failed [ Nested Exception : java.io.IOException: down ]",
            new MessagingException("failed", new java.io.IOException("down")).toString());
        // The detail text follows the class name with no separator; the no-argument form gives
        // only the class name.
        assertEquals("MailAddressExceptioninvalid address = x", new MailAddressException("x").toString());
        assertEquals("MailAddressException", new MailAddressException().toString());
    }

    @Test
    void readsLinesEndedByCrLfLfOrNothing() throws Exception {
        // The input mixes CRLF, LF, a bare CR and a last line with no terminator. A bare CR is
        // dropped rather than ending a line, so c and d join. Two terminators in a row give an
        // empty line. End of stream returns the pending "e", then null.
        LineInputStream in = new LineInputStream(new ByteArrayInputStream("a\r\nb\nc\rd\r\n\ne".getBytes("US-ASCII")));
        assertEquals("a", in.readLine());
        assertEquals("b", in.readLine());
        assertEquals("cd", in.readLine());
        assertEquals("", in.readLine());
        assertEquals("e", in.readLine());
        assertNull(in.readLine());
    }
}
