/*
 * Keeps headers in insertion order in a Vector and looks them up by name, ignoring case, with a
 * linear scan. addHeader skips a header whose name is already present, and setHeader changes the
 * value of an existing header instead. getAllHeaders enumerates the live Vector, while getHeaders
 * copies it into a new array.
 */
package bellano.mail;

import java.util.Enumeration;
import java.util.Vector;

public class HeaderList {

    protected Vector headers = new Vector();

    public HeaderList() {
    }

    public void addHeader(Header header) {
        if (header == null) throw new IllegalArgumentException("header == null");

        // A second header with a matching name, for example "subject" after "Subject", is skipped
        // without error and does not replace the first.
        if (!hasHeader(header)) headers.addElement(header);
    }

    public boolean hasHeader(Header header) {
        // Only the name is compared, so a different Header object with the same name counts as
        // present.
        return hasHeaderNamed(header.getName());
    }


    public boolean hasHeaderNamed(String headerName) {
        for (int x=0;x<headers.size();x++) {
            if (((Header)headers.elementAt(x)).getName().equalsIgnoreCase(headerName)) {
                return true;
            }
        }

        return false;
    }

    public Enumeration getAllHeaders() {
        return new Enumeration() {
            int index = 0;

            public boolean hasMoreElements() {
                return (index<headers.size());
            }

            public Object nextElement() {
                // Past the end this returns null instead of throwing NoSuchElementException.
                // Because it reads the live Vector, headers added or removed during iteration
                // change what it returns.
                return (hasMoreElements())?headers.elementAt(index++):null;
            }
        };
    }


    public Header getHeader(String headerName) {
        for (int x=0;x<headers.size();x++) {
            if (((Header)headers.elementAt(x)).getName().equalsIgnoreCase( headerName )) {
                return (Header)headers.elementAt(x);
            }
        }

        return null;
    }


    public Header getHeaderAt(int index) throws IndexOutOfBoundsException {
        if (index < 0 || headers.size() <= index ) throw new IndexOutOfBoundsException();
        return (Header)headers.elementAt(index);
    }


    public int getHeaderCount() {
        return headers.size();
    }


    public Header[] getHeaders() {
        // The array is new on each call, so changing it leaves the list as it was, but it holds
        // the same Header objects.
        final Header[] headers = new Header[this.headers.size()];

        for (int x=0;x<headers.length;x++) {
            headers[x] = (Header)this.headers.elementAt(x);
        }

        return headers;
    }


    public void removeAllHeaders() {
        headers.removeAllElements();
    }


    public void removeHeader(Header header) {
        if (header == null) throw new IllegalArgumentException("header == null");
        // Header does not override equals, so only that exact instance is removed, not another
        // header that has the same name.
        headers.removeElement(header);
    }


    /**
     * Only the first header with a matching name is changed; if no header matches, nothing is
     * added.
     */
    public void setHeader(String headerName,String value) {
        for (int x=0;x<headers.size();x++) {
            if (((Header)headers.elementAt(x)).getName().equalsIgnoreCase( headerName )) {
                ((Header)headers.elementAt(x)).setValue(value);
                break;
            }
        }
    }
}
