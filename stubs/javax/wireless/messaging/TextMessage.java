/*
 * Stand-in for the phone's Wireless Messaging API (JSR 120), which MicroEmulator lacks.
 * Only the members that the game calls. See README, "Stand-ins".
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String data);

    String getPayloadText();
}
