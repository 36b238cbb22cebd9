/*
 * Stand-in for the phone's Wireless Messaging API (JSR 120), which MicroEmulator lacks.
 * Only the members that the game calls. See README, "Stand-ins".
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    Message newMessage(String type);

    void send(Message msg) throws IOException;

    Message receive() throws IOException;
}
