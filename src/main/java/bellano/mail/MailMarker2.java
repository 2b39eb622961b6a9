/*
 * Declares an empty public class whose only member is a no-argument constructor that does nothing.
 */
package bellano.mail;

public class MailMarker2 {
    public MailMarker2() {
    }
}
