/*
 * Checks that icons load by id at the expected pixel sizes and that one id yields no image. It
 * also checks that the frame title and the version strings come out as fixed text.
 */
package hui.surf.util.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import hui.surf.editor.Version;
import hui.surf.swing.ui.AkuFrame;

import org.junit.Test;

public class AkuResourcesTest {
	@Test
	public void iconsAreFoundByIdAndVersionsAreSpelledOut() {
		assertEquals(64, AkuResources.getImageIcon(AkuResources.AKU_BIRD_64_ICON).getIconWidth());
		assertEquals(32, AkuResources.getImageIcon(AkuResources.YOU_TUBE_ICON).getIconWidth());
		// This id is expected to give null rather than throw.
		assertNull(AkuResources.getImageIcon(AkuResources.AKU_BIRD_ICON));
		AkuFrame frame = new AkuFrame(Version.getBuildVersionDateString());
		assertEquals(32, frame.getIconImage().getWidth(null));
		assertEquals("2.2.7.062    Build Date:  3 April 2015", frame.getTitle());
		assertEquals("2.2.7", Version.getVersionString());
		assertEquals("2.2.7.062", Version.getBuildVersionString());
	}
}
