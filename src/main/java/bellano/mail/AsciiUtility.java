/*
 * Gives writers one byte per char without a charset lookup; Base64OutputStream uses it for its
 * encoded groups.
 */
package bellano.mail;

/**
 * Turns protocol and header text into bytes.
 */
public class AsciiUtility {

    /**
     * Returns one byte per char, the low eight bits of each, so "AB" gives {65, 66}.
     */
    public static byte[] getBytes(String s) {
        final byte[] bytes = new byte[s.length()];

        for (int x=0;x<bytes.length;x++) bytes[x] = (byte)s.charAt(x);

        return bytes;
    }
}
