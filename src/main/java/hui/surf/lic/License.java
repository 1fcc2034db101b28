package hui.surf.lic;

import java.io.IOException;
import java.io.StringReader;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * A licence as the licence server issues it: key=value lines with username, plan,
 * machine, features (ids separated by commas) and expires (yyyy-MM-dd).
 */
public class License {
	private final String username;
	private final String plan;
	private final String machine;
	private final List<String> features;
	private final LocalDate expires;

	private License(Properties p) {
		username = p.getProperty("username");
		plan = p.getProperty("plan");
		machine = p.getProperty("machine");
		features = Arrays.asList(p.getProperty("features", "").split("\\s*,\\s*"));
		expires = LocalDate.parse(p.getProperty("expires", ""));
	}

	/**
	 * Reads a licence; a text without a valid expiry date throws a DateTimeParseException.
	 */
	public static License parse(String text) throws IOException {
		Properties p = new Properties();
		p.load(new StringReader(text));
		return new License(p);
	}

	public String getUsername() {
		return username;
	}

	public String getPlan() {
		return plan;
	}

	public String getMachine() {
		return machine;
	}

	public boolean hasFeature(String feature) {
		return features.contains(feature);
	}

	/**
	 * True until the expiry date has passed.
	 */
	public boolean isCurrent() {
		return !LocalDate.now().isAfter(expires);
	}
}
