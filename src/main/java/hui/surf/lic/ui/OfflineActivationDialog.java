/*
 * Builds a modal dialog that shows this computer's host name and the server's /offline address,
 * takes a pasted activation code and passes it to the shared licence manager. A successful attempt
 * closes the dialog. A failed one keeps it open with the attempt's message in red, so the user can
 * correct the code and try again.
 */
package hui.surf.lic.ui;

import hui.surf.core.Aku;
import hui.surf.lic.ActivationAttempt;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 * Activates a computer that has no connection, with a code got on a computer that is online.
 */
public class OfflineActivationDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private final JTextArea codeArea = new JTextArea(6, 40);
	/**
	 * Starts as a single space so the label has its height before any message is set, and pack
	 * sizes the dialog with room for it.
	 */
	private final JLabel messageLabel = new JLabel(" ");

	public OfflineActivationDialog() {
		setTitle("Offline Activation");
		setModal(true);

		// The host name shown is the same value activateOffline compares with the code's machine
		// field, so the code must be requested for exactly this name.
		JLabel instructions = new JLabel("<html>This computer: <b>" + Aku.getLicenseManager().getMachine()
				+ "</b><br />On a computer that is online, get its activation code at<br />"
				+ Aku.server.url("/offline") + "<br />and paste the code here.</html>");
		codeArea.setLineWrap(true);
		messageLabel.setForeground(Color.RED);

		JButton activateButton = new JButton("Activate");
		activateButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ActivationAttempt attempt = Aku.getLicenseManager().activateOffline(codeArea.getText());
				if (attempt.success) {
					dispose();
				} else {
					messageLabel.setText(attempt.message);
				}
			}
		});
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPane.add(cancelButton);
		buttonPane.add(activateButton);

		JPanel contentPanel = new JPanel(new BorderLayout(5, 5));
		contentPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		contentPanel.add(instructions, BorderLayout.NORTH);
		contentPanel.add(new JScrollPane(codeArea), BorderLayout.CENTER);
		JPanel southPane = new JPanel(new BorderLayout());
		southPane.add(messageLabel, BorderLayout.NORTH);
		southPane.add(buttonPane, BorderLayout.SOUTH);
		contentPanel.add(southPane, BorderLayout.SOUTH);
		setContentPane(contentPanel);
		pack();
	}
}
