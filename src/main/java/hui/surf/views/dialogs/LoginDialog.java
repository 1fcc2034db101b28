/*
 * Modal login window that collects a username and password and activates a license through the
 * license manager. Construction runs in a fixed order: setBoundsResizeAndTitle creates the shared
 * buttons and fields, build lays them into a FormLayout grid and picks a note from license
 * presence and expiry, and initialize pre-fills the username from any stored license. Log In shows
 * a wait cursor and runs activation on a background thread, then returns to the Swing event thread
 * to close the dialog or report an expired subscription or a failed login. Demo closes the dialog,
 * and Offline closes it and opens offline activation.
 */
package hui.surf.views.dialogs;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import hui.surf.core.Aku;
import hui.surf.lic.ActivationAttempt;
import hui.surf.lic.License;
import hui.surf.lic.ui.OfflineActivationDialog;
import hui.surf.util.ui.AkuResources;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class LoginDialog extends JDialog {

	/**
	 * These three notes are chosen by buildNote: this one when no license is present, the refresh
	 * note when a license is present and not expired, and the stale note when it is present and
	 * expired.
	 */
	public static final String SAVE_DESIGN_LOGIN_TEXT = "You'll need to log in before you can save your designs!";
	public static final String REFRESH_LICENSE_MESSAGE = "Refresh your license to pick up any new features.";
	public static final String STALE_LICENSE_MESSAGE = "License is stale. Refresh to pick up new expiration.";
	
	private static final long serialVersionUID = 1L;
	
	private static final String NOTE_LABEL_TEXT = "Note";
	private static final String YOUTUBE_IMAGE = "/images/youtube.png";
	private static final String LABEL_FONT = "Lucida Grande";
	private static final int NAME_PASSWORD_COL_SIZE = 10;
	private static final String ACTION_COMMAND_OK = "OK";
	private static final String TUTORIALS_LABEL_TEXT = "youtube.com/boarddesigntutorials";
	private static final String LOGO_IMAGE = "/images/logo.png";
	private static final String PASSWORD_LABEL_TEXT = "Password";
	private static final String USERNAME_LABEL_TEXT = "Username";
	private static final String TUTORIALS_URL = "http://www.youtube.com/boarddesigntutorials";
	private static final String RESET_URL = "https://www.board-design.example/resets/new";
	private static final String LOGIN_DIALOG_WINDOW_TITLE = "Aku Shaper";
	private static final String RESET_BUTTON_TEXT = "Reset Password";
	private static final String DEMO_BUTTON_TEXT = "Demo";
	private static final String CANCEL_BUTTON_TEXT = "Cancel";
	private static final String OFFLINE_BUTTON_TEXT = "Offline";
	private static final String LOG_IN_BUTTON_TEXT = "Log In";

	/**
	 * Static and shared, so every instance opens at x 100, y 100 with a fixed size of 440 by 330.
	 */
	private static Rectangle loginDialogDimensions = new Rectangle(100, 100, 440, 330);

	/**
	 * Standalone launch that lets build() query the license state itself; any exception is traced
	 * and printed rather than propagated.
	 */
	public static void main(String[] args) {
		try {
			LoginDialog dialog = new LoginDialog();
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			Aku.trace(e);
			e.printStackTrace();
		}
	}

	/**
	 * Same launch as main, but it gathers the license state here and passes it to the three-flag
	 * constructor.
	 */
	public static void main2(String[] args) {
		try {
			boolean offlineEnabled = Aku.enabledWhenActive("24");
			boolean present = Aku.getLicenseManager().isPresent();
			// Expiry is asked of the license manager only when a license is present; otherwise it
			// stays false.
			boolean expired = false;
			if (present) {
				expired = Aku.getLicenseManager().isExpired();
			}
			LoginDialog dialog = new LoginDialog(offlineEnabled, present, expired);
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			Aku.trace(e);
			e.printStackTrace();
		}
	}

	private JPanel contentPanel;
	private JButton offlineButton;
	private JButton demoButton;
	private JTextField usernameField;
	private JPasswordField passwordField;
	/**
	 * Stays empty until createNoteTextLabel stores the chosen note during build.
	 */
	private String userNoteText = "";

	/**
	 * The order matters: build and initialize read fields that setBoundsResizeAndTitle creates, so
	 * calling them first would throw a NullPointerException.
	 */
	public LoginDialog() {
		setBoundsResizeAndTitle();
		build();
		initialize();
	}

	/**
	 * Takes the license state from the caller instead of querying it; for example, (true, true,
	 * true) shows Offline and the stale-license note.
	 */
	public LoginDialog(boolean offlineEnabled, boolean present, boolean expired) {
		setBoundsResizeAndTitle();
		build(offlineEnabled, present, expired);
		initialize();
	}

	/**
	 * Reports the offlineEnabled flag that build applied, since the button starts hidden.
	 */
	public boolean isOfflineButtonVisible() {
		return offlineButton.isVisible();
	}

	public String getUserNoteText() {
		// Returns a separate String copy of the note chosen during build.
		return new String(userNoteText);
	}

	/**
	 * Besides the window setup, this creates the shared fields, which every later construction
	 * step depends on.
	 */
	private void setBoundsResizeAndTitle() {
		setIconImage(AkuResources.loadIcon(AkuResources.AKU_BIRD_ICON));
		setTitle(LOGIN_DIALOG_WINDOW_TITLE);
		setModal(true);
		setBounds(loginDialogDimensions);
		setResizable(false);
		createClassGuiElements();
	}

	/**
	 * Reads the license state from the running application, then hands off to the three-flag
	 * build.
	 */
	private void build() {
		boolean offlineEnabled = Aku.enabledWhenActive("24");
		boolean present = Aku.getLicenseManager().isPresent();
		boolean expired = false;
		if (present) {
			expired = Aku.getLicenseManager().isExpired();
		}
		build(offlineEnabled, present, expired);
	}

	/**
	 * Worked cases: present=true with expired=false gives the refresh note; present=false ignores
	 * expired and gives the save-designs note.
	 */
	private String buildNote(boolean present, boolean expired) {
		String note;
		if (present) {
			if (expired) {
				note = LoginDialog.STALE_LICENSE_MESSAGE;
			} else {
				note = LoginDialog.REFRESH_LICENSE_MESSAGE;
			}
		} else {
			note = LoginDialog.SAVE_DESIGN_LOGIN_TEXT;
		}
		return note;
	}
	
	private JLabel createNoteLabel()
	{
		JLabel userNote = new JLabel(NOTE_LABEL_TEXT);
		userNote.setFont(new Font(LABEL_FONT, Font.BOLD, 16));
		return userNote;
	}
	
	private JLabel createNoteTextLabel(boolean present, boolean expired)
	{
		// This side effect records the note so that getUserNoteText can report it after
		// construction.
		userNoteText = buildNote(present, expired);
		JLabel userNoteTextLabel = new JLabel(userNoteText);
		userNoteTextLabel.setFont(new Font(LABEL_FONT, Font.BOLD, 11));
		return userNoteTextLabel;
	}

	private void build(boolean offlineEnabled, boolean present, boolean expired) {

		// Overrides the hidden default set in createClassGuiElements, which must already have run.
		offlineButton.setVisible(offlineEnabled);

		JLabel logoLabel = new JLabel();
		logoLabel.setHorizontalAlignment(SwingConstants.CENTER);
		// The path is absolute, so it resolves from the classpath root; the class used only
		// supplies the class loader.
		logoLabel.setIcon(new ImageIcon(SuccessfulActivationDialog.class.getResource(LOGO_IMAGE)));

		JLabel usernameLabel = new JLabel(USERNAME_LABEL_TEXT);
		
		JLabel passwordLabel = new JLabel(PASSWORD_LABEL_TEXT);
		JButton resetButton = createResetButton();
		JButton submitButton = createSubmitButton();

		JPanel tutorialPanel = createTutorialClickPanel();

		// Two columns: labels at their natural width and inputs at least 130 dialog units wide.
		// Twelve rows are declared, and the counter below places components in rows 1 to 4, 6, 8,
		// 9, 11 and 12, leaving rows 5, 7 and 10 empty.
		FormLayout layout =
				new FormLayout("left:d, right:max(130dlu;p)", "p,  p,  p,  p,p,  p,p,  p, p,  p,p,  p");
		int colLabels = 1, colInput = 2;
		CellConstraints cc = new CellConstraints();

		JPanel formPanel = new JPanel(layout);
		int row = 1;
		// The logo, the note heading and the note text each span both columns.
		formPanel.add(logoLabel, cc.xyw(colLabels, row, 2));
		++row;
		
		formPanel.add(createNoteLabel(), cc.xyw(colLabels, row, 2));
		++row;
		
		formPanel.add(createNoteTextLabel(present, expired), cc.xyw(colLabels, row, 2));
		
		++row;
		formPanel.add(usernameLabel, cc.xy(colLabels, row));
		formPanel.add(usernameField, cc.xy(colInput, row, CellConstraints.FILL, CellConstraints.DEFAULT));
		++row;
		// The double increment skips row 5, so the password sits on row 6.
		++row;
		formPanel.add(passwordLabel, cc.xy(colLabels, row));
		formPanel.add(passwordField, cc.xy(colInput, row, CellConstraints.FILL, CellConstraints.DEFAULT));
		++row;
		++row;
		formPanel.add(resetButton, cc.xy(colLabels, row));
		formPanel.add(submitButton, cc.xy(colInput, row));

		++row;
		formPanel.add(demoButton, cc.xy(colLabels, row));
		formPanel.add(offlineButton, cc.xy(colInput, row));

		++row;
		// Skips row 10, so the separator lands on row 11 and the tutorial link on row 12.
		++row;
		formPanel.add(new JSeparator(), cc.xyw(colLabels, row, 2));
		++row;
		formPanel.add(tutorialPanel, cc.xyw(colLabels, row, 2, CellConstraints.LEFT, CellConstraints.DEFAULT));

		++row;

		// The padded contentPanel fills the center of the content pane, and the form panel is
		// placed inside it with the JPanel's default layout.
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPanel.add(formPanel);
	}

	private JButton createSubmitButton() {
		JButton submitButton = new JButton(LOG_IN_BUTTON_TEXT);
		submitButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The username is trimmed, but the password is taken exactly as typed, converted
				// from the field's char array.
				final String username = usernameField.getText().trim();
				final String password = new String(passwordField.getPassword());

				// submit restores the default cursor on the event thread once the activation
				// result arrives.
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				submit(username, password);
			}
		});
		submitButton.setActionCommand(ACTION_COMMAND_OK);
		// Makes Enter in either text field trigger Log In.
		getRootPane().setDefaultButton(submitButton);
		return submitButton;
	}

	private JLabel createYouTubeLabel() {
		JLabel youTubeLabel = new JLabel();
		youTubeLabel.setIcon(new ImageIcon(LoginDialog.class.getResource(YOUTUBE_IMAGE)));
		youTubeLabel.setHorizontalAlignment(SwingConstants.CENTER);
		return youTubeLabel;
	}

	private JPanel createTutorialClickPanel() {
		JPanel tutorialPanel = new JPanel(new FlowLayout());
		tutorialPanel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		// The listener sits on the whole panel, so clicking either the icon or the text opens the
		// tutorials page.
		tutorialPanel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent me) {
				Aku.openUrl(TUTORIALS_URL);
			}
		});

		JLabel youTubeLabel = createYouTubeLabel();
		JLabel tutorialsLabel = new JLabel(TUTORIALS_LABEL_TEXT);
		tutorialPanel.add(youTubeLabel);
		tutorialPanel.add(tutorialsLabel);

		return tutorialPanel;
	}

	private JButton createResetButton() {
		JButton resetButton = new JButton(RESET_BUTTON_TEXT);
		resetButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Aku.openUrl(RESET_URL);
			}
		});
		resetButton.setToolTipText("Click to reset a forgotten password.");
		return resetButton;
	}

	/**
	 * Creates the components that build and initialize reach through fields;
	 * setBoundsResizeAndTitle calls this before either of them runs.
	 */
	private void createClassGuiElements() {
		contentPanel = new JPanel();

		offlineButton = new JButton(OFFLINE_BUTTON_TEXT);
		// Hidden by default until build applies offlineEnabled.
		offlineButton.setVisible(false);
		offlineButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The login dialog is disposed before the offline dialog opens, so the two are
				// never shown together.
				dispose();
				Aku.openDialog(new OfflineActivationDialog());
			}
		});

		demoButton = new JButton(DEMO_BUTTON_TEXT);
		demoButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Closes the window without any activation attempt.
				dispose();
			}
		});
		demoButton.setActionCommand(CANCEL_BUTTON_TEXT);

		usernameField = new JTextField();
		usernameField.setColumns(NAME_PASSWORD_COL_SIZE);

		passwordField = new JPasswordField();
		passwordField.setColumns(NAME_PASSWORD_COL_SIZE);
	}

	private void initialize() {
		// When a license is stored, its username is pre-filled and focus is asked for the password
		// field; otherwise both fields stay empty.
		License license = Aku.getLicenseManager().getLicense();
		if (license != null) {
			usernameField.setText(license.getUsername());
			passwordField.requestFocus();
		}
	}

	private void submit(final String username, final String password) {
		final LoginDialog dialog = this;
		// Activation runs off the event thread so the dialog stays responsive; the captured dialog
		// reference lets the inner runnable dispose this window.
		new Thread(new Runnable() {
			public void run() {

				final ActivationAttempt attempt =
						Aku.getLicenseManager().activateLicense(username, password);

				// The result is handled back on the event thread because it updates the cursor and
				// shows dialogs.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
						// There are three outcomes: success with a current license closes the
						// dialog; success with a non-current license keeps it open and shows the
						// expiry notice; failure shows the attempt's message and keeps the fields
						// for a retry.
						if (attempt.success) {
							if (attempt.license.isCurrent()) {
								dialog.dispose();
							} else {
								subscriptionExpired();
							}
						} else {
							loginFailed(attempt.message);
						}
					}
				});
			}
		}).start();
	}

	private void subscriptionExpired() {
		// The login dialog stays open after this notice is dismissed.
		JOptionPane
				.showMessageDialog(
						this,
						"<html><p><strong>Subscription Expired</strong</p><p>Please renew your subscription at board-design.example.</p></html>");
	}

	private void loginFailed(String msg) {
		// The attempt's message is placed between the HTML heading and hints about checking
		// credentials and the computer's clock.
		JOptionPane.showMessageDialog(this, "<html><p><strong>Login Failed</strong</p><p>" + msg
				+ "</p><br />"
				+ "<p>Please make sure your username and password are correct,<br />"
				+ "and that your computer's time is current.</p></html>");
	}
}
