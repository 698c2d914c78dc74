/*
 * Static helpers that read application descriptor properties as int, boolean or string, and log
 * failed lookups to DebugLog.errorLog, plus a sleep that ignores interruption.
 */
package unnamed;

import java.util.Random;

import javax.microedition.midlet.MIDlet;

public final class AppProperties {

    static {
        new Random();
    }

    public AppProperties() {
    }

    public static final void sleep(int i) {
        try {
            // A zero or negative duration returns at once, and an interrupt just ends the sleep
            // early.
            if (i > 0)
                Thread.sleep(i);
        } catch (InterruptedException e) {
        }
    }
	
    public static final int getIntProperty(MIDlet midlet, String s) {
        // The result stays -1 when the property is missing or not a number, because parseInt
        // throws on null or bad text and the catch only logs it.
        int i = -1;
        try {
            String s1;
            i = Integer.parseInt(s1 = midlet.getAppProperty(s));
        } catch (Exception e) {
            DebugLog.errorLog.append("Error getKey: ").append(s).append(" : ")
                    .append(e.toString()).flush();
        }
        return i;
    }

    public static final boolean getBooleanProperty(MIDlet midlet, String s,
            boolean defaultValue) {
        String s1;
        if ((s1 = getStringProperty(midlet, s)) == null)
            return defaultValue;
        // The match ignores case, so TRUE gives true; any other present value gives false, and
        // only a missing property gives defaultValue.
        return "true".equals(s1.toLowerCase()) ? true : false;
    }

    public static final String getStringProperty(MIDlet midlet, String s) {
        String s1;
        try {
            s1 = midlet.getAppProperty(s);
        } catch (Exception e) {
            DebugLog.errorLog.append("Error getKey: ").append(s).append(" : ")
                    .append(e.toString()).flush();
            return null;
        }
        return s1;
    }

}
