/*
 * Messaging exception that stores an optional cause in the inherited nextException field alongside
 * an optional message.
 */
package bellano.mail;

public class NestedMessagingException extends MessagingException {
    public NestedMessagingException() {}

    public NestedMessagingException(Exception e) {
        this(null,e);
    }

    public NestedMessagingException(String s) {
        this(s,null);
    }

    public NestedMessagingException(String s,Exception e) {
        super(s);
        nextException = e;
    }
}
