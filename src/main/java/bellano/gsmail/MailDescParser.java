/*
 * Turns a parsed XML mail description into fields that callers read through getters after parse
 * has run. parse walks the direct children of the root element and, by tag name, either overwrites
 * a single field (smtp settings, from, subject, text and its charset) or appends to a list (to,
 * cc, attachments). Addresses become MailAddress objects and attachment paths become File objects
 * while reading, so one bad address ends the parse.
 */
package bellano.gsmail;

import bellano.util.Messages;
import bellano.mail.MailAddress;
import bellano.mail.MailAddressException;

import java.io.File;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads a mail description:
 * <pre>
 * &lt;mail&gt;
 *   &lt;smtp host="127.0.0.1" port="2525" user="alice" password="secret"/&gt;
 *   &lt;from&gt;alice@example.org&lt;/from&gt;
 *   &lt;to&gt;bob@example.org&lt;/to&gt;
 *   &lt;cc&gt;dave@example.org&lt;/cc&gt;
 *   &lt;subject&gt;Report&lt;/subject&gt;
 *   &lt;text charset="ISO-8859-1"&gt;Hello Bob, ...&lt;/text&gt;
 *   &lt;attachment&gt;/path/to/report.pdf&lt;/attachment&gt;
 * &lt;/mail&gt;
 * </pre>
 * Every element is optional here, and to, cc and attachment may repeat; the callers decide
 * what a mail needs. A from, to, cc or attachment with no text counts as not given.
 */
public class MailDescParser {

    /**
     * A description that cannot make a mail.
     */
    public static class DescriptionException extends Exception {

        public DescriptionException( String message ){
            super( message );
        }
    }

    /**
     * Single fields keep the last matching element; the lists keep every matching element in
     * document order.
     */
    private MailAddress from;
    private Vector to = new Vector();
    private Vector cc = new Vector();
    private String subject;
    private String text;
    private String charset;
    private Vector attachments = new Vector();
    private String smtpHost;
    private int smtpPort = 25;
    private String user;
    private String password;


    /* parse
     *
     * Reads the elements of the description below its root element.
     *
     * param document		The parsed description.
     */
    public void parse( Document document ) throws MailAddressException, DescriptionException {

        // Deeper elements are not dispatched on their own, but their text joins their parent's
        // content.
        NodeList nodes = document.getDocumentElement().getChildNodes();

        for( int i = 0; i < nodes.getLength(); i++ ){

            if( nodes.item( i ).getNodeType() != Node.ELEMENT_NODE ){
                continue;
            }

            Element element = ( Element )nodes.item( i );
            String name = element.getTagName();
            String content = element.getTextContent();
            // Trimming only decides whether an element counts as given; subject and text keep
            // their content untrimmed, so an empty subject element yields "" rather than null.
            boolean given = content.trim().length() > 0;

            if( name.equals( "smtp" ) ){
                // A later smtp element resets host, user and password, to null when absent, but
                // keeps the earlier port if it has no port attribute.
                smtpHost = attribute( element, "host" );
                user = attribute( element, "user" );
                password = attribute( element, "password" );

                String port = attribute( element, "port" );
                if( port != null ){
                    try{
                        // Any int that parseInt accepts is stored; text such as "smtp" becomes a
                        // DescriptionException carrying the rejected port.
                        smtpPort = Integer.parseInt( port );
                    }catch( NumberFormatException e ){
                        Messages messages = new Messages( "bellano.gsmail.resource.GSMail" );
                        throw new DescriptionException( messages.format( "GSMAIL-ERR-1", port ) );
                    }
                }
            }else if( name.equals( "from" ) && given ){
                // If MailAddress throws, the parse ends with the fields read so far left set.
                from = new MailAddress( content.trim() );
            }else if( name.equals( "to" ) && given ){
                // Appends, so a second parse on the same object adds to the earlier recipients.
                to.addElement( new MailAddress( content.trim() ) );
            }else if( name.equals( "cc" ) && given ){
                cc.addElement( new MailAddress( content.trim() ) );
            }else if( name.equals( "subject" ) ){
                subject = content;
            }else if( name.equals( "text" ) ){
                text = content;
                charset = attribute( element, "charset" );
            }else if( name.equals( "attachment" ) && given ){
                attachments.addElement( new File( content.trim() ) );
            }
        }
    }


    /* attribute
     *
     * Answers the attribute value as written, or null when it is missing or empty.
     */
    private static String attribute( Element element, String name ){

        // getAttribute answers an empty string for a missing attribute, so missing and empty both
        // give null; a value of spaces alone is kept.
        String value = element.getAttribute( name );

        return ( value.length() == 0 ) ? null : value;
    }

    public MailAddress getFrom(){
        return from;
    }

    public Vector getTo(){
        return to;
    }

    public Vector getCc(){
        return cc;
    }

    public String getSubject(){
        return subject;
    }

    public String getText(){
        return text;
    }

    public String getCharset(){
        return charset;
    }

    public Vector getAttachments(){
        return attachments;
    }

    public String getSmtpHost(){
        return smtpHost;
    }

    public int getSmtpPort(){
        return smtpPort;
    }

    public String getUser(){
        return user;
    }

    public String getPassword(){
        return password;
    }
}
