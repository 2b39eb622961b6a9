package bellano.mail;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * A part of a MailMessage
 * <p>
 * This class is part of the RFC 2045 ( Multipurpose Internet Mail Extensions
 * (MIME) Part 1 : Format of Internet Message Bodies ) compliant part
 * of this API.
 * It represents an entity associated to a MailMessage ( Or another MimeBodyPart ).
 * Other headers like TO and FROM are handled by the MailMessage class.
 */
public class MimeBodyPart
{
	// Instance variables definition ------------------------------------

	/**
	 * The MIME type of this part
	 */
	protected ContentTypeHeader contentType;

	/**
	 * The charset to use when sending or receiving messages
	 */
	protected String charset;

	/**
	 * The content description of this body part
	 */
	protected String description;

	/**
	 * The headers of this message
	 */
	protected Vector headers;

	// Constructors -----------------------------------------------------

	/**
	 * Constructor of MimeBodyPart
	 */
	public MimeBodyPart()
	{
		contentType = new ContentTypeHeader();
		headers = new Vector();
	}

	/**
	 * Constructor of MimeBodyPart
	 * @param charset String : charset of the part
	 * @throws IllegalArgumentException Thrown if charset is not known
	 *
	 */
	public MimeBodyPart( String charset ) throws IllegalArgumentException
	{
		contentType = new ContentTypeHeader();
		headers = new Vector();
		// A null charset leaves it unset. An unknown name throws.
		setCharset( charset );
	}

	// Public -------------------------------------------------------------
	/**
	 * Adds a header to this part
	 * @param header Header to add
	 */
	public void addHeader( Header header )
	{
		if ( header == null ) throw new IllegalArgumentException( "header == null" );
		headers.addElement( header );
	}

	/**
	 * Gets the content type of this part, example : "multipart/mixed"
	 * @return type ( application/* if no type )
	 */
	public String getMimeType()
	{
		// The fallback applies whenever the type or the subtype is still unset.
		return ( contentType.getMimeType() != null ? contentType.getMimeType() : "application/*" );
	}

	/**
	 * Gets the contentTypeHeader of this part
	 * @return contentTypeHeader
	 */
	public ContentTypeHeader getContentTypeHeader()
	{
		return ( contentType );
	}

	/**
	 * Gets the charset used by this part
	 * @return charset
	 */
	public String getCharset()
	{
		return ( charset );
	}

	/**
	 * Gets the content description of this body part
	 */
	public String getDescription()
	{
		return ( description );
	}

	/**
	 * Gets the content transfer encoding of this body part, null here.
	 */
	public String getTransferEncoding()
	{
		// Subclasses supply the actual encoding. writeTo puts this value into the
		// Content-Transfer-Encoding header as it is.
		return ( null );
	}

	/**
	 * Gets a Specific Header
	 * @param headerName Header name ( case is ignored )
	 * @return Header or null if none
	 * @throws IllegalArgumentException Is thrown if headerName is null
	 */
	public Header getHeader( String headerName )
	{
		if ( headerName == null ) throw new IllegalArgumentException( "headerName == null" );
		for ( int i = 0; i < headers.size(); i++ )
		{
			// Only the first header whose name matches, ignoring case, is returned.
			if ( ( (Header)headers.elementAt( i ) ).getName()
					.equalsIgnoreCase( headerName ) ) return ( (Header)headers
					.elementAt( i ) );
		}
		return ( null );
	}

	/**
	 * Gets an header at position index
	 * @param index index of the header
	 * @return Header or IndexOutOfBoundsException
	 */
	public Header getHeader( int index ) throws IndexOutOfBoundsException
	{
		if ( index < 0 || headers.size() <= index ) throw new IndexOutOfBoundsException();
		return ( (Header)headers.elementAt( index ) );
	}

	/**
	 * Gets all headers size
	 * @return size
	 */
	public int getHeaderCount()
	{
		return ( headers.size() );
	}

	/**
	 * Removes an header from the array of headers
	 * @param headerName to remove
	 * @throws IllegalArgumentException Is thrown if headerName is null
	 */
	public void removeHeader( String headerName )
	{
		if ( headerName == null ) throw new IllegalArgumentException( "headerName == null" );
		for ( int i = 0; i < headers.size(); i++ )
		{
			// Only the first matching header is removed.
			if ( ( (Header)headers.elementAt( i ) ).getName()
					.equalsIgnoreCase( headerName ) )
			{
				headers.removeElementAt( i );
				return;
			}
		}
	}

	/**
	 * Defines the content type of this part
	 * @param newMimeType Mime type ( type/subtype )
	 */
	public void setMimeType( String newMimeType )
	{
		// Text that ContentTypeHeader rejects, such as "text" without a slash, is ignored and
		// leaves the type unchanged.
		contentType.setValue( newMimeType );
	}

	/**
	 * Defines the inner contentTypeHeader of this body part
	 * @param contentType
	 */
	public void setContentTypeHeader( ContentTypeHeader contentType )
	{
		if ( contentType == null ) throw new IllegalArgumentException( "contentTypeHeader == null" );
		// The given header is kept, not copied, so later changes to it show in this part.
		this.contentType = contentType;
	}

	/**
	 * Defines the content description of this body part
	 * @param newDescription
	 */
	public void setDescription( String newDescription )
	{
		description = newDescription;
	}

	/**
	 * Defines the charset of this part.
	 * @param newCharset - valid MIME charset name
	 * @throws IllegalArgumentException Is thrown if charset is not known
	 */
	public void setCharset( String newCharset ) throws IllegalArgumentException
	{
		if ( newCharset != null && MimeUtility.isMimeCharsetKnown( newCharset )==false )
		{
			throw new IllegalArgumentException( "Invalid MIME charset : " + newCharset + "." );
		}
		charset = newCharset;
	}

	/**
	 * Sets a specific Header
	 * @param headerName Header name ( case is ignored )
	 * @param value
	 */
	public void setHeader( String headerName, String value )
	{
		if ( headerName == null ) throw new IllegalArgumentException( "headerName == null" );
		for ( int i = 0; i < headers.size(); i++ )
		{
			// Every header whose name matches is updated. If none matches, no header is added.
			if ( ( (Header)headers.elementAt( i ) ).getName()
					.equalsIgnoreCase( headerName ) ) ( (Header)headers.elementAt( i ) )
					.setValue( value );
		}
	}

	/**
	 * Writes ContentType to the outStream
	 * @param bodyStream OutputStream to write
	 * @throws MessagingException
	 */
	public void writeTo( OutputStream bodyStream ) throws MessagingException
	{
		// Only headers are written, ending with the blank line. This class writes no content after
		// them.
		try
		{
			// Initializing Stream
			CrlfOutputStream stream = new CrlfOutputStream( bodyStream );

			// writing contentType & subtype
			stream.writeHeader( contentType );

			// Writing CONTENT_TRANSFER_ENCODING
			stream.writeHeader( new RawHeader( ContentHeaders.CONTENT_TRANSFER_ENCODING, getTransferEncoding() ) );

			// writing description
			if ( description != null )
				stream.writeHeader( new Header( ContentHeaders.CONTENT_DESCRIPTION, description, charset ) );

			// writing all MailHeader
			for ( int i = 0; i < headers.size(); i++ )
			{
				Header header = (Header)headers.elementAt( i );
				// Each added header takes this part's charset, even when that charset is null. The
				// change stays on the header object.
				header.setCharset( charset );
				stream.writeHeader( header );
			}
			stream.writeCrLf();
		}
		catch ( IOException ioe )
		{
			// An IOException is reported as a MessagingException with no message and no nested
			// exception.
			throw new MessagingException();
		}
	}
}
