/*
 * Maps file extensions to MIME content types using a "type = .ext .ext" resource, loaded lazily
 * into a static table keyed by the upper-cased dotted extension. getContentType adds a leading dot
 * when it is missing and falls back to DEFAULT_MIME_TYPE for unknown extensions.
 */
package bellano.mail;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class MimeTypeMap {

    public final static String DEFAULT_MIME_TYPE = "application/*";

    protected static Hashtable extensionMap;

    protected MimeTypeMap() {
    }

    /**
     * Loaded once on first use, by one thread while others wait. A missing resource leaves an
     * empty map rather than null, so lookups fall back to the default.
     */
    protected static synchronized Hashtable getExtensionMap() {
        if (extensionMap == null) {
            loadExtensionMap("ext2mimetype.map");
        }

        return extensionMap;
    }


    public static String getContentType(String ext) {
        String dottedExt = ext;
        // Both "txt" and ".TXT" become the key ".TXT" after upper-casing.
        if (!ext.startsWith(".")) dottedExt = new StringBuffer().append(".").append(ext).toString();
        String contentType = null;
        if ((contentType=(String)getExtensionMap().get(dottedExt.toUpperCase()))!=null) {
            return contentType;
        }
        
        return DEFAULT_MIME_TYPE;
    }


    protected static void loadExtensionMap(String resource) {
        // The map is assigned before reading, so once this has run it is never reloaded, even if
        // the resource was missing.
        extensionMap = new Hashtable(512);

        InputStream is = MimeTypeMap.class.getResourceAsStream(resource);
        if (is==null) return;

        // A read error stops parsing without notice and keeps the extensions read so far.
        try {
            String line;
            LineNumberReader lnr = new LineNumberReader(new InputStreamReader(is));
            while ((line=lnr.readLine())!=null) parseExtensionLine(line);
        } catch (IOException e) {
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
    }

    protected static void parseExtensionLine(String line) {
        StringTokenizer st;
        line = line.trim();

        int pos = -1;

        if ((pos=line.indexOf('#'))!=-1) line = line.substring(0,pos);

        if (line.length()>0) {
            st = new StringTokenizer(line);
            // A line needs a type, "=" and at least one extension, for example "text/plain = .txt
            // .text".
            if (st.countTokens()<3) return;

            String contentType = st.nextToken();
            if (!st.nextToken().equals("="))return;

            String extension = null;
            try {
                // nextToken never returns null, so this loop ends when NoSuchElementException is
                // thrown after the last token.
                while ((extension=st.nextToken())!=null) {
                    // Only tokens that start with a dot are recorded, so "text/plain = txt" maps
                    // nothing; an extension listed under two types keeps the later one.
                    if (extension.startsWith(".")) extensionMap.put(extension.toUpperCase(),contentType);
                }
            } catch (NoSuchElementException e) {}
        }
    }
}
