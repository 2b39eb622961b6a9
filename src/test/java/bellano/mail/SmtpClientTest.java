package bellano.mail;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class SmtpClientTest {

    static MailMessage message(String text, String... to) throws Exception {
        MailMessage message = new MailMessage();
        message.setFrom(new MailAddress("alice@example.org"));
        for (String address : to) message.addTo(new MailAddress(address));
        MimeMultipart body = new MimeMultipart();
        body.addBodyPart(new TextBodyPart(text));
        message.setBody(body);
        return message;
    }

    static String text(TestSmtpServer.Received received) throws Exception {
        // The stored DATA bytes are parsed with Jakarta Mail, so the check sees the body as a
        // standard parser reads it.
        jakarta.mail.internet.MimeMultipart body = (jakarta.mail.internet.MimeMultipart)received.parse().getContent();
        return (String)body.getBodyPart(0).getContent();
    }

    @Test
    void sendsThroughLoginAndQuits() throws Exception {
        try (TestSmtpServer server = TestSmtpServer.withLogin()) {
            SmtpClient client = new SmtpClient("127.0.0.1", server.port());
            client.setDebug(false);
            assertTrue(client.login("alice", "secret"));
            // The body has a line starting with a dot and a line holding only a dot, which would
            // end DATA if sent as is. The expected text shows both arriving intact, and bare LF
            // coming back as CRLF.
            client.sendMessage(message("Hello\n.hidden dot\n.\nend", "bob@example.org", "carol@example.org"));
            client.disconnect();

            TestSmtpServer.Received received = server.received.get(0);
            assertEquals("alice@example.org", received.from);
            assertEquals(List.of("bob@example.org", "carol@example.org"), received.recipients);
            assertEquals("Hello\r\n.hidden dot\r\n.\r\nend", text(received));
        }
    }

    @Test
    void wrongPasswordFailsLoginWithEitherMechanism() {
        // Try-with-resources on the existing variable closes each server before the next one is
        // tried; withPlain offers only PLAIN, so the client has to use that mechanism.
        for (TestSmtpServer server : new TestSmtpServer[]{ TestSmtpServer.withLogin(), TestSmtpServer.withPlain() }) {
            try (server) {
                SmtpClient client = new SmtpClient("127.0.0.1", server.port());
                client.setDebug(false);
                ProtocolException e = assertThrows(ProtocolException.class, () -> client.login("alice", "wrong"));
                // 535 is the SMTP reply for failed authentication, passed through in the exception
                // message.
                assertTrue(e.getMessage().startsWith("535"), e.getMessage());
            }
        }
    }

    @Test
    void sortsRecipientRepliesAndResetsWhenNoneIsAccepted() throws Exception {
        try (TestSmtpServer server = TestSmtpServer.withLogin()) {
            SmtpClient client = new SmtpClient("127.0.0.1", server.port());
            client.setDebug(false);
            // Null credentials still open the session that sendMessage needs, with no AUTH step.
            client.login(null, null);

            // 452 and 550 drop their recipient, the mail still goes to the accepted one
            client.sendMessage(message("one", "r452@example.org", "bob@example.org", "r550@example.org"));
            assertEquals(List.of("bob@example.org"), server.received.get(0).recipients);

            // 451 and 553 both reject, so no recipient is left. The message is never delivered,
            // since the server's second entry later holds the fourth message.
            MessagingException none = assertThrows(MessagingException.class,
                () -> client.sendMessage(message("two", "r451@example.org", "r553@example.org")));
            assertEquals("The SMTP server accepted none of the recipients", none.getMessage());

            // An unexpected code stops at once with the server's reply
            MessagingException odd = assertThrows(MessagingException.class,
                () -> client.sendMessage(message("three", "r554@example.org", "bob@example.org")));
            // The message is not delivered either, although bob comes after the 554 recipient.
            assertTrue(odd.getMessage().startsWith("554"), odd.getMessage());

            // Both failures sent RSET, so the session takes a new MAIL FROM
            client.sendMessage(message("four", "carol@example.org"));
            assertEquals(List.of("carol@example.org"), server.received.get(1).recipients);
            client.disconnect();
        }
    }

    @Test
    void refusesToSendWithoutConnection() throws Exception {
        // closedPort gives a port with no listener, so the connection is refused.
        SmtpClient client = new SmtpClient("127.0.0.1", TestSmtpServer.closedPort());
        client.setDebug(false);
        // sendMessage before a successful login fails with a fixed message.
        MessagingException notConnected = assertThrows(MessagingException.class, () -> client.sendMessage(message("x", "bob@example.org")));
        assertEquals("Not connected to the SMTP server; call login first", notConnected.getMessage());
        MessagingException refused = assertThrows(MessagingException.class, () -> client.login(null, null));
        // The refused connection is reported with the host name.
        assertEquals("Cannot connect to the SMTP server 127.0.0.1", refused.getMessage());
    }

    /**
     * Answers each command with the next reply and gives back the commands it read.
     */
    static CompletableFuture<List<String>> scripted(ServerSocket listener, String... replies) {
        // supplyAsync runs the accept on another thread, so the test thread can drive the client
        // at the same time.
        return CompletableFuture.supplyAsync(() -> {
            List<String> seen = new ArrayList<>();
            try (Socket socket = listener.accept()) {
                // The timeout ends the thread with an exception if the client stops sending,
                // instead of leaving it blocked.
                socket.setSoTimeout(5000);
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
                OutputStream out = socket.getOutputStream();
                // The client has to read past the "220-" continuation line to the final "220 "
                // line before it sends EHLO.
                out.write("220-first\r\n220 ready\r\n".getBytes(StandardCharsets.US_ASCII));
                for (String reply : replies) {
                    // Each recorded line is one client command; readLine gives null if the client
                    // closes early.
                    seen.add(in.readLine());
                    out.write(reply.getBytes(StandardCharsets.US_ASCII));
                }
            } catch (Exception e) {
                // Failures such as the read timeout are recorded as text, so the test sees them in
                // the command list instead of getting a failed future.
                seen.add(e.toString());
            }
            return seen;
        });
    }

    @Test
    void fallsBackToHeloWhenEhloIsRefused() throws Exception {
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            CompletableFuture<List<String>> commands = scripted(listener, "502 no\r\n", "250-hi\r\n250 ok\r\n");
            SmtpClient client = new SmtpClient("127.0.0.1", listener.getLocalPort());
            client.setDebug(false);
            // Only two replies are scripted, so login has to finish after HELO without sending
            // another command.
            assertTrue(client.login("alice", "secret"));
            // Waits up to 10 seconds for the server thread to hand back what it read.
            List<String> seen = commands.get(10, TimeUnit.SECONDS);
            assertTrue(seen.get(0).startsWith("EHLO") && seen.get(1).startsWith("HELO"), seen.toString());
        }
    }

    /**
     * A multi-line EHLO reply offering only PLAIN, and "334 " with an empty text as the last line.
     */
    @Test
    void logsInWithPlainAfterBareContinuationReply() throws Exception {
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // The last EHLO line lists only PLAIN, so the client must choose it. The "334 " reply
            // has a space and empty text, which the client must accept as a continuation.
            CompletableFuture<List<String>> commands = scripted(listener,
                "250-hi\r\n250-SIZE 1000\r\n250 AUTH PLAIN\r\n", "334 \r\n", "235 ok\r\n");
            SmtpClient client = new SmtpClient("127.0.0.1", listener.getLocalPort());
            client.setDebug(false);
            assertTrue(client.login("alice", "secret"));
            List<String> seen = commands.get(10, TimeUnit.SECONDS);
            assertEquals("AUTH PLAIN", seen.get(1));
            // PLAIN sends one base64 token: an empty authorization id, NUL, user, NUL, password.
            assertEquals(java.util.Base64.getEncoder().encodeToString("\0alice\0secret".getBytes()), seen.get(2));
        }
    }
}
