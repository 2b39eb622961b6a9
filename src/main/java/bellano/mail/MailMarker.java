package bellano.mail;

/**
 * Marker interface of the mail package
 */
public interface MailMarker
{

}
