/*
 * Declares an empty dialog type with no contents or behaviour of its own.
 */
package hui.surf.views.dialogs;

import javax.swing.JDialog;

public class SuccessfulActivationDialog extends JDialog {
	private static final long serialVersionUID = 1L;
}
