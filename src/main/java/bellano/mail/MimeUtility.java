/*
 * Translates charset names between their Java and MIME spellings using two tables loaded lazily
 * from resources through MappingTableLoader. It also derives default charsets from the
 * file.encoding property. Each table and default is computed on first use and cached in a static
 * field. The default MIME charset is the Java default passed through javaToMime.
 */
package bellano.mail;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

public class MimeUtility {

    protected static Hashtable javaToMimeCharsets;

    protected static Hashtable mimeToJavaCharsets;

    protected static String defaultJavaCharset;

    protected static String defaultMimeCharset;

    public static String getDefaultJavaCharset() {
        // If the property is unset, "8859_1" is used. If reading it is not permitted, the encoding
        // an InputStreamReader picks by default is used instead.
        if (defaultJavaCharset == null) {
            try {
                defaultJavaCharset = System.getProperty("file.encoding",
                                                        "8859_1");
            } catch (SecurityException e) {
                // The reader is built only to ask which encoding it chose; nothing is read from
                // the stream.
                defaultJavaCharset = new InputStreamReader(new EmptyInputStream()).getEncoding();

                // Just take another precaution
                if (defaultJavaCharset==null) defaultJavaCharset = "8859_1";
            }
        }

        return defaultJavaCharset;
    }

    public static String getDefaultMimeCharset() {
        if (defaultMimeCharset == null) {
            defaultMimeCharset = javaToMime(getDefaultJavaCharset());
        }

        return defaultMimeCharset;
    }


    public static Hashtable getJavaToMimeMap() {
        if (javaToMimeCharsets == null) {
            // If the resource is missing, loadTable returns null, the field stays null, and the
            // load is tried again on the next call.
            javaToMimeCharsets = MappingTableLoader.loadTable("java2mime.charset.map");
        }

        return javaToMimeCharsets;
    }


    public static Hashtable getMimeToJavaMap() {
        if (mimeToJavaCharsets == null) {
            mimeToJavaCharsets = MappingTableLoader.loadTable("mime2java.charset.map");
        }

        return mimeToJavaCharsets;
    }


    public static boolean isMimeCharsetKnown(String charset) {
        // Table keys are stored in upper case
        return getMimeToJavaMap().containsKey(charset.toUpperCase());
    }


    public static String javaToMime(String javaCharset) {
        // A name with no entry comes back unchanged, so a Java name missing from the table is used
        // as the MIME name.
        String key = (String)getJavaToMimeMap().get(javaCharset.toUpperCase());

        return (key==null)?javaCharset:key;
    }


    public static String mimeToJava(String mimeCharset) {
        Object entry = getMimeToJavaMap().get(mimeCharset.toUpperCase());
        String javaCharset = null;

        if (entry != null && !(entry instanceof String)) {
            // Several candidates: take the first one this runtime supports
            Vector candidates = (Vector)entry;
            // Decoding one byte is only a probe: the String constructor throws
            // UnsupportedEncodingException when this runtime lacks the named charset.
            byte[] probe = {'B'};
            for (int x=0;x<candidates.size();x++) {
                try {
                    new String(probe,(String)candidates.elementAt(x));
                    javaCharset = (String)candidates.elementAt(x);
                    break;
                } catch (UnsupportedEncodingException e) {
                    continue;
                }
            }
        } else {
            javaCharset = (String)entry;
        }

        // The MIME name itself is returned when there is no entry or no candidate is supported, so
        // a non-null argument never gives a null result.
        return (javaCharset==null)?mimeCharset:javaCharset;
    }

    static private class EmptyInputStream extends InputStream {
        public EmptyInputStream() {
        }

        public int read() {
            // Reports 0 as if data were available; this private stream exists only so
            // getDefaultJavaCharset can build an InputStreamReader.
            return 0;
        }
    }
}
