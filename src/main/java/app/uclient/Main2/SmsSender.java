package app.uclient.Main2;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender {
    private final String address;
    private final String text;
    public String label;
    public String extra;
    private String log;

    public SmsSender(String number, String text, String label, String extra) {
        this.address = number;
        this.text = text;
        this.label = label;
        this.extra = extra;
    }

    public final boolean send() {
        MessageConnection conn = null;
        boolean success = false;
        boolean doRetry = true;
        // shouldRetry flips to true at most once, so the loop runs at most twice.
        boolean shouldRetry = false;
        String addr = "sms://" + address;
        log = "";
        while (doRetry) {
            log += "1. ";
            doRetry = false;
            if (shouldRetry) {
                addr += ":0";
                log += "2. ";
            }
            boolean connected = true;
            try {
                conn = (MessageConnection) Connector.open(addr);
            } catch (Exception e) {
                log += "3:" + e + ". ";
                connected = false;
            }
            // A failed open leaves doRetry false, so the loop ends with no retry.
            if (connected) {
                log += "4. ";
                boolean ok = false;
                try {
                    TextMessage msg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
                    msg.setPayloadText(text);
                    conn.send(msg);
                    ok = true;
                } catch (NumberFormatException e) {
                    log += "5:" + e + ". ";
                    if (!shouldRetry) {
                        shouldRetry = true;
                        doRetry = true;
                    }
                } catch (Exception e) {
                    log += "6:" + e + ". ";
                }
                if (ok) {
                    success = true;
                    log += "7. ";
                }
                // The connection is closed after a failed send as well as after a successful one.
                if (conn != null) {
                    try {
                        conn.close();
                    } catch (Exception e) {
                        log += "8:" + e + ". ";
                    }
                }
            }
        }
        // Returns true if any attempt sent; a trace such as "1. 4. 7. " shows which path ran.
        return success;
    }

    public final String getAddress() {
        return address;
    }

    public final String getText() {
        return text;
    }

    public final String getLog() {
        return log;
    }
}
