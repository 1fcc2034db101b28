/*
 * Drives the help dialog against a local RecordingServer and checks what each send attempt puts on
 * the wire and which card the dialog ends on. The send helper fills the problem text, clicks Send
 * and polls until either the Goodbye or the Continue card is visible, because the sending finishes
 * off the test thread. Each test then reads the server's recorded requests in arrival order. Every
 * test sets aku.server before it builds a dialog, either through RecordingServer or directly.
 */
package hui.surf.editor;

import static hui.surf.Gui.await;
import static hui.surf.Gui.button;
import static hui.surf.Gui.cardShown;
import static hui.surf.Gui.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hui.surf.RecordingServer;
import hui.surf.core.Aku;

import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.Test;

public class HelpDialogTest {
	private static HelpDialog send(HelpDialog dialog, String problem) throws InterruptedException {
		// The predicate accepts any text area, so this takes the first one found depth-first and
		// treats it as the problem field.
		find(dialog, JTextArea.class, a -> true).setText(problem);
		button(dialog, "Send").doClick();
		// Gui.await polls every 50 ms up to 200 times and treats false as not yet. This therefore
		// waits for either outcome card, and a dialog that shows neither fails with "timed out".
		await(() -> cardShown(dialog, "Goodbye") || cardShown(dialog, "Continue"));
		return dialog;
	}

	@Test
	public void sendPostsTheReportWithItsLog() throws Exception {
		// The preferences are stored before the dialog is built so that it can prefill them, and
		// the email field is then found by the stored value.
		Aku.prefs.put("name", "Kāwika Nāone");
		Aku.prefs.put("email", "old@board.example");
		try (RecordingServer server = new RecordingServer(200, "ok")) {
			HelpDialog dialog = new HelpDialog();
			// Editing the prefilled address lets the test check that sending writes the edited
			// email back to the preferences.
			find(dialog, JTextField.class, f -> f.getText().equals("old@board.example")).setText("kai@board.example");
			send(dialog, "The rocker won't save");
			assertTrue(cardShown(dialog, "Goodbye"));

			assertEquals("kai@board.example", Aku.prefs.get("email", ""));
			// A 200 answer should end the attempts after one request, with no fallback.
			assertEquals(1, server.requests.size());
			String post = server.requests.get(0);
			// The recorded form is method, decoded URI and newline, so the multipart report goes
			// to /help with no query string.
			assertTrue(post.startsWith("POST /help\n"));
			// Each field is matched by its part header, and the assertion message names the field
			// that is missing.
			for (String part : new String[] {"name", "email", "body", "environment", "fileName"}) {
				assertTrue(part, post.contains("name=\"" + part + "\""));
			}
			assertTrue(post.contains("name=\"log\"; filename=\"akushaper.log\""));
			assertTrue(post.contains("Kāwika Nāone") && post.contains("kai@board.example") && post.contains("The rocker won't save"));
			assertTrue(post.contains("Version: " + Aku.version) && post.contains(Aku.getLogfile().getCanonicalPath()));
			// The only label with an icon is expected to be visible after a successful send and
			// hidden after the fallback path.
			assertTrue(find(dialog, JLabel.class, l -> l.getIcon() != null).isVisible());
		}
	}

	@Test
	public void serverErrorsFallBackToPostWithoutLogThenGet() throws Exception {
		String problem = "The outline editor loses its control points whenever I undo. ".repeat(3);
		// Every POST gets 500 while the GET gets 200, so the dialog has to go through all of its
		// fallbacks.
		try (RecordingServer server = new RecordingServer(500, "broken")) {
			HelpDialog dialog = send(new HelpDialog(), problem);
			assertTrue(cardShown(dialog, "Goodbye"));
			assertFalse(find(dialog, JLabel.class, l -> l.getIcon() != null).isVisible());

			// The expected order is a POST with the log attached, then a POST without it, then a
			// GET carrying the fields in its query.
			assertEquals(3, server.requests.size());
			assertTrue(server.requests.get(0).contains("name=\"log\""));
			assertTrue(server.requests.get(1).startsWith("POST") && !server.requests.get(1).contains("name=\"log\""));
			String get = server.requests.get(2);
			// RecordingServer decodes the URI before recording it, so the plain values can be
			// matched in the fixed order name, email, body, environment, fileName.
			assertTrue(get, get.startsWith("GET /help?name=" + Aku.prefs.get("name", "") + "&email="));
			assertTrue(get, get.contains("&body=" + problem.trim() + "&environment=Platform: "));
			assertTrue(get, get.contains("Version: " + Aku.version + "&fileName=" + Aku.getLogfile().getCanonicalPath()));
		}
	}

	@Test
	public void anUnreachableServerShowsTheErrorAndContinueReturnsToTheForm() throws Exception {
		// Nothing is expected to listen on port 1 of loopback, so the send fails and the dialog
		// shows Continue instead of Goodbye.
		System.setProperty("aku.server", "http://127.0.0.1:1");
		HelpDialog dialog = send(new HelpDialog(), "Crash on start");
		assertTrue(cardShown(dialog, "Continue"));
		// Continue should return to the card that holds the Send button.
		button(dialog, "Continue").doClick();
		assertTrue(cardShown(dialog, "Send"));
	}
}
