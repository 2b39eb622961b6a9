package bellano.mail;

/**
 * An Internet Mail address.
 * <p>
 * This class supports RFC 822 ( the Standard For The Format Of Arpa Internet
 * Text Messages )
 * <p>
 * No specific validation is done on the address but integrity. This could
 * evolve with no impact on the rest of the API.
 */
public class MailAddress
{
	// Instance variables definition ------------------------------------

	/**
	 * The address of this Address without any Alias
	 */
	protected String address;

	// Constructors -----------------------------------------------------

	/**
	 * Constructor of MailAddress
	 */
	public MailAddress( String address ) throws MailAddressException
	{
		setAddress( address );
	}

	// Public -------------------------------------------------------------
	/**
	 * Gets the address of Mail address without alias
	 *
	 * @return address
	 */
	public String getAddress()
	{
		return ( address );
	}

	/**
	 * Tests whether the address is valid
	 *
	 * @param newAddress
	 *            address
	 * @return false if the address is null
	 */
	protected boolean isValidAddress( String newAddress )
	{
		// Only null is rejected here. setAddress already refuses null, so MailAddressException can
		// only come from an override that rejects more.
		if ( newAddress == null ) return ( false );

		// Here Is the place to Extend The Entry Test

		return ( true );
	}

	/**
	 * Sets the address of Mail address
	 *
	 * @param newAddress
	 *            address
	 *
	 * @throws MailAddressException
	 *             If the address is not valid
	 */
	public void setAddress( String newAddress ) throws MailAddressException
	{
		if ( newAddress == null ) throw new IllegalArgumentException( "address == null" );

		if ( !isValidAddress( newAddress ) ) throw new MailAddressException( newAddress );
		address = newAddress;
	}

	/**
	 * Gets a String representation of this Mail Address
	 *
	 * @return representation of this Address
	 */
	public String toString()
	{
		return ( "MailAddress : [ " + address + " ]" );
	}
}
