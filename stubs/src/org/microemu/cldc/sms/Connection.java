// Stand-in for the phone's SMS service: MicroEmulator's Connector opens this class for "sms://".
// It checks the number; a message it sends is printed and kept in the list sent.
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

    public static final Vector sent = new Vector();

    private String number;

    public javax.microedition.io.Connection open(String name) throws IOException {
        number = name.substring(name.indexOf("//") + 2);
        int port = number.indexOf(':');
        if (port >= 0) {
            Integer.parseInt(number.substring(port + 1));
            number = number.substring(0, port);
        }
        for (int i = number.startsWith("+") ? 1 : 0; i < number.length(); i++) {
            if (!Character.isDigit(number.charAt(i))) {
                throw new IllegalArgumentException("bad number: " + number);
            }
        }
        if (number.length() < 3) {
            throw new IllegalArgumentException("bad number: " + number);
        }
        return this;
    }

    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message message) throws IOException {
        String line = number + ": " + ((Text) message).text;
        System.out.println("SMS " + line);
        sent.addElement(line);
    }

    public void close() {
    }

    private static final class Text implements TextMessage {

        private String text;

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
