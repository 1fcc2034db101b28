/*
 * Maps integer icon ids to images bundled on the classpath. getImageIcon covers the YouTube and
 * 64-pixel bird ids through absolute resource paths and returns null for any other id. loadIcon
 * covers only the plain bird id.
 */
package hui.surf.util.ui;

import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

public class AkuResources {
	private static final String BIRD_ICON = "bird.png";
	public static final int YOU_TUBE_ICON = 1000;
	public static final int AKU_BIRD_ICON = 1001;
	public static final int AKU_BIRD_64_ICON = 1002;

	public static ImageIcon getImageIcon(int iconId) {
		ImageIcon icon = null;
		switch (iconId) {

			case YOU_TUBE_ICON:
				icon = new ImageIcon(AkuResources.class.getResource("/images/youtube.png"));
				break;
			case AKU_BIRD_64_ICON:
				icon = new ImageIcon(AkuResources.class.getResource("/images/TheBird64.png"));
				break;
			default:
				break;
		}
		return icon;
	}

	public static Image loadIcon(int iconId) {
		String fileName = null;
		switch (iconId) {
			case AKU_BIRD_ICON:
				fileName = BIRD_ICON;
				break;
			default:
				break;
		}
		ImageIcon icon = null;
		// The name has no leading slash, so getResource looks for it inside this class's own
		// package rather than at the classpath root.
		URL url = AkuResources.class.getResource(fileName);
		if (url != null) {
			icon = new ImageIcon(url);
		}
		// When the bird file is not found, an image from a no-argument ImageIcon is returned
		// instead of failing.
		return icon != null ? icon.getImage() : new ImageIcon().getImage();
	}
}
