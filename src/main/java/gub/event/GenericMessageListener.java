package gub.event;

/**
 * Receiver of the controller's messages; the controllers are made with none (null).
 */
public interface GenericMessageListener {
}
