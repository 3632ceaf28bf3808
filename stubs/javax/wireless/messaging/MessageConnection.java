/*
 * Unlike WMA's MessageConnection, this stub has no receive, setMessageListener or BINARY_MESSAGE.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Stand-in for the WMA (JSR 120) message connection, with the members SmsSender calls. No class
 * implements it: without an sms:// protocol no such connection is ever opened.
 */
public interface MessageConnection extends Connection {

    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
