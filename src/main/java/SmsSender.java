import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Utility class for sending SMS messages and reporting results.
 */
public class SmsSender {

    /**
     * Attempt to send a text message to the specified phone number.
     *
     * @param messageText The text of the message to send.
     * @param phoneNumber The recipient's phone number.
     * @return true if the message was sent, false if sending failed.
     */
    public static boolean sendSms(String messageText, String phoneNumber) {
        // Starts true and only the catch clears it, so an exception while opening, building or
        // sending the message returns false.
        boolean result = true;
        MessageConnection smsConnection = null;
        // TangramCanvas.smsSent is set only after send returns, so a failed attempt leaves it as
        // it was.
        try {
            // Open a message connection to the given phone number
            smsConnection = (MessageConnection) Connector.open("sms://" + phoneNumber);
            // Create a new text message
            TextMessage textMessage = (TextMessage) smsConnection.newMessage(MessageConnection.TEXT_MESSAGE);
            // Set the message text
            textMessage.setPayloadText(messageText);
            // Send the message
            smsConnection.send(textMessage);
            // Mark that an SMS has been sent
            TangramCanvas.smsSent = true;
        } catch (Exception exception) {
            // Sending failed; return false
            result = false;
        } finally {
            // Close the connection, whether or not the message was sent
            if (smsConnection != null) {
                try {
                    smsConnection.close();
                } catch (IOException exception) {
                }
            }
        }
        return result;
    }
}
