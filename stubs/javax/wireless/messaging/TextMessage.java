/*
 * Unlike WMA's TextMessage, this stub has no getPayloadText.
 */
package javax.wireless.messaging;

/**
 * Stand-in for the WMA (JSR 120) text message, with the one member SmsSender calls.
 */
public interface TextMessage extends Message {

    void setPayloadText(String data);
}
