/*
 * Reads a classpath resource of "KEY = value ..." lines into a Hashtable keyed by the upper-cased
 * key; MimeUtility uses it for its charset tables. loadTable makes a fresh loader for each call.
 * parseLine strips "#" comments, skips malformed lines, and stores a single value as a String or
 * several values as a Vector.
 */
package bellano.mail;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class MappingTableLoader {

    protected String resourcePath;

    protected Hashtable entries;

    protected MappingTableLoader(String resourcePath) {
        this.resourcePath = resourcePath;
        entries = new Hashtable(100);
    }

    protected Hashtable readEntries() {
        // The path is resolved against the runtime class's package unless it starts with "/", and
        // a missing resource gives null rather than an empty table.
        InputStream stream = getClass().getResourceAsStream(resourcePath);
        if (stream == null) return null;

        final LineNumberReader lnr = new LineNumberReader(
            new InputStreamReader(stream));
        String line;

        try {
            while ((line = lnr.readLine()) != null) {
                parseLine(line);
            }
        } catch (IOException e) {
            // A read error keeps the lines parsed so far and returns null only when none were
            // stored.
            return (entries.isEmpty()) ? null : entries;
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }

        return entries;
    }

    public static Hashtable loadTable(String resourcePath) {
        return new MappingTableLoader(resourcePath).readEntries();
    }

    protected void parseLine(String line) {
        line = line.trim();

        int pos = -1;

        // Strip a trailing comment
        if ((pos = line.indexOf('#')) != -1) {
            line = line.substring(0, pos);
        }

        if (line.length() > 0) {
            final StringTokenizer st = new StringTokenizer(line);
            // A line needs a key, "=" and at least one value, so "A = B" is the shortest line
            // accepted.
            if (st.countTokens() < 3) return;

            final String key = st.nextToken();

            if (!st.nextToken().equals("=")) return;

            Vector vector = new Vector();

            while (st.hasMoreTokens()) {
                final String token = st.nextToken();

                // A semicolon is dropped only when it stands as its own token: "latin1 =
                // ISO-8859-1 ; 8859_1" stores the Vector [ISO-8859-1, 8859_1], but "b;" keeps its
                // semicolon.
                if (!token.equals(";")) vector.addElement(token);
            }

            // Several values are stored as a Vector and a single value as a String, so readers
            // must check the type. A key whose only value is ";" is skipped.
            if (vector.size() > 1) {
                // A later line with the same key replaces the earlier entry.
                entries.put(key.toUpperCase(), vector);
            } else if (vector.size() == 1) {
                entries.put(key.toUpperCase(), vector.firstElement());
            }
        }
    }
}
