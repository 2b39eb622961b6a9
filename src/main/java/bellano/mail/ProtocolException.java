/*
 * Messaging exception subtype with no added state, created with or without a message.
 */
package bellano.mail;

public class ProtocolException extends MessagingException {

    public ProtocolException() {}

    public ProtocolException(String message) {
        super(message);
    }
}
