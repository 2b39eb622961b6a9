package bellano.mail;

/**
 * <p>Interface for the content-transfer-encoding</p>
 * <p><img src="images/mail-uml-1.png" border="0"></p>
 */
public interface ContentEncoding {

	/** <p>Name of the (default) 7bit US-ASCII encoding</p> */
	public final static String ENCODING_7BIT = "7bit";

	/** <p>BASE64 encoding of binary content using the ASCII charset.</p> */
	public final static String ENCODING_BASE64 = "base64";

	/** <p>Quoted-Printable encoding of text.</p> */
	public final static String ENCODING_QUOTED_PRINTABLE = "quoted-printable";
}
