/*
 * Checks that License.parse splits a feature list with spaces around the commas, and that a
 * licence expiring today is still current while one that expired yesterday is not.
 */
package hui.surf.lic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;

import org.junit.Test;

public class LicenseTest {
	@Test
	public void aLicenceIsCurrentUntilItsExpiryDateAndListsItsFeatures() throws Exception {
		String text = "username=kai\nplan=pro\nmachine=shop\nfeatures=3, 24\nexpires=";
		License today = License.parse(text + LocalDate.now());
		assertTrue(today.isCurrent());
		assertTrue(today.hasFeature("24") && today.hasFeature("3"));
		assertFalse(today.hasFeature("2"));
		assertFalse(License.parse(text + LocalDate.now().minusDays(1)).isCurrent());
	}
}
