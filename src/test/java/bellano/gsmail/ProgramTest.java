/*
 * Runs the command-line Main in a separate JVM and the GSMail entry points in this JVM against a
 * local TestSmtpServer. Each test writes its descriptions into a fresh temporary directory. A run
 * is checked by its exit status or result code and by the files it leaves beside the description:
 * name.log for the protocol trace, name.err for the failure text, and log.txt in the working
 * directory for unexpected exceptions. In-process calls are wrapped so that the test runner's
 * console survives them.
 */
package bellano.gsmail;

import static org.junit.jupiter.api.Assertions.*;

import bellano.mail.TestSmtpServer;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Main as a user starts it, in a child JVM, and GSMail as a calling program uses it.
 */
class ProgramTest {

    @TempDir
    File dir;

    /**
     * Wraps the elements in a mail root with a UTF-8 XML declaration, so non-ASCII subjects reach
     * the parser intact.
     */
    File describe(String name, String elements) throws Exception {
        File desc = new File(dir, name + ".xml");
        Files.write(desc.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<mail>\n" + elements + "\n</mail>\n")
            .getBytes(StandardCharsets.UTF_8));
        return desc;
    }

    static String smtp(int port, String auth) {
        return "<smtp host=\"127.0.0.1\" port=\"" + port + "\" " + auth + "/>";
    }

    static final String ADDRESSES = "<from>alice@example.org</from><to>bob@example.org</to>";

    String read(String name) throws Exception {
        File file = new File(dir, name);
        // Answers null for a file that was never created, which lets tests assert that no .err
        // appeared.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
    }

    /** Runs Main in a child JVM in dir; answers the exit status and the console text. */
    Object[] main(String... args) throws Exception {
        // Uses the running JDK's java binary and class path, and forces UTF-8 as the default
        // encoding so the console bytes decode with the charset used below.
        List<String> command = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-Dfile.encoding=UTF-8", "-cp", System.getProperty("java.class.path"), "bellano.gsmail.Main"));
        command.addAll(List.of(args));
        // The working directory is dir, so relative attachment paths and log.txt resolve there;
        // error output merges into the single console text.
        Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
        // Reading all output before waitFor keeps the child from blocking on a full pipe.
        String console = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new Object[]{ process.waitFor(), console };
    }

    /** Runs a call in this JVM that redirects and closes the standard streams, then restores them. */
    static <T> T keepingStreams(Callable<T> call) throws Exception {
        PrintStream out = System.out, err = System.err;
        try {
            return call.call();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
    }

    static int send(File desc) throws Exception {
        // Uses the instance send, which answers a result code per failure kind, as the last test
        // shows.
        return keepingStreams(() -> new GSMail().send(desc.getPath()));
    }

    @Test
    void mainSendsTheDescribedMail() throws Exception {
        File note = new File(dir, "note.txt");
        // Written in ISO-8859-1 with bare LF endings, which the received part shows as CRLF.
        Files.write(note.toPath(), "caf\u00e9\nline two\n".getBytes(StandardCharsets.ISO_8859_1));
        File blob = new File(dir, "blob.bin");
        byte[] bytes = new byte[1000];
        // 31 is odd, so i * 31 modulo 256 runs through every byte value within the first 256
        // entries, and the attachment covers all bytes.
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte)(i * 31);
        Files.write(blob.toPath(), bytes);

        try (TestSmtpServer server = TestSmtpServer.withLogin()) {
            // Combines login, two to and one cc, a non-ASCII subject and body, and both a relative
            // and an absolute attachment.
            File desc = describe("mail", smtp(server.port(), "user=\"alice\" password=\"secret\"")
                + "<from>alice@example.org</from><to>bob@example.org</to><to>carol@example.org</to>"
                + "<cc>dave@example.org</cc><subject>Gr\u00fc\u00dfe \u20ac</subject>"
                + "<text charset=\"ISO-8859-1\">Hallo Bob, sch\u00f6ne Gr\u00fc\u00dfe</text>"
                + "<attachment>note.txt</attachment><attachment>" + blob.getPath() + "</attachment>");
            Object[] run = main(desc.getPath());
            assertEquals(0, run[0], (String)run[1]);

            TestSmtpServer.Received received = server.received.get(0);
            assertEquals("alice@example.org", received.from);
            // The cc address joins the envelope recipients after the to addresses.
            assertEquals(List.of("bob@example.org", "carol@example.org", "dave@example.org"), received.recipients);
            MimeMessage message = received.parse();
            assertEquals("Gr\u00fc\u00dfe \u20ac", message.getSubject());
            MimeMultipart parts = (MimeMultipart)message.getContent();
            assertEquals(3, parts.getCount());
            assertEquals("Hallo Bob, sch\u00f6ne Gr\u00fc\u00dfe", parts.getBodyPart(0).getContent());
            assertEquals("caf\u00e9\r\nline two\r\n", new String(parts.getBodyPart(1).getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1));
            assertArrayEquals(bytes, parts.getBodyPart(2).getInputStream().readAllBytes());

            String log = read("mail.log");
            // The log keeps the protocol exchange but never the password.
            assertTrue(log.contains("sendCommand - sent : AUTH LOGIN") && log.contains("readResponse - received : 250"), log);
            assertFalse(log.contains("secret"));
            assertNull(read("mail.err"));
        }
    }

    @Test
    void mainReportsEachFailure() throws Exception {
        // With no argument the exit is 255 and the console shows usage text.
        Object[] run = main();
        assertEquals(255, run[0]);
        assertTrue(((String)run[1]).startsWith("Usage:"), (String)run[1]);

        // Before output is redirected, the missing file is reported both on the console and in its
        // .err.
        run = main(new File(dir, "missing.xml").getPath());
        assertEquals(255, run[0]);
        assertTrue(((String)run[1]).contains("missing.xml is not a file"));
        assertTrue(read("missing.err").contains("missing.xml is not a file"));

        // Once the output is redirected, messages go to the .log instead of the console
        run = main(describe("nofrom", "<to>bob@example.org</to>").getPath());
        assertEquals(255, run[0]);
        assertEquals("", run[1]);
        assertEquals("The mail description has no sender (from)", read("nofrom.err"));
        assertTrue(read("nofrom.log").contains("no sender"));

        // An empty from or to counts as not given; a missing attachment is named
        run = main(describe("emptyfrom", smtp(TestSmtpServer.closedPort(), "") + "<from> </from><to>bob@example.org</to>").getPath());
        // The SMTP port is closed, so this failure shows the empty from is caught before any
        // connection.
        assertEquals(255, run[0]);
        assertEquals("The mail description has no sender (from)", read("emptyfrom.err"));

        run = main(describe("emptyto", "<from>alice@example.org</from><to></to>").getPath());
        assertEquals(255, run[0]);
        assertEquals("The mail description has no recipient (to)", read("emptyto.err"));

        try (TestSmtpServer server = TestSmtpServer.withPlain()) {
            // With a live server, the missing attachment is the failure that gets reported.
            run = main(describe("attachment", smtp(server.port(), "") + ADDRESSES + "<attachment>missing.pdf</attachment>").getPath());
            assertEquals(255, run[0]);
            assertEquals("missing.pdf (No such file or directory)", read("attachment.err"));
        }

        run = main(describe("broken", "<from>alice@example.org").getPath());
        assertEquals(255, run[0]);
        // An unclosed element fails the XML parse, and the parser's message reaches the .err.
        assertTrue(read("broken.err").contains("must be terminated"), read("broken.err"));

        run = main(describe("refused", smtp(TestSmtpServer.closedPort(), "") + ADDRESSES).getPath());
        assertEquals(255, run[0]);
        assertEquals("Cannot connect to the SMTP server 127.0.0.1", read("refused.err"));

        // Any other failure leaves its stack trace in log.txt of the working directory, and fails too
        run = main(describe("charset", ADDRESSES + "<text charset=\"X-NONE\">x</text>").getPath());
        assertEquals(255, run[0]);
        assertTrue(read("log.txt").contains("java.lang.IllegalArgumentException: Invalid MIME charset : X-NONE."), read("log.txt"));
    }

    @Test
    void mainBuildsButSendsNothingWithoutHost() throws Exception {
        // An smtp element with no host: the mail is built, nothing is sent, the exit is 0 and the
        // log stays empty.
        Object[] run = main(describe("nohost", ADDRESSES + "<smtp port=\"2525\"/><text>Hello</text>").getPath());
        assertEquals(0, run[0], (String)run[1]);
        assertNull(read("nohost.err"));
        assertEquals("", read("nohost.log"));
    }

    @Test
    void mainRunsForAnEmbeddingProgram() throws Exception {
        File desc = describe("embedded", ADDRESSES + "<subject>Hi</subject>");
        keepingStreams(() -> {
            // Main.run is called directly, as an embedding program would; it still creates the
            // .log, empty, and no .err.
            new Main().run(desc.getPath());
            return null;
        });
        assertEquals("", read("embedded.log"));
        assertNull(read("embedded.err"));
    }

    @Test
    void gsmailSendsForACallingProgram() throws Exception {
        try (TestSmtpServer server = TestSmtpServer.withPlain()) {
            File desc = describe("call", smtp(server.port(), "user=\"alice\" password=\"secret\"") + ADDRESSES
                + "<subject>Call</subject><text>From a program</text>");
            // sendMail answers 1 on success; the PLAIN server makes the log show AUTH PLAIN.
            assertEquals(1, (int)keepingStreams(() -> GSMail.sendMail(desc.getPath())));
            assertEquals("Call", server.received.get(0).parse().getSubject());
            assertTrue(read("call.log").contains("AUTH PLAIN"));
        }
    }

    @Test
    void gsmailAnswersAResultCodePerFailure() throws Exception {
        // Codes by failure: -1 for a missing file, -2 for bad XML, -4 for an unusable description.
        assertEquals(-1, send(new File(dir, "missing.xml")));
        assertEquals(-2, send(describe("broken", "<from>")));
        assertEquals(-4, send(describe("nohost", ADDRESSES)));
        // A missing host answers -4 but leaves no .err, while the other -4 cases write one.
        assertNull(read("nohost.err"));
        assertEquals(-4, send(describe("emptyfrom", smtp(TestSmtpServer.closedPort(), "") + "<from></from><to>bob@example.org</to>")));

        File port = describe("port", "<smtp host=\"127.0.0.1\" port=\"smtp\"/>" + ADDRESSES);
        assertEquals(-4, send(port));
        // Sending twice appends to the same .err, hence the message appears twice.
        assertEquals(-4, send(port));
        assertEquals("The SMTP port smtp is not a number".repeat(2), read("port.err"));

        assertEquals(-7, send(describe("refused", smtp(TestSmtpServer.closedPort(), "") + ADDRESSES)));
        assertEquals(-8, send(describe("charset", ADDRESSES + "<text charset=\"X-NONE\">x</text>")));
        try (TestSmtpServer server = TestSmtpServer.withPlain()) {
            // A wrong password answers -6, and the .err keeps the server's 535 reply.
            assertEquals(-6, send(describe("password", smtp(server.port(), "user=\"alice\" password=\"wrong\"") + ADDRESSES)));
            assertTrue(read("password.err").contains("535"), read("password.err"));
            assertEquals(-7, send(describe("rejected", smtp(server.port(), "")
                + "<from>alice@example.org</from><to>r550@example.org</to>")));
            assertEquals("The SMTP server accepted none of the recipients", read("rejected.err"));
            assertEquals(-7, send(describe("attachment", smtp(server.port(), "") + ADDRESSES + "<attachment>missing.pdf</attachment>")));
            assertEquals("missing.pdf (No such file or directory)", read("attachment.err"));
            // None of the failing sends delivered a message.
            assertTrue(server.received.isEmpty());
        }
    }
}
