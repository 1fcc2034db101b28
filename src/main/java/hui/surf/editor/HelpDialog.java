/*
 * Shows a problem-report form and sends it, together with an environment summary and the
 * application log file, to a remote help endpoint over HTTP. The content pane is a CardLayout with
 * four cards: the form, a pending spinner, a thank-you card and an error card. Pressing Send saves
 * name and email to preferences and calls submit, which switches to the pending card and starts a
 * HelpThread. That thread runs the blocking post and get calls off the event thread. It then uses
 * invokeLater to call done or fail, which pick the card to show. Both constructors call buildGUI,
 * which assigns layout, star and the form fields that these methods use.
 */
package hui.surf.editor;

import ext.saltybits.platform.Platform;

import hui.surf.core.Aku;
import hui.surf.lic.License;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * Every view change goes through show(), and remoteURL is the endpoint that submit hands to
 * HelpThread.
 */
public class HelpDialog extends JDialog
{

	
	// Card Panel names
	private static final String PROBLEM_PANEL = "form";
	private static final String ERROR_PANEL = "error";
	/**
	 * Header name under which both get and post send their userAgent argument.
	 */
	private static final String USER_AGENT_ID = "User-Agent";
	private static final String SEND_ACTION = "Send";
	private static final String CANCEL_ACTION = "Cancel";
	private static final String PENDING_PANEL = "pending";
	private static final String SUCCESS_PANEL = "success";
	/**
	 * Classpath resource read through Aku.getResourceAsStream at the end of buildGUI to give the
	 * success card its icon.
	 */
	private static final String IMAGES_GOLD_STAR_PNG_NAME = "images/gold-star.png";
	
	// names of parameters we'll use for building the HTTP request.
	private static final String LOG_FILE_FIELD_IDENTIFIER = "log";
	/**
	 * The first five names match the query keys written literally in get; the log part is added
	 * only by post, and only when a file is given.
	 */
	private static final String FILE_NAME_FIELD_IDENTIFIER = "fileName";
	private static final String ENVIRONMENT_FIELD_IDENTIFIER = "environment";
	private static final String BODY_FIELD_IDENTIFIER = "body";
	private static final String EMAIL_FIELD_IDENTIFIER = "email";
	private static final String NAME_FIELD_IDENTIFIER = "name";
	
	private static final long serialVersionUID = 1L;

	/**
	 * Passed by submit through HelpThread as the User-Agent header of every request.
	 */
	public static final String USER_AGENT = "AkuShaper_V2.2.6";
	private final JPanel contentPanel = new JPanel();
	/**
	 * Assigned in buildGUI; show() depends on it, so no card can be switched before a constructor
	 * has run buildGUI.
	 */
	private CardLayout layout = null;
	private JTextField emailField = null;
	private JTextField nameField = null;
	private JTextArea textArea = null;
	/**
	 * Success-card label holding the gold-star icon; done toggles its visibility per message.
	 */
	private JLabel star = null;
	private JProgressBar progressBar = null;
	/**
	 * Both constructors overwrite this initial value before buildGUI, so requests always go to the
	 * constructor-chosen URL.
	 */
	public String remoteURL = "http://www.helpdesk.example/help";

	
    /**
     * Build the entity we're going to use for the HTTP POST.
     * 
     * @param name
     * @param email
     * @param body
     * @param environment
     * @param fileName
     * @param file
     * @return
     */
    private HttpEntity createPostEntity(final String name,
        final String email, final String body, final String environment,
        final String fileName, final File file) {

        // Each text field becomes a text/plain part with explicit UTF-8, so non-ASCII names or
        // messages keep their characters in the multipart body.
        StringBody nameBody;
        nameBody = new StringBody(name,
            ContentType.TEXT_PLAIN.withCharset(StandardCharsets.UTF_8));

        StringBody emailBody;
        emailBody = new StringBody(email,
            ContentType.TEXT_PLAIN.withCharset(StandardCharsets.UTF_8));

        StringBody bodyBody;
        bodyBody = new StringBody(body,
            ContentType.TEXT_PLAIN.withCharset(StandardCharsets.UTF_8));

        StringBody environmentBody;
        environmentBody = new StringBody(
            environment, ContentType.TEXT_PLAIN.withCharset(StandardCharsets.UTF_8));

        StringBody fileNameBody;
        fileNameBody = new StringBody(
            fileName, ContentType.TEXT_PLAIN.withCharset(StandardCharsets.UTF_8));

        FileBody logBody = null;

        // A null file means no log part at all; HelpThread passes null on its retry after a 500.
        if (file != null) {

            // TODO set file encoding to text/plain?
            logBody = new FileBody(file);
        }

        HttpEntity entity = null;

        // The two builder chains differ only by the trailing log part; part order is name, email,
        // body, environment, fileName in both.
        if (file != null) {
            entity = MultipartEntityBuilder.create()
                .addPart(NAME_FIELD_IDENTIFIER, nameBody)
                .addPart(EMAIL_FIELD_IDENTIFIER, emailBody)
                .addPart(BODY_FIELD_IDENTIFIER, bodyBody)
                .addPart(ENVIRONMENT_FIELD_IDENTIFIER, environmentBody)
                .addPart(FILE_NAME_FIELD_IDENTIFIER, fileNameBody)
                .addPart(LOG_FILE_FIELD_IDENTIFIER, logBody).build();
        } else {
            entity = MultipartEntityBuilder.create()
                .addPart(NAME_FIELD_IDENTIFIER, nameBody)
                .addPart(EMAIL_FIELD_IDENTIFIER, emailBody)
                .addPart(BODY_FIELD_IDENTIFIER, bodyBody)
                .addPart(ENVIRONMENT_FIELD_IDENTIFIER, environmentBody)
                .addPart(FILE_NAME_FIELD_IDENTIFIER, fileNameBody).build();
        }
        return entity;
    }

	/**
	 * Sends the text fields as query parameters on baseURL and returns the HTTP status code, or 0
	 * if the request throws before a status is read.
	 */
	public int get(String baseURL, String name,
	    String email, String body, String environment, String fileName, File file, String userAgent)
    {
		StringBuilder url = new StringBuilder(baseURL);
		// URLEncoder form-encodes, so "Test User" becomes "Test+User"; baseURL must not already
		// hold a query string because '?' is appended unconditionally.
		url.append("?name=" + URLEncoder.encode(name, StandardCharsets.UTF_8));
		url.append("&email=" + URLEncoder.encode(email, StandardCharsets.UTF_8));
		url.append("&body=" + URLEncoder.encode(body, StandardCharsets.UTF_8));
		url.append("&environment=" + URLEncoder.encode(environment, StandardCharsets.UTF_8));
		url.append("&fileName=" + URLEncoder.encode(fileName, StandardCharsets.UTF_8));
		
		CloseableHttpClient client = HttpClientBuilder.create().build();
		HttpGet request = new HttpGet(url.toString());
		
		request.addHeader(USER_AGENT_ID, userAgent);
		int statusCode = 0;

		// Try-with-resources on an existing effectively-final variable closes the client on every
		// exit, including the caught exceptions below.
		try (client)
		{
			HttpResponse response = client.execute(request);
			// The status is stored before the body is read, so an IOException while reading still
			// returns the real code instead of 0.
			statusCode = response.getStatusLine().getStatusCode();
			BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuffer result = new StringBuffer();
			String line = "";

			while ((line = rd.readLine()) != null)
			{
				result.append(line);
			}
			// TODO response body isn't terrible useful yet...

		} catch (ClientProtocolException e)
		{
			// Errors are printed rather than thrown; callers see only the returned status.
			System.err.println("ClientProtocolException: " + e.getMessage());
		} catch (IOException e)
		{
			System.err.println("IOException: " + e.getMessage());
		}
		return statusCode;
    }


	
	
    /**
     * Opens the dialog on its own with the default constructor, so the endpoint comes from
     * Aku.server.
     */
    public static void main(String[] args)
    {
		try {
			HelpDialog dialog = new HelpDialog();
			dialog.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			Aku.trace(e);
			e.printStackTrace();
		}
    }

	/**
	 * Use HTTP POST to submit the problem report.
	 * 
	 * @param baseURL
	 * @param name
	 * @param email
	 * @param body
	 * @param environment
	 * @param fileName
	 * @param file
	 * @return
	 */
	public int post(String baseURL, String name,
			String email, String body, String environment, String fileName,
			File file, String userAgent) {
		    // Stays 0 when execute throws; HelpThread treats 0 like any status other than 200 or
		    // 500 and goes straight to the error card.
		    int status = 0;
		
		    // The client is closed by try-with-resources whether the request succeeds or fails.
		    try (CloseableHttpClient client = HttpClientBuilder.create().build()) {

		        HttpPost post = new HttpPost(baseURL);
		        post.setHeader(USER_AGENT_ID, userAgent);

		        // The entity carries the log file only when file is non-null.
		        post.setEntity(createPostEntity(name, email, body, environment,
		            fileName, file));
		
		        HttpResponse response = client.execute(post);
		        // Captured before the body is read, so a read failure after a response still
		        // reports the server's code.
		        status = response.getStatusLine().getStatusCode();
		
		        BufferedReader rd = new BufferedReader(new InputStreamReader(response
		            .getEntity().getContent()));
		
		        StringBuffer result = new StringBuffer();
		        String line = "";
		
		        while ((line = rd.readLine()) != null) {
		            result.append(line);
		        }

		    } catch (UnsupportedEncodingException e) {
		        // Each failure is logged at fine level and swallowed; the return value is the only
		        // signal to the caller.
		        Aku.log.fine("UnsupportedEncodingException: " + e.getMessage());
		    } catch (ClientProtocolException e) {
		        Aku.log.fine("ClientProtocolException: " + e.getMessage());
		    } catch (IOException e) {
		        Aku.log.fine("IOException: " + e.getMessage());
		    }
		    return status;
	}
	/**
	 * A command line driver for testing the POST/GET methods.
	 */
	private static void testNoGui()
	{
		String name = "Test User";
		String email = "tester@helpdesk.example";
		String body = "this is a test of the error log report";
		String environment = "OSX, San Diego," + "";
		String fileName = "akushaper.test.log.snoo";
		File file = new File("build.xml");
	
		String testURL = "http://www.testsite.example";
		int status = 0;
		HelpDialog reporter = new HelpDialog();

		status = 0;
		System.out.print("--GET: " + testURL + "--------");
		status = reporter.get(testURL, name, email, body, environment, fileName,
				file, USER_AGENT);
		System.out.println("Status = " + status);
	
		System.out.print("--POST: " + testURL + "--------");
		status = reporter.post(testURL, name, email, body, environment, fileName,
				file, USER_AGENT);
		System.out.println("Status = " + status);
	
		testURL = "http://www.helpdesk.example";
		System.out.print("--GET: " + testURL + "--------");
		status = reporter.get(testURL, name, email, body, environment, fileName,
				file, USER_AGENT);
		System.out.println("Status = " + status);
	
		System.out.print("--POST: " + testURL + "--------");
		status = reporter.post(testURL, name, email, body, environment, fileName,
				file, USER_AGENT);
		System.out.println("Status = " + status);
	
		testURL = "http://www.helpdesk.example/help";
		System.out.print("--GET: " + testURL + "--------");
		status = reporter.get(testURL, name, email, body, environment, fileName,
				file, USER_AGENT);
		System.out.println("Status = " + status);
	
		System.out.print("--POST: " + testURL + "--------");
		status = reporter.post(testURL, name, email, body, environment, fileName,
				file, USER_AGENT);
		System.out.println("Status = " + status);
	}
	
	
	// Create the dialog.
	public HelpDialog(String remoteURL) {
		// Lets a caller aim the dialog at another endpoint; buildGUI must follow, because layout,
		// star and the fields are created there.
		this.remoteURL = remoteURL;
		buildGUI();
	}

	public HelpDialog() {
		// The default endpoint is the configured server URL with the /help path.
		this.remoteURL = Aku.server.url("/help");
		buildGUI();
	}

	/**
	 * Create all of the UI components. The Help Dialog has 4 views managed by a
	 * CardLayout. The views are for the form, pending, thank you, and error.
	 */
	private void buildGUI()
	{
		// Card Layout for form, pending, Thank You (success), and Error
			layout = new CardLayout(0, 0);
			// Fixed position (100,100) and size 450 by 300 pixels.
			setBounds(100, 100, 450, 300);

			// Cards are keyed by the *_PANEL names; CardLayout shows the first card added, the
			// form, until show() picks another.
			getContentPane().setLayout(layout);
			{
				JPanel problemPanel = new JPanel();
				getContentPane().add(problemPanel, PROBLEM_PANEL);
				problemPanel.setLayout(new BorderLayout(0, 0));
				{
					JPanel buttonPane = new JPanel();
					problemPanel.add(buttonPane, BorderLayout.SOUTH);
					buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
					{
						JButton okButton = new JButton(SEND_ACTION);
	
						okButton.addActionListener(new ActionListener()
						{
							@Override
							public void actionPerformed(ActionEvent e)
							{
								// Values are trimmed before saving and sending, so the gold-star
								// length test in HelpThread counts the trimmed body.
								String name = nameField.getText().trim();
								String email = emailField.getText().trim();
								String body = textArea.getText().trim();
	
								// Name and email are stored before sending, so they prefill the
								// fields the next time a dialog is built, even if this send fails.
								Aku.prefs.put(EMAIL_FIELD_IDENTIFIER, email);
								Aku.prefs.put(NAME_FIELD_IDENTIFIER, name);
	
								// Runs on the event thread; submit only switches cards and starts
								// a thread, so the UI does not block on the network.
								submit(name, email, body);
							}
						});
	
						{
							JButton cancelButton = new JButton(CANCEL_ACTION);
							cancelButton.addActionListener(new ActionListener()
							{
	
								@Override
								public void actionPerformed(ActionEvent e)
								{
									cancel();
								}
							});
	
							cancelButton.setActionCommand(CANCEL_ACTION);
							buttonPane.add(cancelButton);
						}
						okButton.setActionCommand("OK");
						buttonPane.add(okButton);
						// Pressing Enter in the form acts as Send.
						getRootPane().setDefaultButton(okButton);
					}
				}
				{
					problemPanel.add(contentPanel, "Center");
					contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
					// One growing column and seven rows; only row 5, the scrolled text area, takes
					// extra height.
					contentPanel.setLayout(new MigLayout("", "[grow]", "[][][][][][grow][]"));
					{
						JLabel nameLabel = new JLabel("Name");
						contentPanel.add(nameLabel, "cell 0 0");
					}
					{
						// Falls back to an empty field when no name has been saved.
						nameField = new JTextField(Aku.prefs.get(NAME_FIELD_IDENTIFIER, ""));
						contentPanel.add(nameField, "cell 0 1,growx");
						nameField.setColumns(10);
					}
					{
						JLabel emailLabel = new JLabel("Email");
						contentPanel.add(emailLabel, "cell 0 2");
					}
					{
						emailField = new JTextField(Aku.prefs.get(EMAIL_FIELD_IDENTIFIER, ""));
						contentPanel.add(emailField, "cell 0 3,growx");
						emailField.setColumns(10);
					}
					{
						JLabel problemLabel = new JLabel("What's the problem?");
						contentPanel.add(problemLabel, "cell 0 4");
					}
					{
						textArea = new JTextArea();
						// Word wrapping keeps long reports inside the visible width, so the scroll
						// pane only needs to scroll vertically.
						textArea.setLineWrap(true);
						textArea.setWrapStyleWord(true);
						JScrollPane scrollPane = new JScrollPane(textArea);
						contentPanel.add(scrollPane, "cell 0 5,grow");
					}
					{
						// The 140 here matches SHORT_MESSAGE_LENGTH in HelpThread; change both
						// together or the hint and the star will disagree.
						JLabel hint = new JLabel("Keep it under 140 characters and you get a gold star!");
						hint.setForeground(Color.DARK_GRAY);
						hint.setHorizontalAlignment(SwingConstants.RIGHT);
						contentPanel.add(hint, "cell 0 6,alignx right");
					}
				}
			}
			{
				JPanel pendingPanel = new JPanel();
				getContentPane().add(pendingPanel, PENDING_PANEL);
				{
					progressBar = new JProgressBar();
					// Indeterminate because the request gives no progress to report, only
					// completion.
					progressBar.setIndeterminate(true);
				}
				// Places the progress bar at a fixed 149 pixel left gap and 82 pixel top gap, with
				// stretchable container gaps on the right and bottom.
				GroupLayout gl_pendingPanel = new GroupLayout(
						pendingPanel);
				gl_pendingPanel
						.setHorizontalGroup(gl_pendingPanel
								.createParallelGroup(Alignment.LEADING)
								.addGroup(
										gl_pendingPanel
												.createSequentialGroup()
												.addGap(149)
												.addComponent(progressBar,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE)
												.addContainerGap(155,
														Short.MAX_VALUE)));
				gl_pendingPanel
						.setVerticalGroup(gl_pendingPanel
								.createParallelGroup(Alignment.LEADING)
								.addGroup(
										gl_pendingPanel
												.createSequentialGroup()
												.addGap(82)
												.addComponent(progressBar,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE)
												.addContainerGap(176,
														Short.MAX_VALUE)));
				pendingPanel.setLayout(gl_pendingPanel);
			}
			{
				JPanel thanksPanel = new JPanel();
				getContentPane().add(thanksPanel, SUCCESS_PANEL);
				// Rows beyond the declared one are created implicitly for the star and the Goodbye
				// button.
				thanksPanel.setLayout(new MigLayout("fill", "[307px]", "[80px]"));
				{
					JLabel thanksLabel = new JLabel(
							"Thanks! We'll be in touch shortly.");
					thanksPanel.add(thanksLabel,
							"cell 0 0,alignx center,aligny center");
				}
				star = new JLabel();
				// The icon is set at the end of buildGUI; done hides this label for long messages.
				thanksPanel.add(star, "cell 0 1,alignx center,aligny top");

				// Closes the dialog through cancel, the same path as the form's Cancel button.
				JButton ok = new JButton("Goodbye");
				ok.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						cancel();
					}
				});
				thanksPanel.add(ok, "cell 0 2,alignx center");

			}
			{
				JPanel errorPanel = new JPanel();
				getContentPane().add(errorPanel, ERROR_PANEL);
				errorPanel.setLayout(new MigLayout("fill", "[]", "[][][]"));
				{
					JLabel errorLabel = new JLabel("Sorry, we weren't able to send your request at this time.");
					errorPanel.add(
							errorLabel,
							"cell 0 0,alignx center");
				}
				{
					JLabel contactLabel = new JLabel("Please try again or contact us at info@helpdesk.example");
				
					errorPanel.add(
							contactLabel,
							"cell 0 1,alignx center");
				}
				
				// Returns to the form without clearing it, so the typed name, email and message
				// can be sent again.
				JButton tryAgain = new JButton("Continue");
				tryAgain.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						show(PROBLEM_PANEL);
					}
				});
				errorPanel.add(tryAgain, "cell 0 2,alignx center");
			}
			// Runs last, after star exists; a read failure is traced and leaves the label without
			// an icon.
			try {
				star.setIcon(new ImageIcon(ImageIO
						.read(Aku.getResourceAsStream(IMAGES_GOLD_STAR_PNG_NAME))));
			} catch (IOException e) {
				Aku.trace(e);
			}
	}

	/**
	 * Hides and releases the dialog; shared by Cancel and Goodbye.
	 */
	private void cancel()
	{
		setVisible(false);
		this.dispose();
	}

	/**
	 * Shows the success panel.
	 * @param goldStar
	 * 		If the user's message is short (i.e. they paid attention to the hint)
     *      they get a gold star.
	 */
	private void done(boolean goldStar)
	{
		// Reached through invokeLater from HelpThread, so the label and card change happen on the
		// event thread.
		star.setVisible(goldStar);
		show(SUCCESS_PANEL);
	}

	/**
	 * For now we'll just bring up the failure panel.
	 */
	private void fail()
	{
		show(ERROR_PANEL);
	}

	/**
	 * Builds a summary of the platform, version and license for the report.
	 */
	private String getEnvironment()
	{
		// The license may be null; then the summary holds only the platform and version lines.
		License license = Aku.getLicenseManager().getLicense();
		String os = "Platform: " + Platform.summary();
		String env = os + "\nVersion: " + Aku.version;
		if (license != null)
		{
			// Each field goes on its own line, giving five newline-separated lines when a license
			// exists.
			env += "\nUsername: " + license.getUsername()
					+ "\nPlan: " + license.getPlan()
					+ "\nMachine: " + license.getMachine();
		}
		return env;
	}

	private void show(String panelId)
	{
		// Must run on the event thread; HelpThread reaches it only through invokeLater.
		layout.show(this.getContentPane(), panelId);
	}

	/**
	 * Shows the pending panel and kicks off the POST thread.
	 * @param name
	 * 		user's name
	 * @param email
	 * 		user's email
	 * @param body
	 * 		body of message. Short messages get a gold star.
	 */
	private void submit(String name, String email, String body)
	{
		// The pending card appears before any slow work, so the user sees the spinner while the
		// log path and environment are gathered.
		show(PENDING_PANEL);
		File file = null;
		// Sent as the file name when the canonical path cannot be resolved; file still holds
		// whatever getLogfile returned.
		String logFileName = "Unresolvable";
		try
		{
			file = Aku.getLogfile();
			logFileName = file.getCanonicalPath();
		} catch (final IOException e)
		{
			Aku.log.finest("Cannot get path from log File" + e.getMessage());
		}
		// Gathered on the event thread before the thread starts; the thread then reads only its
		// own fields.
		String environment = getEnvironment();
		HelpThread sender = new HelpThread(remoteURL, name, email, body,
				environment, logFileName, file, USER_AGENT);
		// A new thread is started on each Send, including a resend after Continue from the error
		// card.
		sender.start();
	}

	
	/**
	 * Non-static inner class, so run can call the dialog's post, get, done and fail.
	 */
	final class HelpThread extends Thread
	{
		/**
		 * A body of at most 140 characters earns the star: 140 does, 141 does not.
		 */
		private static final int SHORT_MESSAGE_LENGTH = 140;
		private static final int SERVER_OK = 200;
		private static final int SERVER_ERROR = 500;

		private HttpPost post;

		private String url;
		private String name;
		private String email;
		private String body;
		private String environment;
		private String fileName;
		private File logFile;
		private String userAgent;


		public HelpThread(String url, String name, String email,
						  String body, String environment, String fileName, File logFile, String userAgent)
		{
			super();
			this.url= url;
			this.name = name;
			this.email = email;
			this.body = body;
			this.environment = environment;
			this.fileName = fileName;
			this.logFile = logFile;
			this.userAgent = userAgent;
		}

		/**
		 * First attempt to send the log file with the message.
		 * If the server reports an error, send it w/o log file. If that fails
		 * too, try a GET.
		 */
		@Override
		public void run() {
		    // First attempt includes the log file.
		    int status = post(url, name, email, body, environment, fileName,
		        logFile, userAgent);
		    // Computed from the trimmed body passed in by submit.
		    boolean goldStar = (body.length() <= SHORT_MESSAGE_LENGTH);
		    boolean success = false;
		    if (status == SERVER_OK) {
		        success = true;
		    } else {
		        Aku.log.fine("Problem report POST failed. Status Code ="
		            + status);
		        // Only a 500 triggers retries; any other non-200 code, including 0 from a thrown
		        // exception, goes directly to the error card.
		        if (status == SERVER_ERROR) {
		            // Second attempt: the same fields as a POST without the log part.
		            status = post(url, name, email, body, environment, fileName,
		                null, userAgent);
		            if (status == SERVER_OK) {
		                Aku.log
		                    .fine("Problem report POST w/o log file succeeded."
		                        + " Status Code =" + status);
		                success = true;
		            } else {
		                // Last attempt: the fields as GET query parameters, with no log file.
		                status = get(url, name, email, body, environment,
		                    fileName, null, userAgent);
		                if (status != SERVER_OK) {
		                    Aku.log.fine("Problem report GET failed."
		                        + " Status Code =" + status);
		                } else {
		                    Aku.log.fine("Problem report GET succeeded."
		                        + " Status Code =" + status);
		                    success = true;

		                }
		            }
		        }
		    }
		    if (success) {
		        // Swing components are touched only on the event thread, so the outcome is handed
		        // over with invokeLater.
		        SwingUtilities.invokeLater(() -> done(goldStar));
		    } else {
		        SwingUtilities.invokeLater(() -> fail());
		    }
		}
	}
}
