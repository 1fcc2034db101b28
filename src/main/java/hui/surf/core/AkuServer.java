package hui.surf.core;

/**
 * The product's server: licence activation and the help desk. Its address is the
 * setting aku.server.
 */
public class AkuServer
{
    public static final String DEFAULT_URL = "https://www.board-design.example";

    public String url(String path)
    {
        return System.getProperty("aku.server", DEFAULT_URL) + path;
    }
}
