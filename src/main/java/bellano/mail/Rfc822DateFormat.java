package bellano.mail;

public class Rfc822DateFormat extends java.text.SimpleDateFormat {

    public Rfc822DateFormat() {
        // The "#" is a placeholder. format replaces it with the numeric offset, such as "+0100",
        // and keeps the "(z)" zone name after it.
        super("EEE, d MMM yyyy HH:mm:ss # (z)",java.util.Locale.US);
    }

    public StringBuffer format(java.util.Date date, StringBuffer buf, java.text.FieldPosition fieldPosition) {
        // The placeholder is looked for only in the text appended now, and the offset is
        // written into the caller's buffer.
        int start = buf.length();
        StringBuffer result = super.format(date,buf,fieldPosition);
        // The offset is taken in the formatter's zone, the one that gave the time and zone name.
        java.util.Calendar calendar = new java.util.GregorianCalendar(getTimeZone());

        calendar.setTime(date);

        // The offset includes daylight saving in effect on the formatted date.
        int offset = calendar.get(java.util.Calendar.ZONE_OFFSET) + calendar.get(java.util.Calendar.DST_OFFSET);

        int placeholder = -1;

        for (int x=start;x<result.length();x++) {
            if (result.charAt(x)=='#') {
                placeholder = x;
                break;
            }
        }

        String zoneName = "";

        if (placeholder != -1) {
            zoneName = result.toString().substring(placeholder+1);

            result.setLength(placeholder);
        }

        if (offset < 0) {
            offset = -offset;
            result.append("-");
        } else result.append("+");

        // Converts milliseconds to minutes. For example 5400000 ms is 90 minutes, so hours 1 and
        // mins 30, written as "0130".
        int time = (offset/60)/1000;
        int hours = time/60;
        int mins = time%60;

        result.append(Character.forDigit(hours/10,10));
        result.append(Character.forDigit(hours%10,10));
        result.append(Character.forDigit(mins/10,10));
        result.append(Character.forDigit(mins%10,10));

        result.append(zoneName);

        return result;
    }
}
