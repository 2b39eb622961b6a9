package bellano.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
* URL specific, probably useful helper methods.
*/

public class UrlUtil
{

	public static URL buildFtpUrl(String host, int port, String file, String user, String password) throws MalformedURLException
	{
		// User and password are percent-encoded so that ':' or '@' inside them cannot split the
		// authority: user "a@b" becomes "a%40b". The host is used as given.
		String userinfo= encodeComponent(user) + ":" + encodeComponent(password) + "@" + host;
		return new URL("ftp://" + userinfo + ":" + port + file);
	}



	/**
	* Returns an URL object for a file - just like <code>File.toURL()</code> does.
	* Under Netscape the colons are replaced with '|' and the file separators with '/'.
	* @param	file	file to translate
	*/
	static public java.net.URL toUrl(java.io.File file) throws MalformedURLException
	{
		if (VmSecurity.isNetscape())
		{
			// Example: "C:\dir\a.txt" becomes "file:/C|/dir/a.txt".
			String absolutePath= file.getAbsolutePath().replace(':', '|').replace(File.separatorChar, '/');
			return new URL("file:/" + absolutePath);
		}
		else {
			// The absolute path is appended unchanged: separators are not converted and spaces are
			// not encoded.
			return new URL("file:////" + file.getAbsolutePath());
		}
	}


	/**
	 * Perform default URL encoding; <code>encode</code> defaults to <code>encodeComponent</code>.
	 * @param	s	string to encode
	 * @see		encodeComponent
	 * @see		decode
	 */
	public static String encode(String s)
	{
		return encodeComponent(s);
	}


	/**
	* Encode spaces in a given string only.
	* @param	s	string to encode
	* @see		encodeComponent
	* @see		encode
	* @see		decode
	* @see		baseName
	*/
	public static String encodeSpaces(String s)
	{
		StringBuffer sb= new StringBuffer();
		char c;
		for (int i= 0; i < s.length(); i++)
		{
			c= s.charAt(i);
			if (c==' ') {
				// Integer.toHexString(32) is "20", so each space becomes "%20".
				sb.append("%" + Integer.toHexString(c));
			}
			else sb.append(c);
		}

		return sb.toString();
	}


	/**
	* Similar to java.net.URLEncoder; every character that is not a letter or digit
	* is written as its UTF-8 bytes, each as '%' followed by two hexadecimal digits.
	* "Sky High Butterfly Things" will be encoded to: "Sky%20High%20Butterfly%20Things"
	* @param	s	string to encode
	* @see		encodeSpaces
	* @see		encode
	* @see		decode
	* @see		baseName
	*/
	public static String encodeComponent(String s)
	{
		StringBuffer sb= new StringBuffer();
		char c;
		for (int i= 0; i < s.length(); i++)
		{
			c= s.charAt(i);
			// isLetterOrDigit also accepts non-ASCII letters, which pass through unencoded. Other
			// characters, a surrogate pair taken whole, give their UTF-8 bytes: tab gives "%09",
			// and the euro sign "%e2%82%ac".
			if (Character.isLetterOrDigit(c)) {
				sb.append(c);
			}
			else {
				int next= s.offsetByCodePoints(i, 1);
				byte[] bytes= s.substring(i, next).getBytes(StandardCharsets.UTF_8);
				for (int j= 0; j < bytes.length; j++) {
					sb.append('%').append(Character.forDigit((bytes[j] >> 4) & 0xF, 16)).append(Character.forDigit(bytes[j] & 0xF, 16));
				}
				i= next - 1;
			}
		}

		return sb.toString();
	}


	/**
	* Base file name of an arbitrary string. This method does not do any
	* checking strictly, but either accepts string with file separator (slash)
	* and without. Especially useful for initial file name on FTP server from URLs.
	* "http://host.example/dir1/dir2/INSTALL.TXT" will return "INSTALL.TXT"
	* @param	s	string to process
	*/
	public static String baseName(String s)
	{
		int pos= -1;
		// Only '/' counts as a separator. "dir\a.txt" comes back whole, and a trailing slash
		// yields an empty string.
		if ((pos= s.lastIndexOf("/"))!=-1) {
			return s.substring(pos + 1);
		}
		else return s;
	}


	/**
	* Retrieve file name from an URL object.
	* @param	url	the Internet URL to extract file name from
	* @see		baseName
	*/
	public static String fileNameFromUrl(URL url)
	{
		String s= url.toString();
		int pos= -1;
		if (url.getProtocol().equals("file")) {
			// For file URLs the last backslash wins over any slash: "file:/C:\dir\a.txt" yields
			// "a.txt".
			if ((pos= s.lastIndexOf("\\")) !=-1) {
				return s.substring(pos + 1);
			}
		}

		if ((pos= s.lastIndexOf("/"))!=-1) {
			return s.substring(pos + 1);
		}
		else return s;
	}


	/**
	 * Syntax checker of strings; tries to "new URL(s)".
	 * @param	s string to test
	 */
	public static boolean isMalformed(String s)
	{
		try {
			new URL(s);
			return false;
		}
		catch (MalformedURLException e) {
			return true;
		}
	}


	/**
	 * Downloads from specified URL a file to destination.
	 * @param	srcURL	source URL
	 * @param	destFile destination file
	 * @return	true if everything is OK, false if loading or saving an URL failed
	 */
	public static boolean downloadTo(URL srcURL, File destFile)
	{
		InputStream	in	= null;
		OutputStream out= null;
		try {
			in	= new BufferedInputStream(srcURL.openStream());
			out= new BufferedOutputStream(new FileOutputStream(destFile), 65536);

			byte[] b= new byte[16384];
			int read= 0;

			while((read= in.read(b))>0) {
				out.write(b, 0, read);
			}

			// After an IOException the streams are closed below, and destFile may hold partial
			// data.
			out.flush();
			out.close();
			in.close();
			return true;
		}
		catch (IOException e) {
			return false;
		}
		finally {
			try {
				if (out != null) out.close();
			}
			catch (IOException e) {
			}
			try {
				if (in != null) in.close();
			}
			catch (IOException e) {
			}
		}
	}

	/**
	 * URL to string decoder.
	 * Every %xx escape becomes one character with that code, as opposed to
	 * <code>java.net.URLDecoder.decode()</code>, which performs byte-based
	 * processing and also turns '+' into a space. Multi-byte sequences are
	 * therefore not combined into a single character. Malformed escapes are skipped.
	 *
	 * @param	s   source string
	 */
	public static String decode(String s)
	{
		StringBuffer unescaped= new StringBuffer();

		int ccount= 0;
		while (ccount < s.length())
		{
			if (s.charAt(ccount)=='%')
			{
				try {
					// StringBuffer.append(int) would append the number as text,
					// hence the cast to char
					unescaped.append((char)Integer.parseInt(s.substring(ccount + 1, ccount + 3), 16));
				}
				catch (NumberFormatException e) {
				}
				catch (StringIndexOutOfBoundsException e) {
					// truncated escape at the end of the string
				}
				// The '%' and the next two characters are always consumed, even when they are not
				// hex, so "a%zzb" decodes to "ab". A '%' with fewer than two characters after it
				// drops them all.
				ccount= ccount + 3;
			}
			else {
				unescaped.append(s.charAt(ccount++));
			}
		}

		return unescaped.toString();
	}

}
