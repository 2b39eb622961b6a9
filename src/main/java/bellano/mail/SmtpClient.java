package bellano.mail;

import bellano.util.Messages;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <p>SMTP interface</p>
 * <p><img src="images/mail-uml-13.png" border="0"></p>
 * @link bellano.mail.MailAddress
 * @link bellano.mail.MailMessage
 * @see bellano.mail.MailMessage
 */
public class SmtpClient {

    /**
     * <p>SMTP command for the authentication</p>
     */
    public static final String AUTH_COMMAND = "AUTH";

    /**
     * <p>SMTP command for DataOutputStream transfer</p>
     */
    public static final String DATA_COMMAND = "DATA";

    /**
     * <p>SMTP command for the HELLO acknowledgement with the ESMTP extensions</p>
     */
    public static final String EHLO_COMMAND = "EHLO";

    /**
     * <p>SMTP command for the HELLO acknowledgement</p>
     */
    public static final String HELO_COMMAND = "HELO";

    /**
     * <p>SMTP command for setting the from parameter</p>
     */
    public static final String MAIL_FROM_COMMAND = "MAIL FROM:";

    /**
     * <p>SMTP command for the end of session</p>
     */
    public static final String QUIT_COMMAND = "QUIT";

    /**
     * <p>SMTP command for the sending e-mail to the specified addresses</p>
     */
    public static final String RCPT_TO_COMMAND = "RCPT TO:";

    /**
     * <p>SMTP command for the cancel of sending a message</p>
     */
    public static final String RSET_COMMAND = "RSET";

    /**
     * <p>resource bundle is needed for the error messages and the debug information</p>
     */
    protected Messages resources = new Messages("bellano.mail.resource.mail");

    /**
     * <p>put messages on the std. output to the debug</p>
     */
    protected boolean debug = true;

    /**
     * <p>name or ip-address string of the host</p>
     */
    protected String host;

    /**
     * <p>port number to connect SMTP</p>
     */
    protected int port = 25;

    /**
     * <p>Socket connecting to the remote host</p>
     */
    protected java.net.Socket socket;

    /**
     * <p>socket inputstream</p>
     */
    protected java.io.InputStream input;

    /**
     * <p>responses are read from this</p>
     */
    protected LineInputStream reader;

    /**
     * <p>commands are written to this</p>
     */
    protected java.io.OutputStream output;

    /**
     * <p>data are written to this and quoted with a period</p>
     */
    protected DotStuffingOutputStream writer;

    /**
     * <p>last response sent by the SMTP server</p>
     */
    protected String lastResponse;

    /**
     * <p>ESMTP extensions sent by the SMTP server.</p>
     * <ul>
     * <li>key: the name of the extension (e.g EHLO, AUTH)</li>
     * <li>value: parameters of the extension (0 size String if the extension has no parameters.</li>
     * </ul>
     */
    protected Hashtable extensions = new Hashtable(100);

    /**
     * <p>was the EHLO command accepted?</p>
     */
    protected boolean ehloAccepted;

    /**
     * <p>true while credentials are being sent, so they are not written to the debug output</p>
     */
    private boolean sendingCredentials;

    /**
     * <p>Constructs an SMTP client instance for the specified hostname/address</p>
     * <p>with the default SMTP port (25)</p>
     * @param hostname name or ip-address string of the host
     */
    public SmtpClient(String hostname) {
        this(hostname, 25);
    }

    /**
     * <p>Constructs an SMTP client instance for the specified hostname/address and port</p>
     * @param hostname a hostname or IP address
     * @param port the TCP port to connect to
     */
    public SmtpClient(String hostname, int port) {
        if(hostname == null || hostname.length() == 0) {
            throw new IllegalArgumentException(new StringBuffer("invalid host: ").append(hostname).toString());
        }

        if(port >= 0 && port <= 65535) {
            this.host = hostname;
            this.port = port;
        } else {
            throw new IllegalArgumentException(new StringBuffer("invalid port: ").append(port).toString());
        }

    }

    /**
     * <p>Disconnect from the SMTP host.</p>
     * @throws MessagingException if connection is not valid
     */
    public void disconnect() throws MessagingException {

        if(socket != null) {

            try {
                sendCommand(SmtpClient.QUIT_COMMAND);
            } finally {
                //the socket is closed even when the connection is lost and QUIT fails
                try {
                    closeSocket();
                } catch(IOException e) {
                    if(debug) {
                        e.printStackTrace();
                    }
                    throw new MessagingException(resources.getString("ID-ME-001"), e);
                }
            }
        }
    }

    /**
     * <p>This method sends EHLO and possibly a HELO command to the SMTP host.</p>
     * <p>If there is a username and password it will try to authenticate the user</p>
     * <p>on the host by invoking authenticate().</p>
     * @param username the login of the user
     * @param password the password of the user
     * @throws MessagingException if login fails
     */
    public boolean login(String username, String password) throws MessagingException {

        //connect to the host
        connect();
        //initialize to false
        ehloAccepted = false;
        //ehlo
        ehlo();

        if(username != null && username.length() > 0 && password != null) {
            //do authentication if the user name and password are non-null and has been set
            authenticate(username, password);
        }

        if(!ehloAccepted) {
            //EHLO was not accepted so we initialize the
            //SMTP session with a simple HELO command
            helo();
        }

        return true;
    }

    /**
     * <p>makes connection to the SMTP socket of the remote host</p>
     * @throws MessagingException if connection is not valid
     */
    protected void connect() throws MessagingException {
        try {

            if(host == null) {
                throw new MessagingException();
            }

            //connect to socket
            socket = new java.net.Socket(host, port);

            input = new java.io.BufferedInputStream(socket.getInputStream(), 1024);
            output = new java.io.BufferedOutputStream(socket.getOutputStream(), 1024);

            reader = new LineInputStream(input);
            writer = new DotStuffingOutputStream(output);

            int respCode = this.readResponse();
            if(respCode != 220) {

                socket.close();
                socket = null;
                input = null;
                output = null;
                reader = null;
                writer = null;

                if(debug) {
                    System.out.println(new StringBuffer("connect : failed to connect to host: ").append(host).append(" ,port: ").append(port).toString());
                }

                throw new MessagingException(resources.format("ID-ME-003", new Object[]{
                        host
                    }));
            }

            if(debug) {
                System.out.println(new StringBuffer("connect : connection established to host: ").append(host).append(" ,port: ").append(port).toString());
            }

        } catch(java.net.UnknownHostException e) {
            if(debug) {
                System.out.println(new StringBuffer("connect : failed to connect to host: ").append(host).append(" ,port: ").append(port).toString());
                e.printStackTrace();
            }
            throw new MessagingException(resources.format("ID-ME-004", new Object[]{
                    host
                }), e);

        } catch(java.io.IOException e) {
            if(debug) {
                System.out.println(new StringBuffer("connect : failed to connect to host: ").append(host).append(" ,port: ").append(port).toString());
                e.printStackTrace();
            }
            throw new MessagingException(resources.format("ID-ME-003", new Object[]{
                    host
                }), e);
        }
    }

    /**
     * <p>Closes the socket and clears the streams</p>
     */
    protected void closeSocket() throws java.io.IOException {
        try {
            socket.close();
        } finally {
            socket = null;
            input = null;
            output = null;
            reader = null;
            writer = null;
        }
    }

    /**
     * <p>Do the authentication.</p>
     * @param username the user to authenticate on the SMTP host
     * @param password the password of the user
     * @throws MessagingException if authentication fails
     */
    protected void authenticate(String username, String password) throws MessagingException {

        if(debug) {
            System.out.println("doAuth : checking whether 'AUTH' extension is supported...");
        }

        if(hasExtension(AUTH_COMMAND)) {

            if(supportsAuthMechanism("LOGIN")) {

                if(debug) {
                    System.out.println("doAuth : attempting to authenticate with 'LOGIN' mechanism...");
                }

                try {
                    //auth command for LOGIN
                    sendAndCheck(new StringBuffer(AUTH_COMMAND).append(" LOGIN").toString(), 334);

                    sendingCredentials = true;
                    try {
                        String userEncoded = Base64Codec.encode(AsciiUtility.getBytes(username));
                        //send username
                        sendAndCheck(userEncoded, 334);

                        String passEncoded = Base64Codec.encode(AsciiUtility.getBytes(password));
                        //send password
                        sendAndCheck(passEncoded, 235);
                    } finally {
                        sendingCredentials = false;
                    }

                    if(debug) {
                        System.out.println("doAuth : authentication succeeded!");
                    }
                } catch(MessagingException me) {

                    if(debug) {
                        me.printStackTrace();
                    }

                    try {

                        if(debug) {
                            System.out.println("doAuth : authentication failed!");
                        }

                        //because of the failure close socket
                        closeSocket();

                    } catch(java.io.IOException ioe) {
                        if(debug) {
                            ioe.printStackTrace();
                        }
                        throw new NestedMessagingException(ioe);
                    }

                    throw new ProtocolException(me.getMessage());

                }

            } else if(supportsAuthMechanism("PLAIN")) {

                if(debug) {
                    System.out.println("doAuth : attempting to authenticate with 'PLAIN' mechanism...");
                }

                try {
                    sendAndCheck(new StringBuffer(AUTH_COMMAND).append(" PLAIN").toString(), 334);

                    StringBuffer buf = new StringBuffer();
                    buf.append('\u0000').append(username).append('\u0000').append(password);

                    String authInfo = Base64Codec.encode(AsciiUtility.getBytes(buf.toString()));

                    //username string has form:
                    //{ authorization identity } null { authentication identity } null { password }
                    sendingCredentials = true;
                    try {
                        sendAndCheck(authInfo, 235);
                    } finally {
                        sendingCredentials = false;
                    }

                    if(debug) {
                        System.out.println("doAuth : authentication succeeded!");
                    }

                } catch(MessagingException me) {

                    if(debug) {
                        me.printStackTrace();
                    }

                    try {

                        if(debug) {
                            System.out.println("doAuth : authentication failed!");
                        }

                        closeSocket();

                    } catch(java.io.IOException ioe) {
                        if(debug) {
                            ioe.printStackTrace();
                        }
                        throw new NestedMessagingException(ioe);
                    }

                    throw new ProtocolException(me.getMessage());
                }
            } else if(debug) {
                System.out.println("doAuth : none of 'LOGIN' and 'PLAIN' authentication mechanism are supported by this host!");
            }
        } else if(debug) {
            System.out.println("doAuth : 'AUTH' extension is not supported by this SMTP host!");
        }
    }

    /**
     * <p>Sends EHLO and records the ESMTP extensions advertised by the server</p>
     */
    protected void ehlo() throws MessagingException {

        String localhost = getLocalHostName();

        if(localhost == null) {
            sendCommand(EHLO_COMMAND);
        } else {
            sendCommand(new StringBuffer(EHLO_COMMAND).append(" ").append(localhost).toString());
        }

        int respCode = readResponse();
        if(respCode == 250) {

            //init to true because here we know that EHLO was accepted
            ehloAccepted = true;

            //get the server response by the EHLO command
            BufferedReader r = new BufferedReader(new StringReader(lastResponse));

            String line = null;
            String name = null;
            String param = null;
            int i;

            try {
                while((line = r.readLine()) != null) {

                    if(line.length() >= 4) {
                        //response line format-> 3ResponseCode 1( ) ExtensionKeyword[ Parameters]
                        line = line.substring(4);
                        //find the first space character
                        i = line.indexOf(' ');
                        if(i != -1) {
                            //If we find a space
                            //the part between the response code and the first space defines the
                            //name of the extension
                            name = line.substring(0, i);
                            //the rest after the space is the parameter
                            //empty string is allowed for the parameter
                            param = line.substring(i + 1);
                        } else {

                            //if there is no space after the response code
                            //the whole string between the response code and string end
                            //defines the extension name
                            name = line;
                            param = "";
                        }

                        //the hashtable serves for advertising the available extensions only
                        //no more information is stored other than the name and parameters (if any)
                        //of the extension
                        extensions.put(name.toUpperCase(), param);
                    }
                }
            } catch(java.io.IOException ioe) {
                if(debug) {
                    ioe.printStackTrace();
                }
            }
        }
    }

    /**
     * <p>Send the HELO greeting to the SMTP server</p>
     */
    protected void helo() throws MessagingException {
        String localhost = getLocalHostName();

        if(localhost == null) {
            sendAndCheck(HELO_COMMAND, 250);
        } else {
            sendAndCheck(new StringBuffer(HELO_COMMAND).append(" ").append(localhost).toString(), 250);

        }
    }

    /**
     * <p>Set the sender of the message</p>
     * @param sender sets the MAIL FROM: parameter
     */
    protected void sendMailFrom(MailAddress sender) throws MessagingException {

        sendAndCheck(new StringBuffer(MAIL_FROM_COMMAND).append(" ").append(formatAddress(sender)).toString(), 250);
    }

    /**
     * <p>Add the message recipients to the list.</p>
     * @param addresses recipient list by the recipient addresses
     * @throws IllegalArgumentException if addresses == null
     * @throws MessagingException if any error occurs; 0 e-mail addresses can be sent among the array of the e-mail addresses
     */
    protected void sendRcptTo(MailAddress[] addresses) throws MessagingException {

        if(addresses == null) {
            throw new IllegalArgumentException("addresses == null");
        }

        int respCode;
        Vector sentAddrs = new Vector();
        Vector unsentAddrs = new Vector();
        Vector invalidAddrs = new Vector();

        for(int i = 0; i < addresses.length; i++) {

            sendCommand(new StringBuffer(RCPT_TO_COMMAND).append(formatAddress(addresses[i])).toString());

            respCode = readResponse();

            switch(respCode) {

                case 250: //ok
                case 251: // forward

                    //valid addresses
                    sentAddrs.addElement(addresses[i]);
                    break;

                case 450: //not taken mailbox not availabe
                case 451: //error in processing
                case 452: //insufficient storage
                case 552: //message size exceeds fixed maximum

                    //these are invalid mailbox
                    invalidAddrs.addElement(addresses[i]);
                    break;

                case 501: //syntax error
                case 503: //bad sequence of commands
                case 550: //mailbox unavailable
                case 551: //user not local
                case 553: //mailbox not allowed

                    //these addresses are valid but not sent
                    unsentAddrs.addElement(addresses[i]);
                    break;

                default:

                    //unexpected response code, kept before RSET replaces lastResponse
                    String unexpected = lastResponse;
                    sendAndCheck(RSET_COMMAND, 250);

                    if(debug) {
                        System.out.println(new StringBuffer("doRcptTo : unexpected reply code : ").append(respCode).toString());
                    }

                    throw new NestedMessagingException(unexpected);
            }
        }

        if(debug) {
            if(sentAddrs.size() > 0) {

                System.out.println("doRcptTo : valid sent addresses :");

                for(int i = 0; i < sentAddrs.size(); i++) {
                    System.out.println(sentAddrs.elementAt(i).toString());
                }
            }

            if(unsentAddrs.size() > 0) {

                System.out.println("doRcptTo : valid unsent addresses :");

                for(int i = 0; i < unsentAddrs.size(); i++) {
                    System.out.println((unsentAddrs.elementAt(i)).toString());
                }
            }

            if(invalidAddrs.size() > 0) {

                System.out.println("doRcptTo : invalid addresses :");

                for(int i = 0; i < invalidAddrs.size(); i++) {
                    System.out.println((invalidAddrs.elementAt(i)).toString());
                }
            }

        }

        //if there is no valid addresses we cannot send the mail message so the reasonable way to behave
        //if we issue a RSET command to the SMTP host and throw an exception
        if(sentAddrs.isEmpty()) {

            try {
                sendAndCheck(RSET_COMMAND, 250);
            } catch(MessagingException me) {

                try {
                    //if there is a problem with RSET then disconnect from the host
                    disconnect();

                } catch(MessagingException ex) {
                    if(debug) {
                        ex.printStackTrace();
                    }
                }
            }

            if(debug) {
                System.out.println("doRcptTo : there is no valid e-mail address among the specified addresses.");
            }

            throw new NestedMessagingException(resources.getString("ID-EM-005"));
        }

    }

    /**
     * <p>Answer the name of the SMTP host</p>
     */
    public String getHost() {
        return host;
    }

    /**
     * <p>Retrieves the name of the host of this machine.</p>
     * @return this host's name
     */
    protected String getLocalHostName() {
        try {
            return java.net.InetAddress.getLocalHost().getHostName();
        } catch(java.net.UnknownHostException e) {
            return null;
        }
    }

    /**
     * <p>Answer the port number</p>
     */
    public int getPort() {
        return port;
    }

    /**
     * <p>Answer the resource bundle</p>
     */
    public Messages getResources() {
        return resources;
    }

    /**
     * <p>Answer the debug flag</p>
     */
    public boolean isDebug() {
        return debug;
    }

    /**
     * <p>line format: <responsecode><separator><text><CRLF></p>
     * <p>separator is space for the last line of a multi line response</p>
     * <p>a line of the code alone, with no separator, is a last line too</p>
     * @param line ASCII line of the response
     */
    protected boolean isLastLine(String line) {

        if(line != null && line.length() >= 3) {
            return !(line.length() > 3 && line.charAt(3) == '-');
        }
        return false;
    }

    /**
     * <p>Converts a MailAddress object into an <code>addr-spec</code> SMTP protocol string</p>
     * <p>The <code>addr-spec</code> is a mail address without name</p>
     * @param address the MailAddress object
     * @return a <code>String</code> representing the <code>addr-spec</code>
     */
    protected String formatAddress(MailAddress address) {

        return address.getAddress();
    }

    /**
     * <p>Gets the response code from an SMTP response. The multi line responses are also handled</p>
     * <p>Responses have the format:</p>
     * <ul>
     * <li><code>Return Code[|-]Text{CRLF}</code></li>
     * <li><code>Return Code: 3 digit decimal number [0..9]</code></li>
     * <li><code>Text: implementation dependent</code></li>
     * </ul>
     * @return the first three digits of the response as an int or -1 if it can not be determined
     */
    protected int readResponse() {
        String respLine = null;
        StringBuffer buf = new StringBuffer();

        try {
            do {
                respLine = reader.readLine();

                if(respLine != null) {
                    buf.append(respLine).append("\n");
                }

            } while(respLine != null && !isLastLine(respLine));

            if(respLine == null) {
                return -1;
            }

        } catch(java.io.IOException ioe) {
            if(debug) {
                System.out.println(new StringBuffer("readResponse - failed - received : ").append(buf.toString()).toString());
                ioe.printStackTrace();
            }

            return -1;
        }

        String resp = buf.toString();

        //save last response
        lastResponse = resp;

        if(debug) {
            System.out.println(new StringBuffer("readResponse - received : ").append(resp).toString());
        }

        if(resp == null || resp.length() < 4) {
            return -1;
        }

        try {
            //the response code consists of three digits
            return Integer.parseInt(resp.substring(0, 3));

        } catch(NumberFormatException e) {

            if(debug) {
                e.printStackTrace();
            }

            try {
                //should be problem with response code
                disconnect();

            } catch(MessagingException me) {
                if(debug) {
                    me.printStackTrace();
                }
            }

            return -1;
        }
    }

    /**
     * <p>Send a mail message</p>
     * @param message the mail message to be sent
     * @throws MessagingException if mail was not sent
     */
    public void sendMessage(MailMessage message) throws MessagingException {

        if(message == null) {
            throw new IllegalArgumentException("message == null");
        }

        if(socket == null) {

            if(debug) {
                System.out.println("Connection to the SMTP hasn't established yet!");
                System.out.println("Invoke the connect method before send!");
            }

            throw new MessagingException(resources.getString("ID-ME-002"));
        }

        //Check the sender
        MailAddress sender = message.getFrom();

        //set sender
        sendMailFrom(sender);

        //MailAddress recepients
        MailAddress[] recepients = message.getAllRecipients();

        //recepients that able to accept the mail message
        sendRcptTo(recepients);

        //all set, start sending data... the message stream is already prepared
        sendAndCheck(DATA_COMMAND, 354);

        //Write the message to the server.
        message.writeTo(writer);

        //end of the data NOT (CR)LF(.){1}(CR)LF
        sendAndCheck("\r\n.", 250);
    }

    /**
     * <p>Send a command to the mail server</p>
     * @param cmd the command to send
     */
    protected void sendCommand(String cmd) throws MessagingException {

        if(debug) {
            System.out.println(new StringBuffer("sendCommand - sent : ").append(sendingCredentials ? "********" : cmd).toString());
        }

        try {
            //write the command to the socket
            output.write(AsciiUtility.getBytes(cmd));
            output.write('\r');
            output.write('\n');
            output.flush();

        } catch(java.io.IOException ioE) {
            if(debug) {
                System.out.println(new StringBuffer("sendCommand : failed to send command : ").append(sendingCredentials ? "********" : cmd).toString());
                ioE.printStackTrace();
            }
            throw new MessagingException(resources.getString("ID-ME-001"), ioE);
        }
    }

    /**
     * <p>Checks the response for the last send</p>
     * @param respCode the expected response code for the command
     * @param cmd the command to send
     * @throws MessagingException if the response code differs from <CODE>respCode</CODE>
     */
    protected void sendAndCheck(String cmd, int respCode) throws MessagingException {

        sendCommand(cmd);

        int rCode = readResponse();

        if(rCode != respCode) {
            throw new NestedMessagingException(lastResponse);
        }
    }

    /**
     * <p>Set debug flag</p>
     * @param debug if true then diagnostic messages are sent to stdout
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * <p>Set resource bundle</p>
     * @param resources the resource bundle
     */
    public void setResources(Messages resources) {
        if(resources != null) {
            this.resources = resources;
        }
    }

    /**
     * <p>Does this service support this authorization mechanism?</p>
     * @param mech the AUTH mechanism to check
     * @return true if the authentication mechanism is supported
     */
    private boolean supportsAuthMechanism(String mech) {

        String auth = (String)extensions.get("AUTH");
        if(auth == null) {
            return false;
        }

        StringTokenizer st = new StringTokenizer(auth);

        while(st.hasMoreTokens()) {
            if(mech.equalsIgnoreCase(st.nextToken())) {
                return true;
            }
        }
        return false;
    }

    /**
     * <p>Find out whether the server advertised the specified extension.</p>
     * @param ext extension name in either upper or lower case
     * @return true if extension is supported
     */
    private boolean hasExtension(String ext) {
        return extensions.get(ext.toUpperCase()) != null;
    }
}
