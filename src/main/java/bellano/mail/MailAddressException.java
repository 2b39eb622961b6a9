/*
 * Messaging exception that can carry the address it concerns. The address defaults to the empty
 * string, and toString adds it only when it is not empty.
 */
package bellano.mail;

public class MailAddressException extends MessagingException {

    protected String address = "";

    public MailAddressException() {}

    public MailAddressException(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public String toString() {
        // No separator follows the class name, so address "x" gives "MailAddressExceptioninvalid
        // address = x".
        final StringBuffer buf = new StringBuffer()
            .append("MailAddressException")
            .append((address.length()!=0)?new StringBuffer().append("invalid address = ")
                                                            .append(address).toString():"");

        return buf.toString();
    }
}
