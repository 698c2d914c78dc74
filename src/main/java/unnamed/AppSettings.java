package unnamed;

import java.util.Random;

public final class AppSettings
{
    static
    {
        new Random();
    }

    private static String getProperty(javax.microedition.midlet.MIDlet midlet, String name)
    {
        String value;

        try
        {
            value = midlet.getAppProperty(name);
            return value;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static final boolean getBooleanProperty(javax.microedition.midlet.MIDlet midlet, String name, boolean defaultValue)
    {
        String value = getProperty(midlet, name);

        // Value not present in the JAD file, return the default value
        if (value == null)
        {
            return defaultValue;
        }

        // Value present in the JAD file, return true if equals to "true", return false otherwise
        if ("true".equals(value.toLowerCase()))
        {
            return true;
        }
        return false;
    }
}
