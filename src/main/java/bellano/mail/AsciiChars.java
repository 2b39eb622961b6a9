package bellano.mail;

/**
 * The values are ints so they compare directly with bytes read as 0-255 and can be passed to
 * OutputStream.write.
 */
public interface AsciiChars {
    /**
     * Line Feed
     */
    static final int LF = 10;

    /**
     * Carriage Return
     */
    static final int CR = 13;

    /**
     * SPACE char
     */
    static final int SPACE = 32;

    /**
     * Dot (.) character
     */
    static final int DOT = 46;

    /**
     * EQUALS (=) character
     */
    static final int EQUALS = 61;
}
