package bellano.mail;

public class Rfc822DateFormat extends java.text.SimpleDateFormat {

    public Rfc822DateFormat() {
        // The "#" is a placeholder. format replaces it with the numeric offset, such as "+0100",
        // and keeps the "(z)" zone name after it.
        super("EEE, d MMM yyyy HH:mm:ss # (z)",java.util.Locale.US);
    }

    public StringBuffer format(java.util.Date dd, StringBuffer buf, java.text.FieldPosition fieldp) {
        // The placeholder is looked for only in the text appended now, and the offset is
        // written into the caller's buffer.
        int start = buf.length();
        StringBuffer tmp = super.format(dd,buf,fieldp);
        // The offset is taken in the formatter's zone, the one that gave the time and zone name.
        java.util.Calendar calendar = new java.util.GregorianCalendar(getTimeZone());

        calendar.setTime(dd);

        // The offset includes daylight saving in effect on the formatted date.
        int timeZone = calendar.get(java.util.Calendar.ZONE_OFFSET) + calendar.get(java.util.Calendar.DST_OFFSET);

        int sub = -1;

        for (int x=start;x<tmp.length();x++) {
            if (tmp.charAt(x)=='#') {
                sub = x;
                break;
            }
        }

        String lAddr = "";

        if (sub != -1) {
            lAddr = tmp.toString().substring(sub+1);

            tmp.setLength(sub);
        }

        if (timeZone < 0) {
            timeZone = -timeZone;
            tmp.append("-");
        } else tmp.append("+");

        // Converts milliseconds to minutes. For example 5400000 ms is 90 minutes, so hours 1 and
        // mins 30, written as "0130".
        int time = (timeZone/60)/1000;
        int hours = time/60;
        int mins = time%60;

        tmp.append(Character.forDigit(hours/10,10));
        tmp.append(Character.forDigit(hours%10,10));
        tmp.append(Character.forDigit(mins/10,10));
        tmp.append(Character.forDigit(mins%10,10));

        tmp.append(lAddr);

        return tmp;
    }
}
