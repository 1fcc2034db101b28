/*
 * Keeps the single licence of this run in a field that starts null and changes only through
 * accept, which both activation paths call once their checks pass. activateLicense posts the
 * user's name, password and host name to the server's /activate path and parses a 200 reply as a
 * licence. activateOffline verifies a signed code against the bundled public key and this
 * computer's host name. Both return an ActivationAttempt and never throw, turning every failure
 * into a message for the user.
 */
package hui.surf.lic;

import hui.surf.core.Aku;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Holds the present licence, in memory only: the licence server, or an activation
 * code signed with the maker's key, is the only way to one.
 */
public class LicenseManager {
	private static final String PUBLIC_KEY = "lic/license.pub";

	private License license = null;

	public License getLicense() {
		return license;
	}

	public boolean isPresent() {
		return license != null;
	}

	public boolean isExpired() {
		return isPresent() && !license.isCurrent();
	}

	/**
	 * The host name ties a licence to a computer: it is sent on activation and compared with the
	 * machine field of an offline code, and when the host can't be resolved the fallback localhost
	 * is used instead.
	 */
	public String getMachine() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			Aku.trace(e);
			return "localhost";
		}
	}

	/**
	 * Asks the licence server for a licence; never throws.
	 */
	public ActivationAttempt activateLicense(String username, String password) {
		String url = Aku.server.url("/activate");
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(Arrays.asList(
					new BasicNameValuePair("username", username),
					new BasicNameValuePair("password", password),
					new BasicNameValuePair("machine", getMachine())), StandardCharsets.UTF_8));
			HttpResponse response = HttpClientBuilder.create().build().execute(post);
			// The body is read before the status is checked because, on failure, it becomes the
			// message shown to the user.
			String text = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8).trim();
			if (response.getStatusLine().getStatusCode() != 200) {
				return new ActivationAttempt(false, null, text);
			}
			return accept(License.parse(text));
		} catch (IOException e) {
			Aku.trace(e);
			return new ActivationAttempt(false, null, "The licence server can't be reached: " + e.getMessage());
		} catch (RuntimeException e) {
			Aku.trace(e);
			return new ActivationAttempt(false, null, "The licence server's answer is not a licence.");
		}
	}

	/**
	 * Activates from a code got on a computer that is online: the licence text in
	 * Base64, a dot, and the server's SHA256withRSA signature of that text in Base64.
	 */
	public ActivationAttempt activateOffline(String code) {
		try (InputStream key = Aku.getResourceAsStream(PUBLIC_KEY)) {
			if (key == null) {
				return new ActivationAttempt(false, null, "This copy holds no key to check activation codes.");
			}
			// A code without a dot yields one part; the length test below rejects it before
			// parts[1] is read.
			String[] parts = code.trim().split("\\.");
			byte[] text = Base64.getMimeDecoder().decode(parts[0]);
			Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key.readAllBytes())));
			signature.update(text);
			if (parts.length != 2 || !signature.verify(Base64.getMimeDecoder().decode(parts[1]))) {
				return new ActivationAttempt(false, null, "The activation code is not signed by the licence server.");
			}
			// The licence is parsed only after the signature check, so it is built from signed
			// text alone.
			License offline = License.parse(new String(text, StandardCharsets.UTF_8));
			if (!getMachine().equals(offline.getMachine())) {
				return new ActivationAttempt(false, null, "The activation code is for another computer.");
			}
			return accept(offline);
		} catch (IOException | GeneralSecurityException | RuntimeException e) {
			Aku.trace(e);
			return new ActivationAttempt(false, null, "The activation code can't be read.");
		}
	}

	/**
	 * The only place the licence field is set.
	 */
	private ActivationAttempt accept(License activated) {
		license = activated;
		return new ActivationAttempt(true, activated, "Activated for " + activated.getUsername());
	}
}
