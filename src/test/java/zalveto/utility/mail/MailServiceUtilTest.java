/*
 * Builds MailServiceUtil from a Spring context whose settings come from a map, sends through
 * GreenMail's SMTP and stores drafts through its IMAPS, then inspects what GreenMail holds. The
 * tests cover the priority header, attachments from files and from bytes, sending on another
 * thread, drafts and their flag, login with an encoded password, refusal of missing settings and
 * the EmailPrioirty lookups. Mailboxes are emptied before each test so message counts start at
 * zero.
 */
package zalveto.utility.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.security.Security;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.DummySSLSocketFactory;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

/**
 * Builds MailServiceUtil through Spring as its users do and sends to GreenMail on 127.0.0.1:
 * SMTP on port 25 and IMAPS on port 993, the ports that MailServiceUtil uses.
 */
public class MailServiceUtilTest {

	/**
	 * This address is the sender, the GreenMail login and the owner of the drafts folder.
	 */
	private static final String SENDER = "sender@zalveto.test";

	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	private static GreenMail greenMail;
	private static GreenMailUser user;

	@BeforeClass
	public static void startGreenMail() throws Exception {
		// trust GreenMail's self-signed certificate in this test JVM only
		Security.setProperty("ssl.SocketFactory.provider", DummySSLSocketFactory.class.getName());
		greenMail = new GreenMail(new ServerSetup[] { new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
				new ServerSetup(993, "127.0.0.1", ServerSetup.PROTOCOL_IMAPS) });
		greenMail.start();
		// The arguments are the address, the login name and the password.
		user = greenMail.setUser(SENDER, SENDER, "pw");
		// The drafts folder is made here so saveDraft has a folder to store into.
		greenMail.getManagers().getImapHostManager().createMailbox(user, "drafts");
	}

	@AfterClass
	public static void stopGreenMail() {
		greenMail.stop();
	}

	@Before
	public void purge() throws Exception {
		greenMail.purgeEmailFromAllMailboxes();
	}

	/**
	 * Each call builds a new context, so the settings of one test do not leak into another.
	 * encryptionOn decides whether the password must be decoded before use.
	 */
	private static MailServiceUtil mailService(String server, String sender, String type, String password,
			boolean encryptionOn) {
		Map<String, Object> properties = new HashMap<>();
		properties.put("encryptionOn", encryptionOn);
		properties.put("genie.mail.mailServer", server);
		properties.put("genie.mail.fromMailId", sender);
		properties.put("genie.mail.mailServerType", type);
		properties.put("genie.mail.fromMailPwd", password);
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
		// addFirst puts these values ahead of system properties and environment variables.
		context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("mail", properties));
		context.scan("zalveto.utility.mail");
		context.refresh();
		return context.getBean(MailServiceUtil.class);
	}

	private static MailServiceUtil mailService() {
		return mailService("127.0.0.1", SENDER, "outlook", "pw", false);
	}

	private static File file(String name, String content) throws Exception {
		File file = new File(temp.getRoot(), name);
		Files.write(file.toPath(), content.getBytes());
		return file;
	}

	@Test
	public void sendsHtmlMailWithPriorityToAndCc() throws Exception {
		// HIGH priority is used, and the final false sends before the call returns.
		mailService().sendEmail("to@zalveto.test", "cc@zalveto.test", "Daily report", "<b>All done</b>", "Ops desk",
				EmailPrioirty.HIGH, false);

		MimeMessage[] received = greenMail.getReceivedMessages();
		// GreenMail keeps one copy per recipient, so the To and Cc addresses give two messages.
		assertEquals(2, received.length);
		MimeMessage message = received[0];
		assertEquals("Daily report", message.getSubject());
		assertEquals(SENDER, message.getFrom()[0].toString());
		assertEquals("to@zalveto.test", message.getRecipients(Message.RecipientType.TO)[0].toString());
		assertEquals("cc@zalveto.test", message.getRecipients(Message.RecipientType.CC)[0].toString());
		// HIGH gives X-Priority 1. Below, LOW gives 4 and no priority gives 3.
		assertEquals("1", message.getHeader("X-Priority")[0]);
		String body = GreenMailUtil.getBody(((Multipart) message.getContent()).getBodyPart(0));
		assertTrue(body, body.startsWith("<b>All done</b> </br> This is auto generated mail"));
		assertTrue(body, body.endsWith("</br></br>Ops desk"));
	}

	@Test
	public void sendsFileAndByteAttachments() throws Exception {
		mailService().sendEmailWithAttachements("to@zalveto.test", null, "Files", "body", null, EmailPrioirty.LOW,
				Arrays.asList(file("a.txt", "alpha"), file("b.txt", "beta")), false);
		mailService().sendEmailWithByteAttacement("to@zalveto.test", null, "Bytes", "body", null, null,
				"x,y".getBytes(), "text/csv", "rates.csv", false);

		MimeMessage[] received = greenMail.getReceivedMessages();
		Multipart files = (Multipart) received[0].getContent();
		assertEquals("4", received[0].getHeader("X-Priority")[0]);
		// The body part plus the two files make 3 parts.
		assertEquals(3, files.getCount());
		assertEquals("a.txt", files.getBodyPart(1).getFileName());
		assertEquals("beta", GreenMailUtil.getBody(files.getBodyPart(2)));
		Multipart bytes = (Multipart) received[1].getContent();
		assertEquals("3", received[1].getHeader("X-Priority")[0]);
		assertEquals("rates.csv", bytes.getBodyPart(1).getFileName());
		// The byte attachment keeps the file name and MIME type it was given.
		assertTrue(bytes.getBodyPart(1).isMimeType("text/csv"));
		assertEquals("x,y", GreenMailUtil.getBody(bytes.getBodyPart(1)));
	}

	@Test
	public void sendsAsynchronously() throws Exception {
		mailService().sendEmailWithAttachement("to@zalveto.test", null, "Later", "body", null, null,
				file("c.txt", "gamma"), true);

		// The last argument true sends on another thread. The test waits up to 10 seconds for the
		// message instead of reading at once.
		assertTrue(greenMail.waitForIncomingEmail(10000, 1));
		assertEquals("Later", greenMail.getReceivedMessages()[0].getSubject());
	}

	@Test
	public void savesADraftWithAttachment() throws Exception {
		mailService().saveDraftWithAttachment("to@zalveto.test", "cc@zalveto.test", "Draft", "body", null, null,
				file("d.txt", "delta"), false);

		List<StoredMessage> drafts = greenMail.getManagers().getImapHostManager().getFolder(user, "drafts")
				.getMessages();
		assertEquals(1, drafts.size());
		// The stored draft has the DRAFT flag set.
		assertTrue(drafts.get(0).getFlags().contains(Flags.Flag.DRAFT));
		MimeMessage draft = drafts.get(0).getMimeMessage();
		assertEquals("Draft", draft.getSubject());
		// Sent mail with no priority carries X-Priority 3, but a draft with no priority has no
		// such header.
		assertNull(draft.getHeader("X-Priority"));
		assertEquals("d.txt", ((Multipart) draft.getContent()).getBodyPart(1).getFileName());
		// the IMAP connection is closed once the draft is stored
		long deadline = System.currentTimeMillis() + 5000;
		// A connection thread ends shortly after the client closes, not at once, so the count is
		// polled for up to 5 seconds.
		while (imapConnections() > 0 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
		}
		assertEquals(0, imapConnections());
	}

	/** GreenMail serves each client connection in a thread named after its server and the client. */
	private static long imapConnections() {
		// The <- in a thread name marks a client connection on the IMAPS server.
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getName().startsWith("imaps:") && t.getName().contains("<-")).count();
	}

	@Test
	public void savesADraftLoggingInWithTheDecryptedPassword() throws Exception {
		// pw is encoded five times in Base64, and encryptionOn is passed as true. The draft can
		// only be stored if the service decodes all five rounds before logging in.
		String encoded = "pw";
		for (int i = 0; i < 5; i++) {
			encoded = Base64.getEncoder().encodeToString(encoded.getBytes());
		}

		mailService("127.0.0.1", SENDER, "outlook", encoded, true).saveDraft("to@zalveto.test", null, "Draft", "body",
				null, null, false);

		assertEquals(1, greenMail.getManagers().getImapHostManager().getFolder(user, "drafts").getMessageCount());
	}

	@Test
	public void refusesMissingSettings() throws Exception {
		// Each case blanks one setting and lists the message expected. The empty password is
		// paired with the gmail type.
		String[][] cases = { { "", SENDER, "outlook", "pw", "Mail server should not be null!" },
				{ "127.0.0.1", "", "outlook", "pw", "From mail id should not be null!" },
				{ "127.0.0.1", SENDER, "gmail", "", "Mail password should not be null!" } };
		for (String[] settings : cases) {
			try {
				mailService(settings[0], settings[1], settings[2], settings[3], false).sendEmail("to@zalveto.test", null,
						"x", "x", null, null, false);
				fail("sent with " + Arrays.toString(settings));
			} catch (Exception expected) {
				assertEquals(settings[4], expected.getMessage());
			}
		}
		// No case sent anything, so GreenMail received no message.
		assertEquals(0, greenMail.getReceivedMessages().length);
	}

	@Test
	public void decryptUndoesFiveBase64Rounds() {
		String encoded = "secret";
		for (int i = 0; i < 5; i++) {
			encoded = Base64.getEncoder().encodeToString(encoded.getBytes());
		}
		// Five Base64 rounds on encoding are undone by decrypt.
		assertEquals("secret", MailServiceUtil.decrypt(encoded));
		// Text that is not valid Base64 comes back unchanged.
		assertEquals("not base64!", MailServiceUtil.decrypt("not base64!"));
	}

	@Test
	public void priorityCodes() {
		// recreateEnum accepts the code H and the lower-case name low. Unknown text and null both
		// give null.
		assertEquals(EmailPrioirty.HIGH, EmailPrioirty.recreateEnum("H"));
		assertEquals(EmailPrioirty.LOW, EmailPrioirty.recreateEnum("low"));
		assertNull(EmailPrioirty.recreateEnum("urgent"));
		assertNull(EmailPrioirty.recreateEnum(null));
		// contains checks codes only, so N matches but NORMAL does not.
		assertTrue(EmailPrioirty.contains("N"));
		assertFalse(EmailPrioirty.contains("NORMAL"));
	}
}
