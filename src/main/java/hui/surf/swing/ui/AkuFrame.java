/*
 * A JFrame that sets its window icon from the bird image AkuResources loads; the no-argument form
 * uses an empty title.
 */
package hui.surf.swing.ui;

import hui.surf.util.ui.AkuResources;

import java.awt.Image;

import javax.swing.JFrame;

public class AkuFrame extends JFrame {
	private static Image ico = null;

	public AkuFrame() {
		this("");
	}

	public AkuFrame(String title) {
		super(title);
		setIconImage(AkuResources.loadIcon(AkuResources.AKU_BIRD_ICON));
	}
}
