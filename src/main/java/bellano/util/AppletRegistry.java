package bellano.util;

import java.applet.Applet;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Simply contains a bunch of (String, Applet) pairs. Useful when having
 * multiple applets that need to talk to each other. A good practice is that
 * applets register by unique strings (for instance their full class name).
 */
public class AppletRegistry {

	/**
	 * Shared by every applet loaded through this class. register and unregister synchronize on the
	 * class, so the containsKey check and the following put or remove cannot interleave with
	 * another registration.
	 */
	private static volatile Hashtable applets = new Hashtable();


	/**
	 * Prints the classes of all registered applets to standard output.
	 */
	public static void listApplets()
	{
		Enumeration en;
		en = applets.elements();

		System.out.println("CommManager: registered applets:");
		if (en != null)
		{
			while (en.hasMoreElements())
			{
				System.out.println(en.nextElement().getClass());
			}
		}

	}


	/**
	 * Get an applet instance by its name
	 * @param 	name 	the name to search for
	 * @return	Applet or null if not found
	 */
	public static Applet getApplet(String name)
	{
		return (Applet)applets.get(name);
	}


	/**
	 * Register an applet by name.
	 * @param	name 	applet name - should uniquely identify an applet
	 * @param 	applet	applet instance
	 * @return	true if the applet was registered; false if the name or the
	 *			applet is null, or the name already exists.
	 */
	public static synchronized boolean register(String name, Applet applet)
	{

		// An empty name counts as missing. A name that is already taken is never overwritten, so
		// the caller must unregister it first.
		if (	(name == null) || (name.length() == 0) || (applet == null) ||
				applets.containsKey(name))
		{
			return false;
		}
		else
		{
			applets.put(name, applet);
			return true;
		}

	}


	/**
	 * Unregister an applet. Do it when you no longer need an applet.
	 * @param	name 	name to unregister
	 * @return	true if successful, false if name is null or does not exist.
	 */
	public static synchronized boolean unregister(String name)
	{

		if ( (name == null) || (name.length() == 0) || !applets.containsKey(name) )
		{
			return false;
		}
		else
		{
			applets.remove(name);
			return true;
		}
	}


}
