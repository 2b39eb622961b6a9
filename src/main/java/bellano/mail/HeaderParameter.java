/*
 * Holds one name/value pair belonging to a header, with a required name. toSegment renders it for
 * appending to a header value, with spaces around the equals sign: name "charset" and value
 * "utf-8" give "; charset = utf-8". A null value prints as "null".
 */
package bellano.mail;

public class HeaderParameter {

    protected String name;

    protected String value;

    public HeaderParameter(String name, String value) {
        setName(name);
        setValue(value);
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setName(String name) {
        if (name == null) throw new IllegalArgumentException("name == null");
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String toSegment() {
        final StringBuffer buf = new StringBuffer();
        buf.append("; ").append(name).append(" = ").append(value);

        return buf.toString();
    }

    public String toString() {
        final StringBuffer buf = new StringBuffer();
        buf.append("HeaderParameter : [ ").append(name).append(" = ").append(value)
           .append(" ]");

        return buf.toString();
    }
}
