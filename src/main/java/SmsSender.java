import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.PushRegistry;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

// ─── SMS Messaging ───────────────────────────────────────────────────────────

/**
 * SmsSender - does its connection work in its own thread.
 *
 * Usage:
 *   SmsSender s = SmsSender.send(address, 0, text);
 *   // poll s.getStatus():
 *   //    1 = still sending
 *   //    0 = sent
 *   //   -1 = not permitted (SecurityException)
 *   //   -2 = connection or I/O error
 *   //   -3 = invalid address
 */
public final class SmsSender implements Runnable {

    // ── Singleton ─────────────────────────────────────────────────────────────

    private static SmsSender instance;

    // ── Private state ─────────────────────────────────────────────────────────

    /** Never read. */
    private static boolean started = false;

    /** Busy flag; cleared when mode 0 finishes. */
    private boolean busy = false;

    // ── Instance fields ───────────────────────────────────────────────────────

    /** Open connections (null when closed): mode 0 server connection, mode 2 receive connection. */
    private static Connection sendConnection, receiveConnection;

    /** Destination port (0 = none), or the local port in mode 0. */
    private int port;
    /** Recipient phone number. */
    private String address;
    /** Message text to send, or the text received in mode 2. */
    private String message;

    /** Current operation status. */
    private volatile int status;
    /** Operation mode: 0 = open server port, 1 = send, 2 = read a pushed message. */
    private int mode;
    /** Time the receive wait began. */
    private long lastActivityTime;

    private SmsSender() {
    }

    /** Returns status, closing a receive connection that has waited more than 10 s. */
    public final int getStatus() {
        // The timeout applies only while a mode 2 receive is waiting; status 1 means run() is
        // blocked in receive().
        if( mode == 2 && status == 1 ) {
            // 10000 ms, that is 10 s, counted from the time run() stored just before calling
            // receive().
            if( System.currentTimeMillis() - lastActivityTime > 10000L ) {
                try {
                    // Closing the connection from the polling thread ends the blocked receive()
                    // with an I/O exception, so run() falls through to its own status 4.
                    receiveConnection.close();
                } catch( IOException e ) {}
                receiveConnection = null;
                // Status 4 means the receive ended without a message; run() sets the same value
                // when receive fails.
                status = 4;
            }
        }
        return status;
    }

    /** Returns true if this device supports SMS messaging. */
    public static boolean isSupported() {
        try {
            // Probing by name lets devices without the messaging API report false instead of
            // failing when the class is first used.
            Class.forName("javax.wireless.messaging.MessageConnection");
            return true;
        } catch( ClassNotFoundException e ) {
            return false;
        }
    }

    /**
     * Opens an SMS connection and sends a text message.
     * Returns null if a send is already running or SMS is unsupported.
     *
     * @param recipientAddress destination phone number
     * @param destPort         not used; the message goes to the default port
     * @param text             message body to send
     */
    public static SmsSender send( String recipientAddress, int destPort, String text ) {
        // Only one send runs at a time; run() clears the instance once mode 1 finishes, and a
        // second call meanwhile gets null instead of being queued.
        if( instance != null ) {
            return null;
        }
        if( !isSupported() ) {
            return null;
        }

        instance = new SmsSender();
        // Status is set before the thread starts, so a poll straight after send() already reads 1.
        instance.status = 1;
        instance.mode = 1;
        instance.address = recipientAddress;
        // The destPort argument is ignored; with port 0, run() builds a URL with no port part.
        instance.port = 0;
        instance.message = text;
        // The thread starts only after every field is set, so run() sees a complete request.
        Thread thread;
        (thread = new Thread( instance )).start();
        return instance;
    }

    /** Thread entry — runs whichever mode was requested. */
    public final void run() {
        switch( mode ) {
            case 0:
                /* open a server connection on the port, then close it again */
                String connUrl = "sms://:";
                try {
                    sendConnection = (MessageConnection) Connector.open(connUrl + Integer.toString( port ));
                    status = 2;
                } catch( SecurityException e ) {
                    // Every exit from mode 0 clears busy, including this early return.
                    status = -1;
                    busy = false;
                    return;
                } catch( InterruptedIOException e ) {
                } catch( Exception e ) {
                }
                // If the open failed, sendConnection is still null; the resulting exception is
                // swallowed and the steps below still run.
                try {
                    sendConnection.close();
                } catch( Exception ex ) {
                }
                sendConnection = null;
                busy = false;
                // This overwrites the 2 set after a successful open, so a finished mode 0 always
                // reads 4.
                status = 4;
                break;
            case 1:
                /* send mode — format destination URL and dispatch */
                MessageConnection conn = null;
                try {
                    String url;
                    if( port > 0 ) {
                        url = "sms://" + address + ":" + port;
                    } else {
                        url = "sms://" + address;
                    }

                    conn = (MessageConnection) Connector.open( url );
                    TextMessage msg = (TextMessage) conn.newMessage("text");
                    msg.setPayloadText( message );
                    conn.send( msg );
                    // Status is set before close(); an IOException from close() is caught below
                    // and turns it into -2.
                    status = 0;
                    conn.close();
                } catch( IllegalArgumentException e ) {
                    // -3 covers a URL that Connector rejects, such as a malformed address.
                    status = -3;
                } catch( ConnectionNotFoundException e ) {
                    // ConnectionNotFoundException and InterruptedIOException are IOException
                    // subclasses, so they must be caught before it; all three map to -2.
                    status = -2;
                } catch( InterruptedIOException e ) {
                    status = -2;
                } catch( SecurityException e ) {
                    status = -1;
                } catch( ClassCastException e ) {
                } catch( IOException e ) {
                    status = -2;
                } catch( Exception e ) {
                } finally {
                    // A failed send leaves the connection open; a second close has no effect.
                    try { if( conn != null ) conn.close(); } catch( IOException e ) {}
                }
                /* release the singleton for the next send */
                instance = null;
                break;
            case 2:
                /* read one text message from a push-registered sms connection */
                try {
                    // The push lookup runs only where PushRegistry exists; without it the status
                    // is left unchanged.
                    Class.forName("javax.microedition.io.PushRegistry");
                    String[] registry;
                    // Passing false lists every registered push connection, not only those with
                    // input waiting.
                    if( (registry = PushRegistry.listConnections(false)) != null ) {
                        for( int i = 0; i < registry.length; ++i ) {
                            // Only the first registered entry whose string contains "sms" is used.
                            if( registry[i].indexOf("sms") != -1 ) {
                                try {
                                    MessageConnection connection;
                                    receiveConnection = connection = (MessageConnection) Connector.open(registry[i]);
                                    // Status and timestamp are set before the blocking receive()
                                    // so getStatus() can time it out.
                                    status = 1;
                                    lastActivityTime = System.currentTimeMillis();
                                    message = ((TextMessage) connection.receive()).getPayloadText();
                                    // Status 3 means a message was received; its text is now in
                                    // the message field.
                                    status = 3;
                                    connection.close();
                                    // A successful receive returns here and skips the 3 s pause at
                                    // the end.
                                    return;
                                } catch( IOException e ) {
                                    status = 4;
                                    // The break leaves the loop, so no other sms entry is tried
                                    // after a failure.
                                    break;
                                }
                            }
                        }
                    }
                } catch( ClassNotFoundException e ) {
                } catch( Exception e ) {
                }
                break;
            default:
                break;
        }

        try {
            // Every other path through run() keeps the thread alive a further 3 s before it ends.
            Thread.sleep(3000L);
        } catch( InterruptedException e ) {
        }
    }
}
