/*
 * Both counters are static and shared by every instance and every test in the run. open counts
 * calls to open minus calls to close, so 0 after a failed send means its connection was released.
 * Every send raises sends and then throws.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * The tests' sms:// protocol, which MicroEmulator's Connector finds under this name. No message
 * is ever sent (send fails, so the game stays unpaid); it counts the attempts and the
 * connections left open.
 */
public class Connection implements ClosedConnection, MessageConnection {

    public static int sends;
    public static int open;

    /**
     * Returns this same instance as the connection, so each open must be matched by one close.
     */
    public javax.microedition.io.Connection open(String name) {
        open++;
        return this;
    }

    public Message newMessage(String type) {
        // Works as a lambda because setPayloadText is the only abstract method of TextMessage, so
        // the payload text is just dropped.
        return (TextMessage) text -> { };
    }

    public void send(Message message) throws IOException {
        sends++;
        throw new IOException("not sent");
    }

    public void close() {
        open--;
    }
}
