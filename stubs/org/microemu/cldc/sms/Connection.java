/*
 * Stand-in for the phone's SMS connection (JSR 120, sms:// through javax.microedition.io.Connector),
 * which MicroEmulator lacks; MicroEmulator's Connector opens the sms scheme through this class.
 * Premium SMS is the game's billing, and this machine has none: every send is refused with an
 * IOException (unpaid). Nothing here can make it pay; a test may register its own connection for
 * the sms scheme with MicroEmulator's ImplFactory.registerGCF. Only the members the game calls.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
    /** The number the messages go to, empty for a server connection ("sms://:port"). */
    protected String address;

    /** Opens "sms://number[:port]" or "sms://:port"; a number is digits with an optional '+'. */
    public javax.microedition.io.Connection open(String name) throws IOException {
        if (!name.startsWith("sms://")) {
            throw new IllegalArgumentException("not an sms URL: " + name);
        }
        String host = name.substring(6);
        int colon = host.indexOf(':');
        if (colon >= 0) {
            host = host.substring(0, colon);
        }
        for (int i = 0; i < host.length(); i++) {
            char c = host.charAt(i);
            if (!(c >= '0' && c <= '9' || c == '+' && i == 0 && host.length() > 1)) {
                throw new IllegalArgumentException("invalid address: " + name);
            }
        }
        address = host;
        return this;
    }

    public Message newMessage(String type) {
        if (!"text".equals(type)) {
            throw new IllegalArgumentException("message type not supported: " + type);
        }
        return new Text();
    }

    /** Refuses: no billing on this machine, so the message is not sent. */
    public void send(Message msg) throws IOException {
        throw new IOException("SMS to " + address + " refused: unpaid");
    }

    /** No message ever arrives here. */
    public Message receive() throws IOException {
        throw new IOException("no incoming SMS on this machine");
    }

    public void close() {
    }

    /** A text message: its payload only. */
    static final class Text implements TextMessage {
        private String text;

        public void setPayloadText(String data) {
            text = data;
        }

        public String getPayloadText() {
            return text;
        }
    }
}
