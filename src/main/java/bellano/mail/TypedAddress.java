/*
 * Pairs a required mail address with a recipient type, TYPE_TO or TYPE_CC. The type defaults to
 * TYPE_TO, and setType keeps the current type when given any other value, so constructing with
 * type 7 yields TYPE_TO.
 */
package bellano.mail;

public class TypedAddress {
    public static final int TYPE_TO = 1;
    public static final int TYPE_CC = 2;

    private static final int[] VALID_TYPES = {
        TYPE_TO,TYPE_CC
    };

    protected int type = TYPE_TO;
    protected MailAddress address = null;

    public TypedAddress(int type, MailAddress address) {
        setType(type);
        setAddress(address);
    }

    public MailAddress getAddress() {
        return address;
    }

    public int getType() {
        return type;
    }


    public void setAddress(MailAddress address) {
        if (address == null) throw new IllegalArgumentException("address == null");

        this.address = address;
    }

    // Unknown types are ignored
    public void setType(int type) {
        for (int x=0;x<VALID_TYPES.length;x++) {
            if (VALID_TYPES[x]==type) {
                this.type = type;
                break;
            }
        }
    }
}
