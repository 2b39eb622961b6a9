package bellano.util;

import java.util.Vector;

/**
 * Several, convenient methods to work with strings.
 */

public class StringUtil {

	/**
	 * Breaks a string to pieces given its separator.
	 * @param	s	string ot process
	 * @param	sep	separator char
	 */

	public static String[] split(String s, char sep)
	{
		if (s == null) {
			throw new IllegalArgumentException("s == null");
		}

		int pos;
		Vector v = new Vector(1);
		// Empty pieces before or between separators are kept, but a trailing separator adds none:
		// ",a,,b," gives {"", "a", "", "b"}, and "" gives an empty array.
		for (int i=0; i<s.length(); i = pos + 1)
		{
			pos = s.indexOf(sep, i);
			if (pos < 0)
			{
				v.addElement(s.substring(i));
				break;
			}
			else v.addElement(s.substring(i, pos));
		}

		String[] sa = new String[v.size()];
		v.copyInto(sa);
		return sa;
	}

}
