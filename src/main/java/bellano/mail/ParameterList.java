package bellano.mail;

import java.util.Observable;
import java.util.Vector;

/**
 * A List of parameters
 * This class is used to store all Parameters of all kinds of Headers
 * this could be a Content-Type Header, ContentDisposition Header, or
 * Any other Header, whitch has Parameter.
 * @see bellano.mail.ContentTypeHeader
 * @see bellano.mail.ContentDispositionHeader
 *
 */
public class ParameterList extends Observable
{
	// Instance variables definition ------------------------------------

	/**
	 * The vector of Parameters
	 */
	protected Vector parameters;

	// Constructors -----------------------------------------------------

	/**
	 * Constructor of Parameter list
	 */
	public ParameterList()
	{
		parameters = new Vector( 1 );
	}

	// Public -------------------------------------------------------------
	/**
	 * Adds the parameter to the parameter list
	 * @param parameter parameter to add
	 * @throws IllegalArgumentException Thrown if parameter is null
	 */
	public void addParameter( HeaderParameter parameter )
	{
		if ( parameter == null ) throw new IllegalArgumentException( "parameter == null" );
		// Names are compared ignoring case. A parameter whose name is already present is dropped
		// without notifying observers.
		if ( !hasParameter( parameter ) )
		{
			parameters.addElement( parameter );
			// Observable only notifies observers after setChanged has been called.
			setChanged();
			notifyObservers();
		}
	}

	/**
	 * Question to see if the parameter list contains a certain parameter
	 * @param parameter parameter
	 * @return true or false
	 */
	public boolean hasParameter( HeaderParameter parameter )
	{
		if ( parameter == null ) return ( false );
		for ( int i = 0; i < parameters.size(); i++ )
		{
			if ( ( (HeaderParameter)parameters.elementAt( i ) ).getName()
					.equalsIgnoreCase( parameter.getName() ) )
				return ( true );
		}
		return ( false );
	}

	/**
	 * Gets the value of a parameter of this list
	 * @return value or null if none
	 */
	public String getParameter( String parameterName )
	{
		// A null name matches nothing, so null is returned.
		for ( int i = 0; i < parameters.size(); i++ )
		{
			if ( ( (HeaderParameter)parameters.elementAt( i ) ).getName()
					.equalsIgnoreCase( parameterName ) )
				return ( ( (HeaderParameter)parameters.elementAt( i ) ).getValue() );
		}
		return ( null );
	}

	/**
	 * Removes the parameter to the parameter list
	 * @param parameter parameter to remove
	 * @throws IllegalArgumentException Thrown if parameter is null
	 */
	public void removeParameter( HeaderParameter parameter )
	{
		if ( parameter == null ) throw new IllegalArgumentException( "parameter == null" );
		parameters.removeElement( parameter );
		// Observers are notified even when nothing was removed.
		setChanged();
		notifyObservers();
	}

	/**
	 * Sets an parameter to the parameter list
	 * @param parameterName name of the parameter to set
	 * @param parameterValue value of the parameter
	 * @throws IllegalArgumentException Thrown if parameterName is null
	 */
	public void setParameter( String parameterName, String parameterValue )
	{
		if ( parameterName == null ) throw new IllegalArgumentException( "name == null" );

		for ( int i = 0; i < parameters.size(); i++ )
		{
			if ( ( (HeaderParameter)parameters.elementAt( i ) ).getName()
					.equalsIgnoreCase( parameterName ) )
			{
				( (HeaderParameter)parameters.elementAt( i ) ).setValue( parameterValue );
				// The first match is updated in place, so it keeps its position in the encode
				// order.
				setChanged();
				notifyObservers();
				return;
			}
		}
		// addParameter already notifies, so observers run twice when a new name is added.
		addParameter( new HeaderParameter( parameterName, parameterValue ) );
		setChanged();
		notifyObservers();
	}

	/**
	 * Encode Parameter list ( like ';anAttribute=aparameter' )
	 */
	public String encode()
	{
		// Segments follow insertion order. An empty list encodes to an empty string.
		StringBuffer segment = new StringBuffer();
		for ( int i = 0; i < parameters.size(); i++ )
		{
			segment.append( ( ( (HeaderParameter)parameters.elementAt( i ) ).toSegment() ) );
		}
		return ( segment.toString() );
	}
}
