package bellano.mail;

/**
 * Generates boundary strings for MIME messages.
 *
 * <p>First a String is built with the characters <code>bellano.mail</code>, then
 * the system time and a delimiter character ("-") are appended. Then an Integer
 * that is generated with a <code>java.util.Random</code> instance.</p>
 *
 * <p>This will resemble this boundary:
 * <code>bellano.mail987608623581-1603847032</code></p>
 */
public class BoundaryGenerator {
    /**
     * Uniqueness is not guaranteed: two calls in the same millisecond differ only by the random
     * part. That part can be negative, which gives "--" as in "...581--1603847032".
     */
    public static String generateBoundary() {
        final StringBuffer boundary = new StringBuffer("bellano.mail");
        boundary.append(System.currentTimeMillis());
        boundary.append('-');

        java.util.Random rand = new java.util.Random();
        boundary.append(rand.nextInt());

        return boundary.toString();
    }
}
