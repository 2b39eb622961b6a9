/*
 * Names the message headers other than the MIME content headers as string constants, for any class
 * that implements or refers to this interface.
 */
package bellano.mail;

/**
 * All Mail Headers that are not MimeHeaders
 */
public interface MailHeaders
{
	String CC = "Cc";
	String DATE = "Date";
	String ERRORS_TO = "Errors-To";
	String FROM = "From";
	String IN_REPLY_TO = "In-Reply-To";
	/**
	 * MailMessage.writeTo writes a header of this name whose value is a generated boundary in
	 * angle brackets.
	 */
	String MESSAGE_ID = "Message-Id";
	String RETURN_PATH = "Return-Path";
	String RECEIVED = "Received";
	String REPLY_TO = "Reply-To";
	String RESENT_DATE = "Resent-Date";
	String RESENT_FROM = "Resent-From";
	String RESENT_MESSAGE_ID = "Resent-Message-Id";
	String SENDER = "Sender";
	String SUBJECT = "Subject";
	String TO = "To";
}
