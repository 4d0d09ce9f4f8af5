package zalveto.utility.mail;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class MailServiceUtil {
    private final static Logger logger = LoggerFactory.getLogger(MailServiceUtil.class);
    @Value("${genie.mail.fromMailId:@null}")
    private String FROM_MAIL_ID;
    @Value("${genie.mail.fromMailPwd:@null}")
    private String FROM_MAIL_PWD;
    @Value("${genie.mail.mailServer:@null}")
    private String MAIL_SERVER;
    @Value("${genie.mail.mailServerType:@null}")
    private String MAIL_TYPE;
    /**
     * When true, FROM_MAIL_PWD is treated as encoded and passed through decrypt before use, for
     * both SMTP and IMAPS logins.
     */
    @Value("${encryptionOn:false}")
    private boolean encryptionOn;
    /**
     * Appended after the body of every mail and draft. It starts with an HTML line break because
     * the body part is sent as text/html.
     */
    private static final String AUTO_GEN_SIGN = " </br> This is auto generated mail from Risk Management system. Please do not reply";
    private static final String PRIORITY_HEADER = "X-Priority";

    public void sendEmail(String to, String cc, String subject, String body, String signature, EmailPrioirty priority, boolean asynchronous)
            throws MessagingException, Exception {
        // A null list gives a mail with only the HTML body part.
        sendEmailWithAttachements(to, cc, subject, body, signature, priority, null, asynchronous);
    }

    public void sendEmailWithAttachement(String to, String cc, String subject, String body, String signature, EmailPrioirty priority,
            File attachment, boolean asynchronous) throws MessagingException, Exception {

        List<File> attachements = new ArrayList<File>();
        // The single file is wrapped in a one-element list, so every file-based send goes through
        // sendEmailWithAttachements.
        attachements.add(attachment);
        sendEmailWithAttachements(to, cc, subject, body, signature, priority, attachements, asynchronous);

    }

    public void sendEmailWithAttachements(final String to, final String cc, final String subject, final String body, final String signature,
            final EmailPrioirty priority, final List<File> attachments, final boolean asynchronous)
            throws MessagingException, Exception {

        // When asynchronous, a new thread is started for each mail and this method returns before
        // sending. An exception on that thread is rethrown there as a RuntimeException and never
        // reaches the caller.
        if (asynchronous) {

            Thread emailThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        fileAttachment(to, cc, subject, body, signature, priority, attachments);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
            emailThread.start();
        } else {
            fileAttachment(to, cc, subject, body, signature, priority, attachments);
        }
    }

    public void sendEmailWithByteAttacement(final String to, final String cc, final String subject, final String body, final String signature,
            final EmailPrioirty priority, final byte[] attachment, final String mimeType, final String fileName, final boolean asynchronous)
            throws MessagingException, Exception {

        if (asynchronous) {
            Thread emailThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        byteAttacement(to, cc, subject, body, signature, priority, attachment, mimeType, fileName);
                    } catch (Exception e) {
                        // Unlike the file variant, failures on the background thread are only
                        // logged.
                        logger.error("Error in sendEmailWithByteAttacement()- ", e);
                    }
                }
            });
            emailThread.start();
        } else {
            byteAttacement(to, cc, subject, body, signature, priority, attachment, mimeType, fileName);
        }
    }

    public void saveDraft(String to, String cc, String subject, String body, String signature, EmailPrioirty priority, boolean asynchronous)
            throws MessagingException, Exception {
        // Drafts are stored over IMAPS rather than sent; see saveDraftMail.
        saveDraftWithAttachments(to, cc, subject, body, signature, priority, null, asynchronous);
    }

    public void saveDraftWithAttachment(String to, String cc, String subject, String body, String signature, EmailPrioirty priority,
            File attachment, boolean asynchronous) throws MessagingException, Exception {

        List<File> attachements = new ArrayList<File>();
        attachements.add(attachment);
        saveDraftWithAttachments(to, cc, subject, body, signature, priority, attachements, asynchronous);
    }

    public void saveDraftWithAttachments(final String to, final String cc, final String subject, final String body, final String signature,
            final EmailPrioirty priority, final List<File> attachments, final boolean asynchronous) throws MessagingException, Exception {

        // Same choice as for sending: build inline, or on one new thread whose errors are logged
        // and not returned.
        if (asynchronous) {
            Thread emailThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        saveDraftMail(to, cc, subject, body, signature, priority, attachments);
                    } catch (Exception e) {
                        logger.error("Error in saveDraftWithAttachments()- ", e);
                    }
                }
            });
            emailThread.start();
        } else {
            saveDraftMail(to, cc, subject, body, signature, priority, attachments);
        }
    }

    private void fileAttachment(String to, String cc, String subject, String body, String signature, EmailPrioirty priority,
            List<File> attachments) throws MessagingException, Exception {
        // getSession throws before anything is built if the server or the sender address is blank.
        Message message = new MimeMessage(getSession());
        message.setFrom(new InternetAddress(FROM_MAIL_ID));
        // to and cc may each hold several comma-separated addresses, which InternetAddress.parse
        // splits.
        if (StringUtils.isNotBlank(to)) {
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
        }
        if (StringUtils.isNotBlank(cc)) {
            message.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc));
        }
        if (StringUtils.isNotBlank(subject)) {
            message.setSubject(subject);
        }
        // The header is always set; a null priority gives "3".
        message.setHeader(PRIORITY_HEADER, getPriority(priority));
        Multipart multipart = new MimeMultipart();
        BodyPart messageBodyPart = new MimeBodyPart();
        // The HTML body is always the first part. Each file follows as its own part, named after
        // File.getName().
        messageBodyPart.setContent(getMailContent(body, signature), "text/html");
        multipart.addBodyPart(messageBodyPart);

        if (attachments != null && !attachments.isEmpty()) {
            for (File file : attachments) {
                BodyPart mimeBodyPart = new MimeBodyPart();
                DataSource source = new FileDataSource(file);
                mimeBodyPart.setDataHandler(new DataHandler(source));
                mimeBodyPart.setFileName(file.getName());
                multipart.addBodyPart(mimeBodyPart);
            }
        }

        message.setContent(multipart);
        // Transport.send uses the session settings from getSession: the configured host on port
        // 25, with authentication and STARTTLS only for mail types other than outlook.
        Transport.send(message);

    }

    private void byteAttacement(String to, String cc, String subject, String body, String signature, EmailPrioirty priority, byte[] attachment,
            String mimeType, String fileName) throws MessagingException, Exception {

        Message message = new MimeMessage(getSession());
        message.setFrom(new InternetAddress(FROM_MAIL_ID));
        if (StringUtils.isNotBlank(to)) {
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
        }

        if (StringUtils.isNotBlank(cc)) {
            message.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc));
        }

        if (StringUtils.isNotBlank(subject)) {
            message.setSubject(subject);
        }
        message.setHeader(PRIORITY_HEADER, getPriority(priority));

        Multipart multipart = new MimeMultipart();
        BodyPart messageBodyPart = new MimeBodyPart();
        messageBodyPart.setContent(getMailContent(body, signature), "text/html");
        multipart.addBodyPart(messageBodyPart);

        BodyPart multipartBody = new MimeBodyPart();
        // The bytes are attached as given, labelled with the caller's mimeType and shown under
        // fileName.
        DataSource source = new ByteArrayDataSource(attachment, mimeType);
        multipartBody.setDataHandler(new DataHandler(source));
        multipartBody.setFileName(fileName);
        multipart.addBodyPart(multipartBody);

        message.setContent(multipart);
        Transport.send(message);

    }

    private void saveDraftMail(String to, String cc, String subject, String body, String signature, EmailPrioirty priority,
            List<File> attachments) throws MessagingException, Exception {

        Session session = getSession();
        // Always uses IMAPS and the folder named "drafts". The folder and store are closed once the
        // draft is stored or has failed.
        Store st = session.getStore("imaps");
        // The store connects before the try block, so a failed connect leaves nothing to close.
        // The same host and sender address serve for IMAPS as for SMTP.
        st.connect(MAIL_SERVER, FROM_MAIL_ID, encryptionOn ? decode(FROM_MAIL_PWD) : FROM_MAIL_PWD);
        Folder draftsMailBoxFolder = st.getFolder("drafts");
        try {
            draftsMailBoxFolder.open(Folder.READ_WRITE);

            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(FROM_MAIL_ID));
            if (StringUtils.isNotBlank(to)) {
                message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
            }

            if (StringUtils.isNotBlank(cc)) {
                message.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc));
            }
            // The draft flag travels with the message when it is appended to the folder.
            message.setFlag(Flags.Flag.DRAFT, true);

            if (StringUtils.isNotBlank(subject)) {
                message.setSubject(subject);
            }

            // Unlike the sending paths, a null priority leaves out the X-Priority header entirely.
            if (priority != null) {
                message.setHeader(PRIORITY_HEADER, getPriority(priority));
            }

            Multipart multipart = new MimeMultipart();
            BodyPart messageBodyPart = new MimeBodyPart();
            messageBodyPart.setContent(getMailContent(body, signature), "text/html");
            multipart.addBodyPart(messageBodyPart);

            // Set file as attachments
            if (attachments != null && !attachments.isEmpty()) {
                for (File attachment : attachments) {
                    BodyPart mimeBodyPart = new MimeBodyPart();
                    DataSource dataSource = new FileDataSource(attachment);
                    mimeBodyPart.setDataHandler(new DataHandler(dataSource));
                    mimeBodyPart.setFileName(attachment.getName());
                    multipart.addBodyPart(mimeBodyPart);
                }
            }

            message.setContent(multipart);
            MimeMessage[] draftMessages = { message };
            // Appending only stores the message in the folder; nothing is sent.
            draftsMailBoxFolder.appendMessages(draftMessages);
        } finally {
            if (draftsMailBoxFolder.isOpen()) {
                // close(false) closes without expunging. The isOpen check skips closing when open
                // itself failed.
                draftsMailBoxFolder.close(false);
            }
            st.close();
        }

    }

    /**
     * HIGH maps to "1" and LOW to "4"; NORMAL and null fall through to "3". Matching is on the
     * one-letter code.
     */
    private String getPriority(EmailPrioirty priority) {
        // X-Priority: 1 (Highest)
        // X-Priority: 2 (High)
        // X-Priority: 3 (Normal)
        // X-Priority: 4 (Low)
        // X-Priority: 5 (Lowest)
        if (priority != null) {
            if (EmailPrioirty.HIGH.getValue().equals(priority.getValue())) {
                return "1";
            } else if (EmailPrioirty.LOW.getValue().equals(priority.getValue())) {
                return "4";
            }
        }
        return "3";
    }

    private Session getSession() throws Exception {
        // Server and sender are required for every session; the password is checked only on the
        // authenticated path below.
        if (StringUtils.isBlank(MAIL_SERVER)) {
            throw new Exception("Mail server should not be null!");
        }
        if (StringUtils.isBlank(FROM_MAIL_ID)) {
            throw new Exception("From mail id should not be null!");
        }

        Properties props = new Properties();
        // Base settings are plain SMTP on port 25, with no authentication and STARTTLS off.
        props.put("mail.smtp.starttls.enable", "false");
        props.put("mail.smtp.host", MAIL_SERVER);
        props.put("mail.smtp.port", "25");
        // Authenticated session unless mail type is outlook
        if (StringUtils.isNotBlank(MAIL_TYPE) && !"outlook".equalsIgnoreCase(MAIL_TYPE)) {
            // A blank MAIL_TYPE also stays on the unauthenticated path. Any other value except
            // outlook turns on authentication and requires STARTTLS.
            props.put("mail.smtp.auth", "true");
            props.put("mail.smtp.starttls.enable", "true");
            props.put("mail.smtp.starttls.required", "true");
            if (StringUtils.isBlank(FROM_MAIL_PWD)) {
                throw new Exception("Mail password should not be null!");
            }
            // The password is decoded once here and captured by the Authenticator for this
            // session.
            final String pwd = encryptionOn ? decode(FROM_MAIL_PWD) : FROM_MAIL_PWD;
            return Session.getInstance(props, new Authenticator() {
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(FROM_MAIL_ID, pwd);
                }
            });
        }
        // No Authenticator is attached, so the session offers no login.
        return Session.getInstance(props);
    }

    private String getMailContent(String body, String signature) {
        // Example: body "Hi" and signature "Sig" give "Hi </br> This is auto generated mail ...
        // Please do not reply</br></br>Sig". A blank body leaves only the note and the signature.
        StringBuilder content = new StringBuilder();
        if (StringUtils.isNotBlank(body)) {
            content.append(body);
        }
        content.append(AUTO_GEN_SIGN);
        if (StringUtils.isNotBlank(signature)) {
            content.append("</br></br>");
            content.append(signature);
        }

        return content.toString();
    }
    
    private String encode(String decodeValue){
		// Makes a single Base64 pass over the bytes in the platform default charset.
		return new String(Base64.encodeBase64(decodeValue.getBytes()));
	}

	private String decode(String decodeValue) {

		// Delegates to the static decrypt.
		return decrypt(decodeValue);
    }

	/**
	 * Base64-decodes the value five times; returns the input unchanged if any step fails.
	 */
	public static String decrypt(String encodedString)
	{
		String passPhrase=encodedString;
		java.util.Base64.Decoder decoder= java.util.Base64.getDecoder();
		
		for (int i = 0; i < 5; i++) {
			try {
				// Each round decodes the previous round's text. Its UTF-8 bytes are decoded, and
				// the result is turned back into a String with the platform default charset.
				passPhrase=new String(decoder.decode(passPhrase.getBytes("UTF-8")));
			}catch (Exception e) {
				return encodedString;
			}
		} 
		
		return passPhrase;
	}
}
