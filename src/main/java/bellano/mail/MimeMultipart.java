package bellano.mail;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * A MIME part compound parts of MIME objects,
 * This Class is part of the RFC 2045 ( Multipurpose Internet Mail Extensions
 * (MIME) Part 1 : Format of Internet Message Bodies ) compliant part
 * of this API.
 * By default the MIME type is always multipart/mixed.
 */
public class MimeMultipart extends MimeBodyPart
{
	// Instance Variables Definition -------------------------------------

	/**
	 * Body parts of this MimePart.
	 */
	protected Vector bodyParts;

	/**
	 * Boundary of this Multipart
	 * The multipart boundary delimiter line is then defined as a line
	 * consisting entirely of two hyphen characters ("-", decimal
	 * value 45) followed by the boundary parameter value from the
	 * Content-Type header field and a terminating CRLF.
	 * @see bellano.mail.ContentTypeHeader
	 */
	protected String boundary;

	// Constructors ------------------------------------------------------

	/**
	 * Constructor of MimeMultipart
	 */
	public MimeMultipart()
	{
		super();
		bodyParts = new Vector();
		// The boundary is generated once per instance and stored as the boundary parameter, so the
		// header and every delimiter line use the same value.
		boundary = BoundaryGenerator.generateBoundary();
		contentType.setType( "multipart" );
		contentType.setSubType( "mixed" );
		contentType.getParameters()
				.setParameter( "boundary", boundary );
	}

	// Public -------------------------------------------------------------
	/**
	 * Adds a part to this MimeMultipart list
	 * @param bodyPart BodyPart
	 */
	public void addBodyPart( MimeBodyPart bodyPart )
	{
		if ( bodyPart == null ) throw new IllegalArgumentException( "bodyPart == null" );
		bodyParts.addElement( bodyPart );
	}

	/**
	 * Gets a mail part at a certain position
	 * @param index index of the part
	 * @return body part or an IndexOutOfBoundsException exception
	 */
	public MimeBodyPart getBodyPart( int index ) throws IndexOutOfBoundsException
	{
		if ( index < 0 || bodyParts.size() <= index )
				throw new IndexOutOfBoundsException();
		return ( (MimeBodyPart)bodyParts.elementAt( index ) );
	}

	/**
	 * Gets the number of MIME Body part in this Mime Multipart
	 *
	 * @return int value
	 */
	public int getBodyPartCount()
	{
		return ( bodyParts.size() );
	}

	/**
	 * Gets the content transfer encoding of this body part; a multipart is 7bit, its parts
	 * carry their own encodings
	 * @see bellano.mail.MimeBodyPart
	 */
	public String getTransferEncoding()
	{
		return ( "7bit" );
	}

	/**
	 *Removes the mail part from the multipart part list
	 *@param bodyPart body part to remove
	 */
	public void removeBodyPart( MimeBodyPart bodyPart )
	{
		if ( bodyPart == null ) throw new IllegalArgumentException( "bodyPart == null" );
		bodyParts.removeElement( bodyPart );
	}

	/**
	 * Removes the body part at a certain place in the multipart part list
	 * @param index index of the part to remove
	 */
	public void removeBodyPart( int index ) throws IndexOutOfBoundsException
	{
		if ( index < 0 || bodyParts.size() <= index )
				throw new IndexOutOfBoundsException();
		bodyParts.removeElementAt( index );
	}

	/**
	 * Writes contentTypeHeader to the outStream then writes all MimeBodyPart
	 * @param bodyStream OutputStream to write part content
	 */
	public void writeTo( OutputStream bodyStream ) throws MessagingException
	{
		try
		{
			// An empty multipart writes nothing at all, not even its Content-Type.
			if ( bodyParts.isEmpty() ) return;
			// Initializing internal Variables
			CrlfOutputStream stream = new CrlfOutputStream( bodyStream );

			// Writing Header and All MailHeader
			contentType.writeTo( stream );
			stream.writeCrLf();

			// writing all MailHeader
			for ( int i = 0; i < headers.size(); i++ )
			{
				Header header = (Header)headers.elementAt( i );
				header.setCharset( charset );
				stream.writeHeader( header );
			}
			stream.writeCrLf();

			// Writing each section of the multipart section
			for ( int i = 0; i < bodyParts.size(); i++ )
			{
				// Writing Boundary
				// Each part opens with "--" plus the boundary on its own line. For boundary XYZ
				// the line is "--XYZ".
				stream.write( '-' );
				stream.write( '-' );
				stream.writeLine( boundary );

				// Writing this multipart Section
				MimeBodyPart bodyPart = (MimeBodyPart) bodyParts.elementAt( i );
				// There Is No Defined Charset
				if ( bodyPart.getCharset() == null )
					bodyPart.setCharset( charset );
				// A part without its own charset takes this multipart's charset, and keeps it
				// after writing. Parts write to bodyStream directly, not through the wrapper.
				bodyPart.writeTo( bodyStream );
				stream.writeCrLf();
			}

			// Writing Last Boundary
			// The closing delimiter adds "--" after the boundary, as in "--XYZ--", and no CRLF
			// follows it.
			stream.write( '-' );
			stream.write( '-' );
			stream.write( AsciiUtility.getBytes( boundary ) );
			stream.write( '-' );
			stream.write( '-' );
		}
		catch ( IOException ioe )
		{
			throw new MessagingException( ioe.getMessage(), ioe );
		}
	}
}
