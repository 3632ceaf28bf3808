package javax.wireless.messaging;

/**
 * Stand-in for the WMA (JSR 120) message type, which no registry serves. Nothing here sends a
 * message: MicroEmulator has no sms:// protocol, so Connector.open fails before one is built.
 */
public interface Message {
}
