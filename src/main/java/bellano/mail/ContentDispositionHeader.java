package bellano.mail;

import java.util.Observable;
import java.util.Observer;

/**
 * A Content-Disposition header.
 * <p>
 * This class is part of the RFC 2184 ( MIME Parameter Value and Encoded Word
 * Extensions: Character Sets, Languages, and Continuations  )
 * This header represents such a pattern ( disposition * ( ";" parameter ) )
 * <div align=center><b>Figure 5. Examples of ContentDispositionHeader !</b></div/>
 * <pre>
 *    Content-Disposition: attachment + fileName
 *    Content-Disposition: inline + filename
 *    Content-Disposition: inline
 * </pre></div>
 * <p>
 *
 */
public class ContentDispositionHeader extends RawHeader
{
	// Constants Definition  --------------------------------------------

	/**
	 * The file of this Content-Disposition
	 */
	final static public String FILENAME = "filename";

	/**
	 * The creation-date parameter of this Content-Disposition
	 */
	final static public String CREATION_DATE = "creation-date";

	/**
	 * The modification-date parameter of this Content-Disposition
	 */
	final static public String MODIFICATION_DATE = "modification-date";

	/**
	 * The read-date parameter of this Content-Disposition
	 */
	final static public String READ_DATE = "read-date";

	/**
	 * The size parameter of this Content-Disposition
	 */
	final static public String SIZE = "size";

	/**
	 * The inline for this Content-Disposition
	 */
	final static public String INLINE = "inline";

	/**
	 * The attachment for this Content-Disposition
	 */
	final static public String ATTACHMENT = "attachment";

	// Instance variables definition ------------------------------------

	/**
	 * The disposition of this ContentDispositionHeader
	 */
	protected String disposition;

	/**
	 * The fileName of the contentDisposition
	 */
	protected String fileName;

	/**
	 * Parameter of the contentDisposition
	 */
	protected ParameterList parameters = new ParameterList();

	/**
	 * Observer to register to all observed objects
	 */
	protected ContentDispositionObserver observer = new ContentDispositionObserver();

	// Constructors -----------------------------------------------------

	/**
	 * Constructor of ContentDispositionHeader
	 */
	public ContentDispositionHeader( String disposition )
	{
		super( ContentHeaders.CONTENT_DISPOSITION, null );
		// setDisposition renders the value from the parameter list, which is still empty here.
		setDisposition( disposition );
		parameters.addObserver( observer );
	}

	/**
	 * Constructor of ContentDispositionHeader
	 */
	public ContentDispositionHeader( String disposition, ParameterList parameters )
	{
		super( ContentHeaders.CONTENT_DISPOSITION, null );
		setDisposition( disposition );
		// setParameters attaches the observer to the given list. The default list is dropped
		// without an observer.
		setParameters( parameters );
	}

	// Public -------------------------------------------------------------

	/**
	 * Get the File name value of this header
	 * @see ContentDispositionHeader#setFileName(String)
	 */
	public String getFileName()
	{
		return ( fileName );
	}

	/**
	 * Get the Parameter list of this header
	 * @see ParameterList
	 */
	public ParameterList getParameters()
	{
		return ( parameters );
	}

	/**
	 * Get the disposition of this Content Disposition
	 */
	public String getDisposition()
	{
		return ( disposition );
	}

	/**
	 * Set the creation date of this Content Disposition
	 * @param date date
	 */
	public void setCreationDate( java.util.Date date )
	{
		// Each date or size setter goes through ParameterList.setParameter. Its notification
		// reaches the observer, which re-renders the header value.
		parameters.setParameter( CREATION_DATE, new Rfc822DateFormat()
				.format( date ) );
	}

	/**
	 * Set the fileName of this Content Disposition.
	 * @param fileName fileName
	 */
	public void setFileName( String fileName )
	{
		this.fileName = fileName;
		// The field and the parameter both hold the plain name here.
		parameters.setParameter( FILENAME, fileName );
	}

	/**
	 * Set the fileName of this Content Disposition.
	 * MIME Charsets are defined in RFC 2045.
	 * @param fileName fileName
	 * @param charset MIME Charset definition
	 * @throws IllegalArgumentException
	 * @see MimeUtility#isMimeCharsetKnown(String)
	 */
	public void setFileName( String fileName, String charset )
			throws IllegalArgumentException
	{
		this.fileName = fileName;
		// With a null name the parameter is cleared as in setFileName(String), and the charset is
		// not checked.
		if ( fileName != null )
		{
			if ( MimeUtility.isMimeCharsetKnown( charset ) == false )
			{
				throw new IllegalArgumentException( "Invalid MIME charset : "
						+ charset + "." );
			}
			// The parameter holds the name encoded by Base64Codec.encodeWord, while getFileName
			// keeps returning the plain name.
			parameters.setParameter( FILENAME, Base64Codec.encodeWord( fileName, charset ) );
		}
		else
			parameters.setParameter( FILENAME, null );
	}

	/**
	 * Set the modification date of this Content Disposition
	 * @param date date
	 */
	public void setModificationDate( java.util.Date date )
	{
		parameters.setParameter( MODIFICATION_DATE, new Rfc822DateFormat()
				.format( date ) );
	}

	/**
	 * Set the parameter list of this Content Disposition.
	 * @param parameters
	 */
	public void setParameters( ParameterList parameters )
	{
		if ( parameters == null ) throw new IllegalArgumentException( "parameters == null" );
		this.parameters.deleteObserver( observer );
		this.parameters = parameters;
		this.parameters.addObserver( observer );
		updateValue();
	}

	/**
	 * Set the size of this Content Disposition
	 * @param size
	 */
	public void setSize( long size )
	{
		// The size is written as decimal digits, e.g. "1048576" for a file of 1048576 bytes.
		parameters.setParameter( SIZE, Long.toString( size ) );
	}

	/**
	 * Defines the disposition of this Content Disposition
	 * @param _disposition
	 * @throws IllegalArgumentException Thrown if disposition is null
	 */
	public void setDisposition( String _disposition )
	{
		if ( _disposition == null ) throw new IllegalArgumentException( "type == null" );
		this.disposition = _disposition;
		updateValue();
	}

	/**
	 * Updates the value of this header : Content-Disposition : (disposition +
	 * parameters)
	 * @see bellano.mail.RawHeader
	 */
	protected void updateValue()
	{
		// setValue is RawHeader's and is not overridden here, so the full disposition and
		// parameter text is kept as given.
		setValue( disposition + parameters.encode() );
	}

	/**
	 * Observer for all parameters of this header
	 */
	private class ContentDispositionObserver implements Observer
	{
		public void update( Observable obj, Object arg )
		{
			updateValue();
		}
	}
}
