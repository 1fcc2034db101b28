/*
 * Exercises the login dialog and the licence manager against a RecordingServer or an unreachable
 * address. A click that opens a modal window is queued with invokeLater, so the test thread stays
 * free to poll with Gui.showing until the window appears. Other clicks run on the test thread
 * directly. Page opening is observed only through the "Opening" messages that a temporary handler
 * collects from Aku.log.
 */
package hui.surf.views.dialogs;

import static hui.surf.Gui.button;
import static hui.surf.Gui.find;
import static hui.surf.Gui.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hui.surf.RecordingServer;
import hui.surf.core.Aku;
import hui.surf.lic.ActivationAttempt;
import hui.surf.lic.ui.OfflineActivationDialog;

import java.awt.event.MouseEvent;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class LoginDialogTest {
	@Test
	public void logInRefusedShowsTheServersReason() throws Exception {
		// Every POST is answered 403 with the reason text, which the dialog is expected to quote
		// in its message box.
		try (RecordingServer server = new RecordingServer(403, "No such subscriber")) {
			LoginDialog dialog = new LoginDialog();
			find(dialog, JTextField.class, f -> true).setText("kai");
			find(dialog, JPasswordField.class, f -> true).setText("s3cret");
			button(dialog, "Log In").doClick();

			// This polls until a showing dialog that contains a JOptionPane appears, which is
			// taken to be the failure message.
			JDialog message = showing(JDialog.class, d -> find(d, JOptionPane.class, p -> true) != null);
			String text = find(message, JOptionPane.class, p -> true).getMessage().toString();
			// The disposal is queued before the asserts run, so the message box is closed even
			// when an assertion fails.
			SwingUtilities.invokeLater(message::dispose);
			assertTrue(text, text.contains("Login Failed") && text.contains("No such subscriber"));
			// The form is urlencoded in the order username, password, machine. Only the prefix is
			// checked because the machine value depends on the host.
			assertTrue(server.requests.get(0).startsWith("POST /activate\nusername=kai&password=s3cret&machine="));
			assertFalse(Aku.getLicenseManager().isPresent());
		}
	}

	@Test
	public void anUnreachableServerFailsTheAttempt() {
		// Nothing is expected to listen on port 1, so activateLicense should return a failed
		// attempt rather than throw.
		System.setProperty("aku.server", "http://127.0.0.1:1");
		ActivationAttempt attempt = Aku.getLicenseManager().activateLicense("kai", "s3cret");
		assertFalse(attempt.success);
		assertTrue(attempt.message, attempt.message.contains("can't be reached"));
	}

	@Test
	public void noteAndOfflineButtonFollowTheLicenceState() {
		LoginDialog unlicensed = new LoginDialog();
		// The no-argument constructor gives the unlicensed case: the save-design note, a hidden
		// Offline button and an empty username.
		assertEquals(LoginDialog.SAVE_DESIGN_LOGIN_TEXT, unlicensed.getUserNoteText());
		assertFalse(unlicensed.isOfflineButtonVisible());
		assertEquals("", find(unlicensed, JTextField.class, f -> true).getText());

		// The test pairs the flags true, true, false with the refresh note and a visible Offline
		// button, and the flags false, true, true with the stale-licence note.
		LoginDialog present = new LoginDialog(true, true, false);
		assertEquals(LoginDialog.REFRESH_LICENSE_MESSAGE, present.getUserNoteText());
		assertTrue(present.isOfflineButtonVisible());
		assertEquals(LoginDialog.STALE_LICENSE_MESSAGE, new LoginDialog(false, true, true).getUserNoteText());
	}

	@Test
	public void resetPasswordAndTutorialsOpenTheirPages() {
		List<String> opened = new CopyOnWriteArrayList<>();
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				opened.add(record.getMessage());
			}
			public void flush() {
			}
			public void close() {
			}
		};
		// The handler is added before the clicks so that both "Opening" messages are captured, and
		// it is removed in the finally block even if a click throws.
		Aku.log.addHandler(handler);
		try {
			LoginDialog dialog = new LoginDialog();
			button(dialog, "Reset Password").doClick();
			JLabel tutorials = find(dialog, JLabel.class, l -> "youtube.com/boarddesigntutorials".equals(l.getText()));
			// The link reacts on the label's parent, so a synthetic single MOUSE_CLICKED event is
			// dispatched there.
			tutorials.getParent().dispatchEvent(new MouseEvent(tutorials.getParent(), MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
		} finally {
			Aku.log.removeHandler(handler);
		}
		assertTrue(opened.toString(), opened.contains("Opening https://www.board-design.example/resets/new"));
		assertTrue(opened.toString(), opened.contains("Opening http://www.youtube.com/boarddesigntutorials"));
	}

	@Test
	public void demoClosesTheDialogUnlicensed() {
		LoginDialog dialog = new LoginDialog();
		// Packing makes the dialog displayable, so the later check that it is not displayable
		// shows that Demo disposed of it.
		dialog.pack();
		button(dialog, "Demo").doClick();
		assertFalse(dialog.isDisplayable());
		assertFalse(Aku.getLicenseManager().isPresent());
	}

	@Test
	public void offlineActivationRefusesAForgedCode() throws Exception {
		LoginDialog dialog = new LoginDialog(true, true, false);
		// Offline opens a modal dialog, so its click is queued with invokeLater and the test polls
		// for the window instead of blocking.
		SwingUtilities.invokeLater(() -> button(dialog, "Offline").doClick());
		OfflineActivationDialog offline = showing(OfflineActivationDialog.class, d -> true);

		// The licence text uses the key=value form that License.parse reads, is bound to this
		// machine and expires far ahead, so only the signature can make activation fail.
		String licence = "username=kai\nplan=pro\nmachine=" + Aku.getLicenseManager().getMachine()
				+ "\nfeatures=24\nexpires=2999-12-31\n";
		Base64.Encoder base64 = Base64.getEncoder();
		// The test builds the code as base64 licence text, a dot, then base64 bytes that stand
		// where a signature goes.
		String code = base64.encodeToString(licence.getBytes(StandardCharsets.UTF_8)) + "."
				+ base64.encodeToString("not the maker's signature".getBytes(StandardCharsets.UTF_8));
		// The text entry and the Activate click run on the event thread, and the test resumes only
		// after both have finished, so the checks below see the result.
		SwingUtilities.invokeAndWait(() -> {
			find(offline, JTextArea.class, a -> true).setText(code);
			button(offline, "Activate").doClick();
		});
		assertTrue(offline.isShowing());
		// The refusal is expected to appear in a label whose text mentions "no key", while the
		// dialog stays open.
		assertTrue(find(offline, JLabel.class, l -> l.getText().contains("no key")) != null);
		assertFalse(Aku.getLicenseManager().isPresent());
		// Feature 24 must stay disabled because no licence was accepted.
		assertFalse(Aku.enabledWhenActive("24"));
		SwingUtilities.invokeAndWait(offline::dispose);
	}
}
