package bellano.util;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * This class contain several useful methods to manipulate or deal with cookies only.
 *
 * Please note that all methods are case-sensitive.
 */

public class Cookies
{

	/**
	 * Maps cookie names to values. Both are always non-null Strings, since put rejects null and
	 * parse stores only tokens.
	 */
	protected Hashtable cookies;


	/**
	 * Initializes the library with an empty cookie list.
	 */
	public Cookies()
	{
		cookies = new Hashtable();
	}


	/**
	 * Add cookie to the list of cookie. If a cookie exist with this
	 * name already, it is removed and replaced with this one.
	 * Example 1: <code> put("RealSecretCookie","12345678");
	 * @param	key		name of the cookie in question (case sensitive)
	 * @param	value	value of the cookie
	 * @throws	IllegalArgumentException if key or value is null
	 *			@see	#get
	 *			@see	#remove
	 *			@see	#parse(String)
	 */
	public void put(String key	, String value) throws IllegalArgumentException
	{
		if (key == null) {
			throw new IllegalArgumentException("key == null");
		}
		else if (value == null) {
			throw new IllegalArgumentException("value == null");
		}
		else
		{
			if (cookies.containsKey(key)) {
					cookies.remove(key);
			}
            cookies.put(key, value);
		}
	}


	/**
	 * Returns the vaqlue of a given cookie. If the cookie does not exists,
	 * then null is returned.
	 * @param	key		name of the cookie in question (case sensitive)
	 * @return 	the value of the cookie
	 * @throws	IllegalArgumentException if key is null
	 *			@see	#put
	 *			@see	#parse(String)
	 */
	public String get(String key) throws IllegalArgumentException
	{
		if (key == null) {
			throw new IllegalArgumentException("key == null");
		}
		else {
			return (String)(cookies.get(key));
		}
	}


	/**
	 * Parses a string for multiple value(s) at one time.
	 * @param	cookie	string to parse; use Internet Explorer style: key1=value1; key2=value2;
	 * @see		#get
	 * @see		#put
	 * @throws	IllegalArgumentException if cookie is null
	 */
	public void parse(String cookie) throws IllegalArgumentException
	{
		if (cookie == null) {
			throw new IllegalArgumentException("cookie == null");
		}
		else
		{
			// Pairs are split on ';' and on spaces alike, so a value containing a space is cut at
			// the space.
			StringTokenizer tokenizer = new StringTokenizer(cookie, "; ");
			StringTokenizer pair;
			while (tokenizer.hasMoreTokens())
			{
                pair = new StringTokenizer(tokenizer.nextToken(), "=");
				// Only a piece that splits into exactly two non-empty parts is stored, overwriting
				// an existing name. "a=1" is kept; "a=", "=1" and "a=1=2" are skipped. "a==1"
				// stores "1" because empty tokens are dropped. Parsing never clears earlier
				// cookies.
				if (pair.countTokens() == 2) {
					cookies.put(pair.nextToken(), pair.nextToken());
				}
            }
        }
	}


	/**
	 * Removes a given cookie
	 * @param	key		name of the cookie in question (case sensitive)
	 * @see		#put
	 * @see		#get
	 * @see		#parse(String)
	 * @throws	IllegalArgumentException if key is null
	 */
	public void remove(String key) throws IllegalArgumentException
	{
		if (key == null) {
			throw new IllegalArgumentException("key == null");
		}
		else {
			cookies.remove(key);
		}
	}


	/**
	 * This method is a simple alias for the put() method.
	 * @see		#put
	 */
	public void add(String key, String value) throws IllegalArgumentException {
		put(key, value);
	}

}
