package hui.surf.lic;

/**
 * The outcome of an activation: the licence when it succeeded, else why it failed.
 */
public class ActivationAttempt {
	public final boolean success;
	public final License license;
	public final String message;

	public ActivationAttempt(boolean success, License license, String message) {
		this.success = success;
		this.license = license;
		this.message = message;
	}
}
