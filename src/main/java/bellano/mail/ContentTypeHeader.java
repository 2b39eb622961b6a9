package bellano.mail;

import java.util.Observable;
import java.util.Observer;

/**
 * A Content-Type header.
 * <p>
 * This class is part of the RFC 2045 ( Multipurpose Internet Mail Extensions
 * (MIME) Part 1 : Format of Internet Message Bodies ) compliant part
 * of this API.
 * This header represents such a pattern ( rfc 822 : token "/" token * ( ";"
 * parameter ) )
 * <div align=center><b>Figure 4. Examples of ContentTypeHeaders !</b></div/>
 * <pre>
 *    Content-Type: Application/vnd.hal+xml ; parameter="azerty";charset="unicode"
 * </pre></div>
 */
public class ContentTypeHeader extends RawHeader
{
	// Instance variables definition ------------------------------------

	/**
	 * The subtype of this opart
	 */
	protected String subType;

	/**
	 * Parameter of the contentType
	 */
	protected ParameterList parameters = new ParameterList();

	/**
	 * The type of this part
	 */
	protected String type;

	/**
	 * Observer to register to all observed objects
	 */
	protected ContentTypeObserver observer = new ContentTypeObserver();

	// Constructors ------------------------------------------------------

	/**
	 * Constructor of ContentTypeHeader
	 */
	public ContentTypeHeader()
	{
		super( ContentHeaders.CONTENT_TYPE, null );
		parameters.addObserver( observer );
	}

	/**
	 * Constructor of ContentTypeHeader
	 * @param type
	 * @param mimeStyledSubType
	 */
	public ContentTypeHeader( String type, String mimeStyledSubType)
	{
		super( ContentHeaders.CONTENT_TYPE, null );
		// setType runs while subType is still null, so the value reads "type/null" until
		// setSubType rewrites it.
		setType( type );
		setSubType( mimeStyledSubType );
		parameters.addObserver( observer );
	}

	/**
	 * Constructor of ContentTypeHeader
	 * @param type
	 * @param mimeStyledSubType
	 */
	public ContentTypeHeader( String type, String mimeStyledSubType, ParameterList parameters)
	{
		super( ContentHeaders.CONTENT_TYPE, null );
		setType( type );
		setSubType( mimeStyledSubType );
		// setParameters moves the observer from the default list onto the given one.
		setParameters( parameters );
	}

	// Public -------------------------------------------------------------
	/**
	 * Gets the content type of this part, example : "multipart/mixed"
	 * @return type ( null if no type )
	 */
	public String getMimeType()
	{
		// This is null until both type and subtype are set.
		return ( type != null && subType != null ? type + "/" + subType : null );
	}

	/**
	 * Gets the parameters of this
	 *@return parameters parameters list of this content type
	 */
	public ParameterList getParameters()
	{
		return ( parameters );
	}

	/**
	 * Gets the subType of this part, example : "mixed" from "multipart/mixed"
	 * @return type ( Null if no type )
	 */
	public String getSubType()
	{
		return ( subType );
	}

	/**
	 * Gets the type of this part, example : "multipart" - if exists
	 * @return type ( Null if no type )
	 */
	public String getType()
	{
		return ( type );
	}

	/**
	 * Test is type and subtype valid
	 * Which is : type = token / subtype = token
	 * @param type type (letter or digit or'-'or'_'or'.'or'+'or'/'or'*')
	 * @return true or false depending on validity of type
	 */
	protected boolean isValidType( String type )
	{
		int slash = 0;
		for ( int i = 0; i < type.length(); i++ )
		{
			if ( !Character.isLetterOrDigit( type.charAt( i ) ) && type.charAt( i ) != '-' && type.charAt( i ) != '_' && type.charAt( i ) != '*'
					&& type.charAt( i ) != '.' && type.charAt( i ) != '+' )
			{
				if ( type.charAt( i ) == '/' )
				{
					slash++;
				}
				else
					return ( false );
			}
		}
		return ( slash == 1 );
	}

	/**
	 * Defines the parameter list of this ContentTypeHeader
	 * @param _parameters
	 * @throws IllegalArgumentException Thrown if parameter is null
	 */
	public void setParameters( ParameterList _parameters )
	{
		if ( _parameters == null ) throw new IllegalArgumentException( "parameters == null" );
		// The old list loses the observer, so its later changes no longer rewrite this header.
		parameters.deleteObserver( observer );
		parameters = _parameters;
		parameters.addObserver( observer );
		updateValue();
	}

	/**
	 * Defines the subtype of this part
	 * @param _subType Sub Type
	 * @throws IllegalArgumentException Thrown if subType is null
	 */
	public void setSubType( String _subType )
	{
		if ( _subType == null ) throw new IllegalArgumentException( "subType == null" );
		subType = _subType;
		updateValue();
	}

	/**
	 * Defines the type of this part
	 * @param _type type
	 * @throws IllegalArgumentException Thrown if type is null
	 */
	public void setType( String _type )
	{
		if ( _type == null ) throw new IllegalArgumentException( "type == null" );
		type = _type;
		updateValue();
	}

	/**
	 * Defines the value of this Type.
	 * If this Value is not valid, it is ignored.
	 * @see bellano.mail.RawHeader
	 */
	public void setValue( String _type )
	{
		// The text is split at its only slash. Invalid input is ignored without error and leaves
		// type and subtype unchanged.
		if ( isValidType( _type ) )
		{
			setType( _type.substring( 0, _type.indexOf( '/' ) ) );
			setSubType( _type.substring( _type.indexOf( '/' ) + 1 ) );
		}
	}

	/**
	 * Updates the value of this header : Content-Type : (type + subtype +
	 * parameters)
	 * @see bellano.mail.RawHeader
	 */
	protected void updateValue()
	{
		// This calls super.setValue because this class's setValue would reject the ';' of the
		// parameters and drop the whole value.
		super.setValue( type + "/" + subType + parameters.encode() );
	}

	/**
	 * Observer for all parameters of this header
	 */
	private class ContentTypeObserver implements Observer
	{
		public void update( Observable object, Object argument )
		{
			// This runs on every change to the observed ParameterList, so the header value stays
			// in step with the parameters.
			updateValue();
		}
	}
}
