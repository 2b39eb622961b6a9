package bellano.mail;

import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.subethamail.smtp.AuthenticationHandlerFactory;
import org.subethamail.smtp.MessageContext;
import org.subethamail.smtp.MessageHandler;
import org.subethamail.smtp.RejectException;
import org.subethamail.smtp.auth.EasyAuthenticationHandlerFactory;
import org.subethamail.smtp.auth.LoginFailedException;
import org.subethamail.smtp.auth.PlainAuthenticationHandlerFactory;
import org.subethamail.smtp.auth.UsernamePasswordValidator;
import org.subethamail.smtp.server.SMTPServer;

/**
 * A real SMTP server (subethasmtp) on 127.0.0.1 for the tests. It accepts the user alice with
 * the password secret, and rejects a recipient named r&lt;code&gt;@... with that reply code.
 */
public class TestSmtpServer implements AutoCloseable {

    /**
     * One delivered transaction, in the order the server saw it.
     */
    public static final class Received {
        public String from;
        public final List<String> recipients = new ArrayList<>();
        public byte[] data;

        public MimeMessage parse() throws Exception {
            // An empty Properties session is enough, because the bytes are only parsed, never
            // sent.
            return new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(data));
        }
    }

    /**
     * Any other user or password throws LoginFailedException, which the client tests see as a 535
     * reply.
     */
    public static final UsernamePasswordValidator ALICE = (user, password, context) -> {
        if (!"alice".equals(user) || !"secret".equals(password)) throw new LoginFailedException();
    };

    /**
     * Written from the server's session threads and read from the test thread, hence a
     * copy-on-write list.
     */
    public final List<Received> received = new CopyOnWriteArrayList<>();
    private final SMTPServer server;

    /** With AUTH LOGIN and PLAIN offered. */
    public static TestSmtpServer withLogin() {
        return new TestSmtpServer(new EasyAuthenticationHandlerFactory(ALICE));
    }

    /** With only AUTH PLAIN offered. */
    public static TestSmtpServer withPlain() {
        return new TestSmtpServer(new PlainAuthenticationHandlerFactory(ALICE));
    }

    public TestSmtpServer(AuthenticationHandlerFactory auth) {
        // Port 0 lets the system choose a free port; port() reports the one allocated.
        SMTPServer.Builder builder = SMTPServer.port(0).messageHandlerFactory(this::handler);
        try {
            builder.bindAddress(InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // With a null factory no authentication handler is set.
        if (auth != null) builder.authenticationHandlerFactory(auth);
        server = builder.build();
        server.start();
    }

    /** A port on 127.0.0.1 that nothing listens on. */
    public static int closedPort() throws IOException {
        // The socket is closed when the try ends, so the returned port is free but nothing listens
        // on it.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }

    public int port() {
        return server.getPortAllocated();
    }

    private MessageHandler handler(MessageContext context) {
        Received message = new Received();
        return new MessageHandler() {
            public void from(String from) {
                message.from = from;
            }

            public void recipient(String recipient) throws RejectException {
                if (recipient.matches("r\\d{3}@.*")) {
                    throw new RejectException(Integer.parseInt(recipient.substring(1, 4)), "rejected " + recipient);
                }
                message.recipients.add(recipient);
            }

            public String data(InputStream data) throws IOException {
                message.data = data.readAllBytes();
                // The message is recorded only after the full DATA stream has been read.
                received.add(message);
                return null;
            }

            public void done() {
            }
        };
    }

    public void close() {
        server.stop();
    }
}
