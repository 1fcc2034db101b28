// Stands in for the outside library ext.saltybits.platform, which no registry serves:
// only the summary of the platform that HelpDialog puts in a problem report.
package ext.saltybits.platform;

public final class Platform
{
    public static String summary()
    {
        return System.getProperty("os.name") + " " + System.getProperty("os.version") + " ("
                + System.getProperty("os.arch") + "), Java " + System.getProperty("java.version");
    }
}
