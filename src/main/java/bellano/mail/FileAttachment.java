package bellano.mail;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A File-contained resource of a MailMessage
 * <p>
 * This class supports RFC 1341 ( MIME Mechanism for specifying and
 * describing the format of Internet Message Bodies )
 * <p>
 * This class is a Wrapper for only one file. This class is used to attach file
 * and also to inline the file. This is for File based MimeBodyPart
 * @see bellano.mail.MimeBodyPart
 * @see bellano.mail.ContentDispositionHeader
 */
public class FileAttachment extends MimeBodyPart
{
	// Instance variables definition ------------------------------------

	/**
	 * Content disposition of the file
	 */
	protected ContentDispositionHeader contentDisposition;

	/**
	 * File to send
	 */
	protected File file;

	/**
	 * FileName of the attachment
	 */
	protected String fileName;

	// Constructors -----------------------------------------------------

	/**
	 * Constructor of FileAttachment
	 */
	public FileAttachment()
	{
		contentDisposition = new ContentDispositionHeader( ContentDispositionHeader.ATTACHMENT );
	}

	/**
	 * Constructor of FileAttachment
	 */
	public FileAttachment( File newFile )
	{
		contentDisposition = new ContentDispositionHeader( ContentDispositionHeader.ATTACHMENT );
		contentType.setValue( "application/*" );
		setFile( newFile );
	}

	/**
	 * Constructor of FileAttachment
	 */
	public FileAttachment( File newFile, String charset )
			throws IllegalArgumentException
	{
		contentDisposition = new ContentDispositionHeader( ContentDispositionHeader.ATTACHMENT );
		contentType.setValue( "application/*" );
		// The charset is set before the file so that setFile already encodes the filename
		// parameter with it.
		setCharset( charset );
		setFile( newFile );
	}

	/**
	 * Constructor of FileAttachment
	 */
	public FileAttachment( File newFile, String displayFileName, String charset )
			throws IllegalArgumentException
	{
		this( newFile, charset );
		// The display name is only stored here. writeTo applies it to the filename parameter,
		// where it replaces the file's own name.
		setFileName( displayFileName );
	}

	// Public -------------------------------------------------------------
	/**
	 * Gets the content disposition of this file
	 *@return content-disposition
	 */
	public ContentDispositionHeader getContentDisposition()
	{
		return ( contentDisposition );
	}

	/**
	 * Gets the content transfer encoding of this body part
	 * if file is s Text-File 7Bit is used except when text has non printable
	 * characters when Quoted-Printable is uzed
	 * if file is s binary 7Bit is used except when file has non printable
	 * characters when base64 is used
	 * @see bellano.mail.MimeBodyPart
	 */
	public String getTransferEncoding()
	{
		if ( file == null ) return ( "7bit" );
		InputStream source = null;
		try
		{
			source = new BufferedInputStream( new FileInputStream( file ),
					262144 );
			final byte[] buffer = new byte[16384];
			int read;
			int nonAscii = 0;
			while ( ( read = source.read( buffer ) ) != -1 )
			{
				// A short read is copied into an array of exact length. countNonAscii takes the
				// whole array and would otherwise count bytes left over from the previous read.
				if ( read == buffer.length )
				{
					nonAscii += Base64Codec.countNonAscii( buffer );
				}
				else
				{
					byte newBuffer[] = new byte[read];
					System.arraycopy( buffer, 0, newBuffer, 0, newBuffer.length );
					nonAscii += Base64Codec.countNonAscii( newBuffer );
				}
			}
			source.close();
			// **** Only Ascii
			if ( nonAscii == 0 ) return ( "7bit" );
			// **** Text part
			if ( this.getMimeType().startsWith( "text/" ) )
			{
				if ( nonAscii == 0 ) return ( "7bit" );
				if ( nonAscii <= file.length() ) return ( "quoted-printable" );
			}
			// **** Default
			if ( nonAscii == 0 ) return ( "7bit" );
			return ( "base64" );
		}
		catch ( IOException ioe )
		{
		}
		finally
		{
			// A failed read closes the file too
			closeQuietly( source );
		}
		// A file that cannot be read is reported as 7bit.
		return ( "7bit" );
	}

	/**
	 * Gets the file of this body part
	 */
	public File getFile()
	{
		return ( file );
	}

	/**
	 * Gets the FileName of the content disposition
	 */
	public String getDispositionFileName()
	{
		return ( contentDisposition.getFileName() );
	}

	/**
	 * Gets the FileName used when rendering the file
	 */
	public String getFileName()
	{
		return ( fileName );
	}

	/**
	 * Sets the contentDisposition of this file
	 *@param contentDisposition content-disposition
	 */
	public void setContentDisposition( ContentDispositionHeader contentDisposition )
	{
		if ( contentDisposition == null ) throw new IllegalArgumentException( "contentDisposition == null" );
		this.contentDisposition = contentDisposition;
	}

	/**
	 * Sets the File whish will be attached to this mail
	 */
	public void setFile( File _file )
	{
		file = _file;
		int index = -1;
		if ( ( index = file.getName().lastIndexOf( '.' ) ) != -1 )
		{
			contentType.setValue( MimeTypeMap.getContentType( file.getName()
					.substring( index ) ) );
		}
		else
			contentType.setValue( "application/*" );

		// This overwrites any filename parameter with the file's own name.
		if ( charset != null )
			contentDisposition.setFileName( file.getName(), charset );
		else
			contentDisposition.setFileName( file.getName() );
		// Both dates come from lastModified. The size is read from the file at the time of this
		// call.
		contentDisposition.setCreationDate( new java.util.Date( file
				.lastModified() ) );
		contentDisposition.setModificationDate( new java.util.Date( file
				.lastModified() ) );
		contentDisposition.setSize( file.length() );
	}

	/**
	 * Sets the FileName of the content disposition
	 *@param displayFileName FileName
	 */
	public void setDispositionFileName( String displayFileName )
	{
		contentDisposition.setFileName( displayFileName );
	}

	/**
	 * Sets the FileName used when rendering the file
	 *@param displayFileName FileName
	 */
	public void setFileName( String displayFileName )
	{
		fileName = displayFileName;
	}

	/**
	 * Writes ContentType to the outStream then depending on encoding write the
	 * file stream
	 * @param bodyStream OutputStream to write
	 * @throws MessagingException
	 */
	public void writeTo( OutputStream bodyStream ) throws MessagingException
	{
		InputStream source = null;
		try
		{
			// Without a file nothing is written, not even headers.
			if ( file == null ) return;
			// Context
			String encoding = getTransferEncoding();

			// Initializing Stream
			CrlfOutputStream stream = new CrlfOutputStream( bodyStream );

			// setFile runs again so that type, dates and size match the file at write time. It
			// also resets the filename parameter, so the display name must be applied after it.
			setFile( file );

			if ( fileName != null )
			{
				if ( charset != null )
					contentDisposition.setFileName( fileName, charset );
				else
					contentDisposition.setFileName( fileName );
			}

			// writing contentType & subtype
			stream.writeHeader( contentType );

			// Writing CONTENT_TRANSFER_ENCODING
			stream.writeHeader( new RawHeader( ContentHeaders.CONTENT_TRANSFER_ENCODING, encoding ) );

			// writing contentDisposition
			stream.writeHeader( contentDisposition );

			// writing description
			if ( description != null )
				stream.writeHeader( new Header( ContentHeaders.CONTENT_DESCRIPTION, description, charset ) );

			// writing all MailHeader
			for ( int i = 0; i < headers.size(); i++ )
			{
				Header header = (Header)headers.elementAt( i );
				// Each added header is given this part's charset before it is written. The change
				// stays on the header object.
				header.setCharset( charset );
				stream.writeHeader( header );
			}
			// The blank line ends the header block, and the encoded content follows it.
			stream.writeCrLf();

			OutputStream destination = null;
			if ( encoding.equals( "7bit" ) )
			{
				destination = bodyStream;
			}
			else if ( encoding.equals( "quoted-printable" ) )
			{
				destination = new QuotedPrintableOutputStream( bodyStream );
			}
			else if ( encoding.equals( "base64" ) )
			{
				destination = new Base64OutputStream( bodyStream );
			}
			// Any encoding other than the three above leaves destination null, and no content is
			// written.
			if ( destination != null )
			{
				source = new BufferedInputStream( new FileInputStream( file ), 262144 );
				final byte[] buffer = new byte[16384];
				int read = 0;
				while ( ( read = source.read( buffer ) ) != -1 )
				{
					destination.write( buffer, 0, read );
				}
				source.close();
				// The flush makes any output still held by the encoder reach bodyStream before
				// returning.
				destination.flush();
			}
		}
		catch ( IOException ioe )
		{
			throw new MessagingException( ioe.getMessage(), ioe );
		}
		finally
		{
			// A failed read or write closes the file too
			closeQuietly( source );
		}
	}

	/**
	 * Closes a file opened by this part, if any; a second close does no harm
	 */
	private static void closeQuietly( InputStream source )
	{
		try
		{
			if ( source != null ) source.close();
		}
		catch ( IOException ioe )
		{
		}
	}
}
