package bellano.mail;

/**
 * A Collection Of Content Headers Names of a MIME part
 */
public interface ContentHeaders
{
	/**
	 * These are the field names of MIME part headers. Lookups ignore case.
	 */
	String MIME_VERSION = "Mime-Version";
	String CONTENT_TYPE = "Content-Type";
	String CONTENT_TRANSFER_ENCODING = "Content-Transfer-Encoding";
	String CONTENT_DISPOSITION = "Content-Disposition";
	String CONTENT_DESCRIPTION = "Content-Description";
}
