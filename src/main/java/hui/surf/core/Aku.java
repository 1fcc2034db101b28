/*
 * Holds the program-wide services as static fields, built once when the class loads: a logger that
 * appends to a file in the user's home, a preferences node, the server address helper, the build
 * version and the one licence manager. Callers reach the licence only through getLicenseManager
 * and enabledWhenActive, so they all share the same in-memory licence.
 */
package hui.surf.core;

import hui.surf.editor.Version;
import hui.surf.lic.License;
import hui.surf.lic.LicenseManager;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.prefs.Preferences;

import javax.swing.JDialog;

/**
 * The program's core: its log, preferences, server, version and licence.
 */
public final class Aku
{
    public static final Logger log = createLog();
    public static final Preferences prefs = Preferences.userNodeForPackage(Aku.class);
    public static final AkuServer server = new AkuServer();
    public static final String version = Version.getBuildVersionString();

    private static final LicenseManager licenseManager = new LicenseManager();

    private static Logger createLog()
    {
        Logger logger = Logger.getLogger("hui.surf");
        logger.setLevel(Level.FINE);
        try
        {
            // The true flag appends to the existing log file, so entries from earlier runs are
            // kept.
            FileHandler handler = new FileHandler(getLogfile().getPath(), true);
            handler.setFormatter(new SimpleFormatter());
            logger.addHandler(handler);
        } catch (IOException e)
        {
            // A failed file handler is reported through the logger itself, which is still
            // returned, so startup goes on without a log file.
            logger.log(Level.WARNING, "Cannot write the log file " + getLogfile(), e);
        }
        return logger;
    }

    public static File getLogfile()
    {
        return new File(System.getProperty("user.home"), "akushaper.log");
    }

    public static void trace(Throwable t)
    {
        log.log(Level.WARNING, t.toString(), t);
    }

    public static LicenseManager getLicenseManager()
    {
        return licenseManager;
    }

    /**
     * True only while a current licence enables the feature.
     */
    public static boolean enabledWhenActive(String feature)
    {
        // Null means nothing has been activated in this run, since the manager keeps the licence
        // in memory only.
        License license = licenseManager.getLicense();
        return license != null && license.isCurrent() && license.hasFeature(feature);
    }

    public static InputStream getResourceAsStream(String name)
    {
        // Returns null when the resource is absent; activateOffline relies on that to report a
        // missing key.
        return Aku.class.getClassLoader().getResourceAsStream(name);
    }

    public static void openUrl(String url)
    {
        log.fine("Opening " + url);
        try
        {
            // Any failure, including a platform without desktop browsing, is logged through trace
            // and not thrown to the caller.
            Desktop.getDesktop().browse(new URI(url));
        } catch (Exception e)
        {
            trace(e);
        }
    }

    public static void openDialog(JDialog dialog)
    {
        // A null parent centres the dialog on the screen; for a modal dialog setVisible blocks
        // until it is closed.
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
    }
}
