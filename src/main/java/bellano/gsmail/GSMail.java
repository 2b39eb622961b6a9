package bellano.gsmail;

import bellano.util.Messages;
import bellano.mail.MailAddressException;
import bellano.mail.TextBodyPart;
import bellano.mail.ProtocolException;
import bellano.mail.MailMessage;
import bellano.mail.FileAttachment;
import bellano.mail.MailAddress;
import bellano.mail.MimeMultipart;
import bellano.mail.MessagingException;
import bellano.mail.SmtpClient;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Vector;

import org.apache.xerces.parsers.DOMParser;
import org.xml.sax.SAXException;

/**
 * send never throws. Each failure maps to one of the RESULT_ codes below, and any other Throwable
 * maps to RESULT_ERR_FATAL.
 */
public class GSMail {

	// Return values
	private static final int RESULT_OK 			= 1;
	private static final int RESULT_ERR_FILE 	= -1;
	private static final int RESULT_ERR_XML 	= -2;
	private static final int RESULT_ERR_IO 		= -3;
	private static final int RESULT_ERR_DESC 	= -4;
	private static final int RESULT_ERR_ADDRESS 	= -5;
	private static final int RESULT_ERR_LOGIN 	= -6;
	private static final int RESULT_ERR_SEND 	= -7;
	private static final int RESULT_ERR_FATAL 	= -8;


	/* closeStreams
	 *
	 * Flushes and closes the standard output and error channels.
	 */
	private static void closeStreams(){
		// Closing the redirected streams completes the .log file. Anything printed to System.out
		// or System.err afterwards in this VM is discarded.
		System.out.flush();
		System.err.flush();
		System.out.close();
		System.err.close();
	}


	/* redirectOutput
	 *
	 * Redirects standard output and error to a .log file next to the given file.
	 *
	 * param logName	File whose name (without extension) is used for the log.
	 */
	private static void redirectOutput( File logName ){

		// The extension is cut at the last dot of the whole path: "/tmp/mail.xml" gives
		// "/tmp/mail.log", and "/tmp/mail" also gives "/tmp/mail.log".
		String logFileName = logName.getAbsolutePath();
		int pos = -1;
		if ((pos = logFileName.lastIndexOf(".")) != -1){
			logFileName = logFileName.substring(0,pos);
		}
		logFileName += ".log";

		try{
			// Redirecting standard output to the given file
			System.setOut(new PrintStream(new BufferedOutputStream(new FileOutputStream(logFileName),16*1024)));
			// Error output shares the same buffered stream, so messages and stack traces land in
			// one file in order.
			System.setErr(System.out);

		}catch(IOException e){
			e.printStackTrace();
		}
	}


	public int send( String descFileName )
	{

		// Initializing messages with the given resource file
		Messages messages = new Messages("bellano.gsmail.resource.GSMail");

		try{
			File descFile = new File(descFileName);

			// Redirecting output
			redirectOutput(descFile);

			// Output is already redirected here, so even a missing description file gets a .log
			// file beside its path.
			if (descFile.isFile() == false){
				String error = messages.format("GSMAIL-ERR-4",descFile.getAbsolutePath());
				writeErrorLog(descFile,error);
				System.out.println(error);
				closeStreams();
		    	return RESULT_ERR_FILE;
			}

			if (descFile.exists() == false){
				String error = messages.format("GSMAIL-ERR-5",descFile.getAbsolutePath());
				writeErrorLog(descFile,error);
				System.out.println(error);
				closeStreams();
		    	return RESULT_ERR_FILE;
			}

			try{
				// Parsing the desc XML file
				DOMParser descParser = new DOMParser();
				descParser.parse(descFile.getAbsolutePath());

				MailDescParser mailDescParser = new MailDescParser();
				mailDescParser.parse(descParser.getDocument());

				MailMessage mailMessage = new MailMessage();

				MimeMultipart multiPart = new MimeMultipart();

				// Setting FROM address
				if (mailDescParser.getFrom() == null) {
					throw new MailDescParser.DescriptionException(messages.getString("GSMAIL-ERR-6"));
				}
	    		mailMessage.setFrom(mailDescParser.getFrom());

	    		// Setting subject if exists
	    		if (mailDescParser.getSubject() != null){
		    		mailMessage.setSubject(mailDescParser.getSubject());
	    		}

	    		// Setting TO address

	    		if (mailDescParser.getTo().size() == 0){
					throw new MailDescParser.DescriptionException(messages.getString("GSMAIL-ERR-7"));
	    		}

	    		Vector addrVector = mailDescParser.getTo();
	    		for (int i = 0; i < addrVector.size(); i++){
		    		mailMessage.addTo((MailAddress)(addrVector.elementAt(i)));
	    		}

	    		// Setting CC addresses

	    		if (mailDescParser.getCc().size() > 0){
	    		 	Vector ccVector = mailDescParser.getCc();
	    			for (int i = 0; i < ccVector.size(); i++){
		    			mailMessage.addCc((MailAddress)(ccVector.elementAt(i)));
	    			}
	    		}

	    		// Adding text from XML file into a text MultiPart element
	    		if (mailDescParser.getText() != null){
	    			multiPart.addBodyPart(new TextBodyPart(mailDescParser.getText(),mailDescParser.getCharset()));
	    		}

	    		// Adding attachments if exist

	    		if (mailDescParser.getAttachments().size() > 0){
		    		Vector attachments = mailDescParser.getAttachments();

		    		for (int i = 0; i < attachments.size(); i++){
	    				multiPart.addBodyPart(new FileAttachment((File)attachments.elementAt(i)));
		    		}
	    		}

	    		// Adding the multi part into the mail message
	    		mailMessage.setBody(multiPart);

	    		// Without an SMTP host nothing is sent, and RESULT_ERR_DESC is returned without an
	    		// entry in the .err file.
	    		if (mailDescParser.getSmtpHost() != null){

    				// Sending the mail
    				SmtpClient mailer = new SmtpClient(mailDescParser.getSmtpHost(),mailDescParser.getSmtpPort());
    				mailer.setDebug(true);
    				mailer.setResources(messages);
    				try{
    					mailer.login(mailDescParser.getUser(),mailDescParser.getPassword());
    				}catch(ProtocolException pe){
	    				// A failed login is reported as RESULT_ERR_LOGIN, using the exception's
	    				// toString() rather than its message.
	    				String error = pe.toString();
	    				writeErrorLog(descFile,error);
	    				System.out.println(error);
	    				closeStreams();
				    	return RESULT_ERR_LOGIN;
    				}
					try{
						mailer.sendMessage(mailMessage);
					}catch(MessagingException me){
						// The connection is released before the catch clauses below report
						// the failure
						try{
							mailer.disconnect();
						}catch(MessagingException e){
						}
						throw me;
					}
					// Reached only after a successful send.
					mailer.disconnect();
					closeStreams();
			    	return RESULT_OK;
		    	} else {
			    	closeStreams();
		    		return RESULT_ERR_DESC;
		    	}


			}catch( SAXException e ){
				writeErrorLog(descFile,e.getMessage());
				e.printStackTrace();
				closeStreams();
		    	return RESULT_ERR_XML;
			}catch( IOException e ){
				writeErrorLog(descFile,e.getMessage());
				e.printStackTrace();
				closeStreams();
		    	return RESULT_ERR_IO;
			}catch( MailDescParser.DescriptionException e ){
				writeErrorLog(descFile,e.getMessage());
				e.printStackTrace();
				closeStreams();
		    	return RESULT_ERR_DESC;
			}catch( MailAddressException mae ){
				writeErrorLog(descFile,mae.getMessage());
				mae.printStackTrace();
				closeStreams();
		    	return RESULT_ERR_ADDRESS;
			}catch( MessagingException me ){
				writeErrorLog(descFile,me.getMessage());
				me.printStackTrace();
				closeStreams();
				// Messaging failures map to RESULT_ERR_SEND; RESULT_ERR_ADDRESS covers only address
				// errors.
				return RESULT_ERR_SEND;
			}
		}
		// If any Throwable is thrown by the code, write the stack trace into log.txt
		catch (Throwable t){
			try{
				// log.txt is resolved against the working directory and rewritten on every fatal
				// error.
				File logFile = new File("log.txt");

				Writer logWriter = new BufferedWriter(new FileWriter(logFile));

				t.printStackTrace(new PrintWriter(logWriter));

				logWriter.flush();
				logWriter.close();
			}
			catch (IOException e){
			}
			closeStreams();
	    	return RESULT_ERR_FATAL;
		}
	}


	/**
	 * Each call redirects System.out and System.err of the whole VM and closes them before
	 * returning, so the caller loses its console output.
	 */
	public static int sendMail(String descFileName)
	{
		return new GSMail().send(descFileName);
	}


	/* writeErrorLog
	 *
	 * Appends the error message to a .err file next to the description file.
	 *
	 * param desc		           Mail description file.
	 * param error		           Error message that wrtten in error log.
	 */
	private static void writeErrorLog( File desc, String error ){

		String errorFileName = desc.getAbsolutePath();
		int pos = -1;
		if ((pos = errorFileName.lastIndexOf(".")) != -1){
			errorFileName = errorFileName.substring(0,pos);
		}
		errorFileName += ".err";

		try{
			// Appending the message to the error file
			Writer out =
			new BufferedWriter(
				new FileWriter(errorFileName,true),16*1024);
			out.write(error);
			out.flush();
			out.close();

		}catch(IOException e){
			e.printStackTrace();
		}
	}
}
