/*
 * Builds version strings from fixed major, minor, patch and build numbers, appending "-" and NAME
 * whenever isPrivate reports a non-empty NAME.
 */
package hui.surf.editor;

public final class Version
{
    private final static int MAJOR = 2;
    private final static int MINOR = 2;
    private final static int PATCH = 7;
    private final static int BUILD = 62;
    private final static String BUILD_DATE = " 3 April 2015";

    private final static String NAME = "";

    public static String getVersionString()
    {
        String s = String.format("%d.%d.%d", MAJOR, MINOR, PATCH);
        if(isPrivate())
        {
            s += "-" + NAME;
        }
        return s;
    }

    public static String getBuildVersionString()
    {
        // %03d pads the build to three digits, so build 62 prints as 2.2.7.062.
        String s = String.format("%d.%d.%d.%03d", MAJOR, MINOR, PATCH, BUILD);
        if(isPrivate())
        {
            s += "-" + NAME;
        }
        return s;
    }

    public static String getBuildVersionDateString()
    {
        String s = String.format("%d.%d.%d.%03d    Build Date: %s", MAJOR, MINOR, PATCH, BUILD,
        		BUILD_DATE);
        // The suffix lands after the build date, not after the build number.
        if(isPrivate())
        {
            s += "-" + NAME;
        }
        return s;
    }

    public static boolean isPrivate()
    {
        return (!NAME.isEmpty());
    }
}
