/*
 * Produces base64 text, RFC 2047 encoded words and folded header lines. encodeHeaderValue passes
 * ASCII through and otherwise calls encodeWord with the default MIME charset. encodeWord cuts the
 * text into byte chunks that each fit one word and base64s each chunk through encode.
 */
package bellano.mail;

import java.io.UnsupportedEncodingException;

/**
 * Base64 and the header encodings built on it: RFC 2047 encoded words and RFC 2822 folding.
 */
public class Base64Codec {

    /**
     * The longest encoded word RFC 2047 allows.
     */
    protected static final int MAX_WORD_LENGTH = 75;

    /**
     * The longest header line, without its CRLF, that folding aims for.
     */
    protected static final int MAX_LINE_LENGTH = 76;

    /**
     * Returns the base64 text of the bytes on one line, without line breaks.
     */
    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static boolean isAscii(String s) {
        for (int x=0;x<s.length();x++) {
            if (s.charAt(x) > 127) return false;
        }

        return true;
    }

    /**
     * Counts the bytes above 127.
     */
    public static int countNonAscii(byte[] data) {
        int count = 0;

        for (int x=0;x<data.length;x++) {
            // The mask is needed because Java bytes are signed: without it the values 0x80 to 0xFF
            // read as negative and would never count.
            if ((data[x] & 0xFF) > 127) count++;
        }

        return count;
    }

    /**
     * Printable ASCII, 33 to 126, stands for itself in quoted-printable; only '=' must be escaped.
     */
    public static boolean isQuotedPrintableSafe(char c) {
        return c >= 33 && c <= 126 && c != AsciiChars.EQUALS;
    }

    /**
     * Encodes the value with the default MIME charset when it is not pure ASCII.
     */
    public static String encodeHeaderValue(String value) {
        if (isAscii(value)) return value;

        return encodeWord(value, MimeUtility.getDefaultMimeCharset());
    }

    /**
     * Returns the text as "=?charset?B?...?=" encoded words of its bytes in that charset. A
     * word is never longer than 75 characters and never splits a character; several words are
     * joined by one space.
     */
    public static String encodeWord(String text, String mimeCharset) {
        final String javaCharset = MimeUtility.mimeToJava(mimeCharset);
        final String prefix = new StringBuffer("=?").append(mimeCharset).append("?B?").toString();
        // Each 3 bytes take 4 characters between the prefix and the closing "?="
        final int maxBytes = (MAX_WORD_LENGTH - prefix.length() - 2) / 4 * 3;

        final StringBuffer words = new StringBuffer();
        int start = 0;

        try {
            while (start < text.length()) {
                int end = start;
                byte[] chunk = new byte[0];

                while (end < text.length()) {
                    // Grows the chunk one code point at a time, so a surrogate pair or multibyte
                    // character never splits across words; it re-encodes the substring each step
                    // because bytes per character vary.
                    int next = end + Character.charCount(text.codePointAt(end));
                    byte[] longer = text.substring(start, next).getBytes(javaCharset);

                    // The end > start test forces at least one character into each word, so the
                    // loop always advances even when that character alone exceeds maxBytes.
                    if (longer.length > maxBytes && end > start) break;

                    chunk = longer;
                    end = next;
                }

                if (words.length() > 0) words.append(' ');
                // Each chunk is base64ed with its own padding, so every word decodes on its own.
                words.append(prefix).append(encode(chunk)).append("?=");
                start = end;
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException("Unsupported charset : " + mimeCharset + ".");
        }

        return words.toString();
    }

    /**
     * Inserts CRLF before spaces so that each line of the header keeps within 76 characters.
     * Where no space allows that, the line stays longer and is broken at the next space.
     */
    public static String foldHeaderLine(String line) {
        final StringBuffer folded = new StringBuffer();

        while (line.length() > MAX_LINE_LENGTH) {
            // A fold leaves the space at the start of the next line, so lastIndexOf may find index
            // 0 there; pos < 1 then searches forward past 76, which keeps the loop from folding an
            // empty prefix forever.
            int pos = line.lastIndexOf(' ', MAX_LINE_LENGTH);

            if (pos < 1) pos = line.indexOf(' ', MAX_LINE_LENGTH + 1);
            if (pos == -1) break;

            folded.append(line.substring(0, pos)).append("\r\n");
            line = line.substring(pos);
        }

        return folded.append(line).toString();
    }
}
