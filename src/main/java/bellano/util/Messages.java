package bellano.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Utility class to get messages from resource. Supports locale, as well as message
 * formating with parameter, etc.
 * <br>Important: Messages does not implement any caching. The resource bundle loaded
 * for the current locale is the basis for all format() calls until setLocale(Locale)
 * is called.
 *
 * <p>Example below assumes a bundle with the base name "SomeResource" has been created,
 * and in this example the default locale.
 *
 * <p>Sample 1 - illustrates how to create messages:
 * <br>fmt = "Please give {0}, a {1} or {2}, a {3}"
 * <br>msg = r.format("fmt", new Object[]{"Jane", "sheep", "John", "horse"})
 * <br>System.out.println(msg);
 * <br>result: "Please give Jane, a sheep or John, a horse"
 *
 * <p>Sample 2 - illustrates how to create messages:
 * <br>fmt = "Please give {3}, a {2} or {1}, a {0}"
 * <br>msg = r.format("fmt", new Object[]{"horse", "John", "sheep", "Jane"})
 * <br>System.out.println(msg);
 * <br>result: "Please give Jane, a sheep or John, a horse"
 *
 */

public class Messages {

	/**
	 * Always the bundle for the current locale. setLocale replaces both together, and every format
	 * and getString call reads it.
	 */
	protected ResourceBundle bundle;
	protected Locale locale;
	private String baseName;


	/**
	 * Creates a new Messages instance using the default Locale.
	 *
	 * @param baseName The base name of this resource (without the locale part).
	 */

	public Messages(String baseName)
	{
		this(baseName, Locale.getDefault());
	}


	/**
	 * Creates a new Messages instance.
	 */

	public Messages(String baseName, Locale locale)
	{
		if (baseName == null) {
			throw new IllegalArgumentException("baseName == null");
		}

		this.baseName = baseName;
		// The bundle is loaded here, so construction fails with MissingResourceException if no
		// bundle exists for baseName, and with IllegalArgumentException for a null locale.
		setLocale(locale);
	}


	/**
	 * Returns a message from current resource with one parameter.
	 * Same effect as:
	 * <code>format(String, new Object[] { object })</code>
	 *
	 * @param key The message key
	 * @param argument The parameter.
	 * @see	getLocale
	 * @see	format
	 */

	public String format(String key, String argument)
	{
		if (argument != null) {
			return format(key, new Object[]{ argument });
		}

		// A null argument is rejected here, while the Object[] overload hands nulls straight to
		// MessageFormat.
		throw new IllegalArgumentException("argument == null");
	}


	/**
	 * Returns a message from current resource with two parameters.
	 * Same effect as:
	 * <code>format(String, new Object[] { object, object })</code>
	 */

	public String format(String key, String argument0, String argument1)
	{
		if (argument0 == null) {
			throw new IllegalArgumentException("argument0 == null");
		}
		else if(argument1 == null) {
			throw new IllegalArgumentException("argument1 == null");
		}

		return format(key, new Object[]{ argument0, argument1 });
	}


	/**
	 * Returns a message from current resource with some parameters.
	 * Look at MessageFormat for details.
	 *
	 * @param key The message key
	 * @param args The parameters.
	 * @see	getLocale
	 * @see	getString
	 */

	public String format(String key, Object[] args)
	{
		String messageText = getString(key);

		// A key absent from the bundle makes getString throw MissingResourceException. null comes
		// back only while no bundle is loaded.
		if (messageText == null) {
			return null;
		}
		else {
			// The pattern follows MessageFormat syntax: a single quote starts quoted text, so
			// "don't {0}" must be stored as "don''t {0}".
			return MessageFormat.format(messageText, args);
		}
	}


	/*
	 * Properties part
	 */

	/**
	 * Returns the active locale.
	 *
	 * @return The locale.
	 */

	public Locale getLocale()
	{
		return locale;
	}


	/**
	 * Returns the unformatted message for the key from the current bundle.
	 *
	 * @param key
	 * @see	getLocale
	 */

	public String getString(String key)
	{
		return (bundle == null) ? null : bundle.getString(key);
	}


	/* Guts */

	/**
	 * Changes the active locale and searches for boundle.
	 * Every format() call after this affected by locale.
	 *
	 * @exception MissingResourceException
	 * @see	format
	 * @see	getString
	 */


	public void setLocale(Locale locale) throws MissingResourceException
	{
		if (locale == null) {
			throw new IllegalArgumentException("locale == null");
		}

		// The locale is stored before the lookup. If getBundle throws, getLocale reports the new
		// locale while the previous bundle stays in use.
		this.locale = locale;
		bundle = ResourceBundle.getBundle(baseName, this.locale);
	}

}
