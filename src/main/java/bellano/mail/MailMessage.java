package bellano.mail;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * An Internet Mail message.
 * <p>
 * This class supports RFC 2045 ( Multipurpose Internet Mail Extensions ( MIME )
 * Part One : Format of Internet Message Bodies ), RFC 2046 ( Multipurpose
 * Internet Mail Extensions ( MIME ) Part Two : Media Types ) and
 * RFC 2822 ( Internet Message Format ).
 * <p>
 * A MailMessage object is always associated to a MimeBodyPart,
 * that host all headers concerning the mime content of the message.
 * Other headers like TO and FROM are handled by this class.
 * <p>
 * The body is set using MimeBodyPart.<BR>
 * Returned Headers are not cached, changes to them are not taking effect.
 * <p>
 * 2 Consecutives different messages should be composed with different
 * <I>SMTP</I> headers. ( to, cc, from, return path ).
 */

public class MailMessage
{
	// Instance variable definition ---------------------------------------

	/**
	 * The charset of All Mail Headers
	 */
	protected String charset;

	/**
	 * The sender of the message.
	 */
	protected MailAddress from;

	/**
	 * The receiver of the message.
	 * At least one is mandatory -- must be cc or to or both
	 */
	protected Vector to = new Vector();

	/**
	 * Carbon Copy receivers dest of the message.
	 * At least one is mandatory -- must be cc or to or both
	 */
	protected Vector cc = new Vector();

	/**
	 * Subject of the message.
	 */
	protected String subject;

	/**
	 * The main BodyPart of this message
	 */
	protected MimeBodyPart body;

	/**
	 * The headers of this message
	 */
	protected Vector headers = new Vector();

	// Constructors -------------------------------------------------------
	/**
	 * Constructor of MailMessage
	 */
	public MailMessage()
	{
	}

	/**
	 * Constructor of MailMessage
	 * @param charset String : charset of the message
	 * @throws IllegalArgumentException Thrown if charset is not known
	 */
	public MailMessage( String charset ) throws IllegalArgumentException
	{
		// A null charset is accepted and leaves the charset unset. A non-null one must be a known
		// MIME charset, or this throws.
		setCharset( charset );
	}

	// Public -------------------------------------------------------------
	/**
	 * Adds a Mail Address to the Carbon Copy addresses
	 * @param address The receiver carbon copy ( CC )
	 * @throws IllegalArgumentException Is thrown if address is null
	 */
	public void addCc( MailAddress address ) throws IllegalArgumentException
	{
		if ( address == null ) throw new IllegalArgumentException( "address == null" );
		cc.addElement( address );
	}

	/**
	 * Adds a Mail Address to the destination addresses
	 * @param address The receiver ( To )
	 * @throws IllegalArgumentException Is thrown if address is null
	 */
	public void addTo( MailAddress address ) throws IllegalArgumentException
	{
		if ( address == null ) throw new IllegalArgumentException( "address == null" );
		to.addElement( address );
	}

	/**
	 * Adds an array of Mail Address to the Carbon Copy addresses
	 * @param addresses The carbon copy receivers ( CC )
	 * @throws IllegalArgumentException Is thrown if addresses is null
	 */
	public void addCc( MailAddress[] addresses ) throws IllegalArgumentException
	{
		if ( addresses == null ) throw new IllegalArgumentException( "addresses == null" );
		// Addresses are added one at a time, so a null element throws after the earlier elements
		// have already been added.
		for ( int i = 0; i < addresses.length; i++ )
			addCc( addresses[i] );
	}

	/**
	 * Adds an array of Mail Address to the destination addresses
	 * @param addresses The receivers ( To )
	 * @throws IllegalArgumentException Is thrown if addresses is null
	 */
	public void addTo( MailAddress[] addresses ) throws IllegalArgumentException
	{
		if ( addresses == null ) throw new IllegalArgumentException( "addresses == null" );
		// As with addCc, a null element stops the loop and leaves the earlier addresses added.
		for ( int i = 0; i < addresses.length; i++ )
			addTo( addresses[i] );
	}

	/**
	* Adds a header to this message
	* @param header Header to add
	*/
	public void addHeader( Header header )
	{
		if ( header == null ) throw new IllegalArgumentException( "header == null" );
		headers.addElement( header );
	}

	/**
	 * Returns an array of all addresses (TO and CC)
	 * Returned headers are evaluted when this function is called
	 * @return address[] or null if empty
	 */
	public MailAddress[] getAllRecipients()
	{
		// Returns null, not an empty array, when there are no recipients. To entries come first,
		// then Cc: with 2 To and 3 Cc the array has 5 entries and Cc fills indices 2 to 4.
		if ( cc.size() + to.size() == 0 ) return ( null );
		MailAddress[] all = new MailAddress[to.size() + cc.size()];

		for ( int i = 0; i < to.size(); i++ )
		{
			all[i] = (MailAddress)to.elementAt( i );
		}
		for ( int i = 0; i < cc.size(); i++ )
		{
			all[to.size() + i] = (MailAddress)cc.elementAt( i );
		}
		return ( all );
	}

	/**
	 * Gets the main body
	 */
	public MimeBodyPart getBody()
	{
		return ( body );
	}

	/**
	 * Gets the From value
	 * @return from Returned headers are evaluted when this function is called
	 */
	public MailAddress getFrom()
	{
		return ( from );
	}

	/**
	 * Gets the charset used by this message
	 * @return charset
	 */
	public String getCharset()
	{
		return ( charset );
	}

	/**
	 * Gets the Carbon Copy addresses of this message
	 * @return MailAddress[] cc or null if empty
	 */
	public MailAddress[] getCc()
	{
		// A new array is built on each call, so changing it does not change the message. Null
		// means no Cc.
		if ( cc.size() == 0 ) return ( null );
		MailAddress[] all = new MailAddress[cc.size()];
		for ( int i = 0; i < all.length; i++ )
		{
			all[i] = (MailAddress)cc.elementAt( i );
		}
		return ( all );
	}

	/**
	 * Gets the destination address ( to ) of this message
	 * @return MailAddress[] to or null if empty
	 */
	public MailAddress[] getTo()
	{
		if ( to.size() == 0 ) return ( null );
		MailAddress[] all = new MailAddress[to.size()];
		for ( int i = 0; i < all.length; i++ )
		{
			all[i] = (MailAddress)to.elementAt( i );
		}
		return ( all );
	}

	/**
	 * Gets the Subject of this message
	 * @return Subject
	 */
	public String getSubject()
	{
		return ( subject );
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
	 * @return Header or an IndexOutOfBoundsException exception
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
	 * Removes a mail address from the carbon copy list
	 *@param address MailAddress to remove
	 */
	public void removeCc( MailAddress address ) throws IllegalArgumentException
	{
		if ( address == null ) throw new IllegalArgumentException( "address == null" );
		// MailAddress does not override equals, so only this same instance is removed, and only
		// its first occurrence.
		cc.removeElement( address );
	}

	/**
	 * Removes a mail address from the destination list
	 *@param address MailAddress to remove
	 */
	public void removeTo( MailAddress address ) throws IllegalArgumentException
	{
		if ( address == null ) throw new IllegalArgumentException( "address == null" );
		// Removal is by identity and removes only the first occurrence, as in removeCc.
		to.removeElement( address );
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
			// Only the first matching header is removed. Later headers with the same name stay.
			if ( ( (Header)headers.elementAt( i ) ).getName()
					.equalsIgnoreCase( headerName ) )
			{
				headers.removeElementAt( i );
				return;
			}
		}
	}

	/**
	 * Defines the main body
	 */
	public void setBody( MimeBodyPart _body )
	{
		body = _body;
	}

	/**
	 * Defines the sender
	 */
	public void setFrom( MailAddress _from )
	{
		from = _from;
	}

	/**
	 * Defines the charset of this message.
	 * Same charset for all headers and sub parts if not specified than this
	 * message.
	 * @param newCharset - valid MIME charset name
	 * @throws IllegalArgumentException Is thrown if charset is not known
	 */
	public void setCharset( String newCharset ) throws IllegalArgumentException
	{
		if ( newCharset != null && !MimeUtility.isMimeCharsetKnown( newCharset ) )
		{
			throw new IllegalArgumentException( "Invalid MIME charset : "
					+ newCharset + "." );
		}
		charset = newCharset;
	}

	/**
	 * Defines the subject of this message
	 */
	public void setSubject( String _subject )
	{
		subject = _subject;
	}

	/**
	 * Sets a specific Header
	 * @param headerName Header name ( case is ignored )
	 * @param value
	 */
	public void setHeader( String headerName, String value )
	{
		if ( headerName == null ) throw new IllegalArgumentException( "headerName == null" );
		// Every header whose name matches is updated. If none matches, no header is added.
		for ( int i = 0; i < headers.size(); i++ )
		{
			if ( ( (Header)headers.elementAt( i ) ).getName()
					.equalsIgnoreCase( headerName ) ) ( (Header)headers.elementAt( i ) )
					.setValue( value );
		}
	}

	/**
	 * Writes All Headers of the part to the outpuStream
	 * @param bodyStream OutputStream to write part content
	 * @throws MessagingException
	 */
	public void writeTo( OutputStream bodyStream ) throws MessagingException
	{
		try
		{
			// At least one To or Cc recipient and a body are required. This MessagingException is
			// not an IOException, so it reaches the caller.
			if ( to.size() + cc.size() == 0 || body == null )
			{
				throw new MessagingException();
			}
			// Initializing Stream
			CrlfOutputStream stream = new CrlfOutputStream( bodyStream );
			Header header;

			// Date
			header = new RawHeader( "Date", new Rfc822DateFormat()
					.format( new java.util.Date() ) );
			// The date is the moment of writing, so each call stamps a new time.
			stream.writeHeader( header );

			// MailFrom
			if ( from != null )
			{
				// From and Sender both carry the bare address. Neither is written when from is
				// null.
				header = new RawHeader( "From", from.getAddress() );
				stream.writeHeader( header );
				header = new RawHeader( "Sender", from.getAddress() );
				stream.writeHeader( header );
			}

			// Subject
			if ( subject != null && subject.length() > 0 )
			{
				// Subject is the only header here built as a Header with the message charset. The
				// address headers are RawHeader values written as given. An empty subject is left
				// out.
				header = new Header( "Subject", subject, charset );
				stream.writeHeader( header );
			}

			// MailTo
			if ( to.size() > 0 )
			{
				// Addresses are joined with ", " and no trailing separator, so a@x and b@y give
				// "a@x, b@y".
				StringBuffer all = new StringBuffer();
				for ( int i = 0; i < to.size(); i++ )
				{
					all.append( ( (MailAddress)to.elementAt( i ) ).getAddress() );
					if ( to.size() - 1 != i ) all.append( ", " );
				}
				header = new RawHeader( "To", all.toString() );
				stream.writeHeader( header );
			}

			// MailCc
			if ( cc.size() > 0 )
			{
				StringBuffer all = new StringBuffer();
				for ( int i = 0; i < cc.size(); i++ )
				{
					all.append( ( (MailAddress)cc.elementAt( i ) ).getAddress() );
					if ( cc.size() - 1 != i ) all.append( ", " );
				}
				header = new RawHeader( "Cc", all.toString() );
				stream.writeHeader( header );
			}

			// Message-Id
			header = new RawHeader( "Message-Id", "<"
					+ BoundaryGenerator.generateBoundary() + ">" );
			// A new boundary string is generated on each call, so writing the same message twice
			// gives two different Message-Id values.
			stream.writeHeader( header );

			// Mime-Version
			header = new RawHeader( "Mime-Version", "1.0" );
			// All message headers must be written before body.writeTo. The body continues the same
			// header block with its Content-* headers and closes it with the blank line.
			stream.writeHeader( header );

			// Headers added with addHeader follow, as MimeBodyPart.writeTo writes its own
			for ( int i = 0; i < headers.size(); i++ )
			{
				stream.writeHeader( (Header)headers.elementAt( i ) );
			}

			// Start to write body
			body.writeTo( bodyStream );
		}
		catch ( IOException ioe )
		{
			throw new MessagingException( ioe.getMessage(), ioe );
		}
	}
}
