package bellano.util;

/**
 * A security helper class to identify browser and JAVA VM security model.
 * Please check carefully what is needed in order to write your first
 * 'signed' applets for specific VM. This class only detects VM in order
 * to make decision between class loader and other constraints you should
 * provide to make your applets run smartly under security settings of a given VM.
 */

public class VmSecurity {

  	public static final int NONE= 0;
  	public static final int MICROSOFT= 1;
  	public static final int APPLE= 2;
	public static final int NETSCAPE= 3;

	/**
	 * -1 means the VM has not been probed yet. The first getType call stores the result for the
	 * rest of the VM's life.
	 */
	protected static int cachedType= -1;


	// return true under Netscape, otherwise true if checkCreateClassLoader() does not throw a security exception.
	public static boolean canCreateClassLoader()
	{
		// Under Netscape the security manager is not consulted at all.
		if (isNetscape()) {
			return true;
		}

		boolean result= true;
		try {
			SecurityManager securityManager= System.getSecurityManager();
			if (securityManager != null) {
				securityManager.checkCreateClassLoader();
			}
		}
		catch(SecurityException e) {
			result= false;
		}

		return result;
	}


	public static int getType()
	{
		if (cachedType== -1) {
			try {
				try {
					 // The first marker class found decides, so the probe order Microsoft,
					 // Netscape, Apple matters if a VM carries more than one.
					 if (Class.forName("com.ms.security.PolicyEngine") != null) {
						return (cachedType= MICROSOFT);
					 }
				}
				catch (ClassNotFoundException e) {
					// not a Microsoft VM
				}

				try {
				  	if (Class.forName("netscape.security.PrivilegeManager") != null) {
						return (cachedType= NETSCAPE);
					}
				}
				catch (ClassNotFoundException e) {
					// not a Netscape VM
				}

				try {
					if (Class.forName("com.apple.mrj.MRJApplicationUtils") != null) {
				  		return (cachedType= APPLE);
					}
				}
				catch (ClassNotFoundException e) {
					// not an Apple VM
				}

				cachedType= NONE;
			}
			catch (Exception e) {
				// any other failure while probing is treated as an unknown VM
				cachedType= NONE;
			}
		}

		return cachedType;
	}


	public static boolean isApple()
	{
		return getType() == APPLE;
	}


	public static boolean isMicrosoft()
	{
		return getType() == MICROSOFT;
	}


	public static boolean isNetscape()
	{
		return getType() == NETSCAPE;
	}
}
