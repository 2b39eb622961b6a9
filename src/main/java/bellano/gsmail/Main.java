/*
 * Command-line sender that takes one XML mail description file, builds a message from it and sends
 * it over SMTP. main checks the argument and the file, redirects standard output and error to a
 * .log file beside the description, parses the XML with DOMParser and hands the Document to
 * MailDescParser. It then copies sender, subject, recipients, text and attachments into a
 * MailMessage with a MimeMultipart body. Each reported failure is written to a .err file beside
 * the description and printed before exit; any other Throwable is written as a stack trace to
 * log.txt. run lets another object start the same flow, and the VM ends on failure.
 */
package bellano.gsmail;

import bellano.util.Messages;
import bellano.mail.MailAddressException;
import bellano.mail.TextBodyPart;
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
import java.io.Writer;
import java.util.Vector;

import org.apache.xerces.parsers.DOMParser;
import org.xml.sax.SAXException;

/**
 * Command-line front end. Every reported failure, and any other error, ends the VM with status
 * -1 through exit; a successful run simply returns from main.
 */
public class Main {

    /**
     * Shared by every run; the bundle is looked up once, for the default locale, when the class is
     * initialised, so a missing bundle fails before main's try block can catch it.
     */
    public static Messages messages = new Messages( "bellano.gsmail.resource.GSMail" );


    /* exit
     *
     * Flushes and closes the standard output channel and then exits with the given
     * return value.
     *
     * param returnValue		Return value passed to System.exit.
     */
    private static void exit( int returnValue ){

    	// After redirectOutput, System.out is the buffered .log stream and System.err is the same
    	// object, so this flush is what writes buffered log text to disk; before redirection it is
    	// the console.
    	System.out.flush();
        System.out.close();
        System.exit( returnValue );
    }


    public static void main( String[] args ){

	try {

    	    StringBuffer buffer = new StringBuffer();

        	// System.exit does not return, so each check needs no else; the buffer is appended to
        	// once per run and holds a single message.
        	if ( args.length != 1 ){

            	    buffer.append( messages.getString( "GSMAIL-ERR-0" ) );
            	    System.out.println( buffer );
            	    exit( -1 );
        	}

        	File desc = new File( args[ 0 ] );

        	if (desc.isFile() == false){
            	    // These checks run before redirectOutput, so the message goes to the console
            	    // as well as the .err file.
            	    buffer.append( messages.format( "GSMAIL-ERR-4", new Object[]{ desc.getAbsolutePath() } ) );
            	    writeErrorLog( desc, buffer.toString() );
            	    System.out.println( buffer );
            	    exit( -1 );
        	}else if( desc.exists() == false ){
                    buffer.append( messages.format( "GSMAIL-ERR-5", new Object[]{ desc.getAbsolutePath() } ) );
                    writeErrorLog( desc, buffer.toString() );
            	    System.out.println( buffer );
            	    exit( -1 );
        	}

        	// From here on, printStackTrace output and anything printed land in the .log file.
        	redirectOutput( desc );

        	try{
        	
                    DOMParser descParser = new DOMParser();
                    descParser.parse( desc.getAbsolutePath() );

                    MailDescParser mailDescParser = new MailDescParser();
                    mailDescParser.parse( descParser.getDocument() );

                    MailMessage mailMessage = new MailMessage();

                    MimeMultipart multiPart = new MimeMultipart();

                    // A From address is required; its absence is reported like any other
                    // description error.
                    if( mailDescParser.getFrom() == null ){
                        throw new MailDescParser.DescriptionException( messages.getString( "GSMAIL-ERR-6" ) );
                    }
                    
                    mailMessage.setFrom( mailDescParser.getFrom() );

                    if( mailDescParser.getSubject() != null ){
                        mailMessage.setSubject( mailDescParser.getSubject() );
                    }

                    // At least one To address is required, while Cc entries are optional.
                    if( mailDescParser.getTo().size() == 0 ){
                        throw new MailDescParser.DescriptionException( messages.getString( "GSMAIL-ERR-7" ) );
                    }

                    Vector addrVector = mailDescParser.getTo();

                    for( int i = 0; i < addrVector.size(); i++ ){
                        mailMessage.addTo( ( MailAddress )( addrVector.elementAt( i ) ) );
                    }

                    if( mailDescParser.getCc().size() > 0 ){
                        Vector ccVector = mailDescParser.getCc();
                        for( int i = 0; i < ccVector.size(); i++ ){
                            mailMessage.addCc( ( MailAddress )( ccVector.elementAt( i ) ) );
                        }
                    }

                    // Text is optional, so the body may hold only attachments, or no parts at all.
                    if( mailDescParser.getText() != null ) {
                        multiPart.addBodyPart( new TextBodyPart( mailDescParser.getText(), mailDescParser.getCharset() ) );
                    }

                    if( mailDescParser.getAttachments().size() > 0 ) {
                        Vector attachments = mailDescParser.getAttachments();

                        for( int i = 0; i < attachments.size(); i++ ){
                            multiPart.addBodyPart( new FileAttachment( ( File )attachments.elementAt( i ) ) );
                        }
                    }

                    mailMessage.setBody( multiPart );

                    // Without an SMTP host nothing is sent, and main returns normally as on
                    // success.
                    if( mailDescParser.getSmtpHost() != null ){
                        SmtpClient mailer = new SmtpClient( mailDescParser.getSmtpHost(), mailDescParser.getSmtpPort() );
                        mailer.setDebug( true );
                        mailer.setResources( messages );

                        mailer.login( mailDescParser.getUser(), mailDescParser.getPassword() );
                
                        mailer.sendMessage( mailMessage );
                        mailer.disconnect();
            	    }

                    // The failure paths flush through exit; a successful run flushes here so the
                    // .log file holds the dialog.
                    System.out.flush();

        	}catch ( SAXException e ){

            	    // Parse and I/O failures also write a stack trace to the .log file;
            	    // description and address errors below write only the message.
            	    buffer.append( e.getMessage() );
            	    writeErrorLog( desc, buffer.toString() );
            	    System.out.println( buffer );
            	    e.printStackTrace();
            	    exit( -1 );
        	}catch ( IOException e ){
            	    buffer.append( e.getMessage() );
            	    writeErrorLog( desc, buffer.toString() );
            	    System.out.println( buffer );
            	    e.printStackTrace();
            	    exit( -1 );
        	}catch ( MailDescParser.DescriptionException e ){
            	    buffer.append( e.getMessage() );
            	    writeErrorLog( desc, buffer.toString() );
            	    System.out.println( buffer );
            	    exit( -1 );
        	}catch ( MailAddressException mae ){
            	    buffer.append( mae.getMessage() );
            	    writeErrorLog( desc, buffer.toString() );
            	    System.out.println( buffer );
            	    exit( -1 );
        	}catch ( MessagingException me ){
            	    buffer.append( me.getMessage() );
            	    writeErrorLog( desc, buffer.toString() );
            	    System.out.println( buffer );
            	    me.printStackTrace();
            	    exit( -1 );
        	}
	} 
	// If any Throwable is thrown by the code, write the stack trace into the file log.txt
	catch( Throwable t ){
	try{
		// Resolved against the working directory and opened without append, so each fatal error
		// replaces the previous trace.
		File logFile = new File( "log.txt" );

		FileOutputStream logStream = new FileOutputStream( logFile );

		t.printStackTrace( new PrintStream( logStream ) );

		logStream.flush();
		logStream.close();
	}
	catch( IOException e ){
	}
	// A failure all the same: the .log is flushed and the status is -1
	exit( -1 );
	}
    }


    /* redirectOutput
     *
     * Redirects standard output and error to a .log file next to the given file.
     *
     * param desc		               File whose name (without extension) is used for the log.
     */
    private static void redirectOutput( File desc ){

        String outputFileName = desc.getAbsolutePath();
        int pos = -1;

        // The last dot anywhere in the path is used, even in a directory name: "/tmp/mail.xml"
        // gives "/tmp/mail.log", but "/tmp/v1.2/mail" gives "/tmp/v1.log".
        if( ( pos = outputFileName.lastIndexOf( "." ) ) != -1 ){
            outputFileName = outputFileName.substring( 0, pos );
        }

        outputFileName += ".log";

        try{
            // The 16 KB buffer holds text until a flush, which exit or the end of main provides;
            // if the file cannot be opened, output stays on the console.
            System.setOut( new PrintStream( new BufferedOutputStream( new FileOutputStream( outputFileName ), 16 * 1024 ) ) );
            System.setErr( System.out );
        }catch( IOException e ){
            e.printStackTrace();
        }
    }

    /**
     * main either returns or calls System.exit, so a failed send ends the whole VM, not just this
     * call.
     */
    public void run(String descFileName){
    	main(new String[]{ descFileName });
    }

    
    /* writeErrorLog
     *
     * Writes the error message into a .err file next to the description file.
     *
     * param desc		           Mail description file.
     * param error		           Error message that wrtten in error log.
     */
    private static void writeErrorLog( File desc, String error ){

        String errorFileName = desc.getAbsolutePath();
        int pos = -1;

        if( ( pos = errorFileName.lastIndexOf( "." ) ) != -1 ){
            errorFileName = errorFileName.substring( 0, pos );
        }

        errorFileName += ".err";

        try{
            // Opened without the append flag, so the file holds only the latest message, with no
            // line terminator added.
            Writer out = new BufferedWriter( new FileWriter( errorFileName ), 16 * 1024 );
            out.write( error );
            out.flush();
            out.close();

        }catch( IOException e ){
            e.printStackTrace();
        }
    }
}
