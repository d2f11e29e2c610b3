/*
 * Log-entry event typed LOG_ADD, LOG_REMOVE or LOG_UPDATE; the five-argument form is always local.
 */
package gub.event;

/**
 * An entry of the game's event log was added, changed or removed.
 */
public class LogEntryEvent extends BaseGUBEvent {
    static final long serialVersionUID = 6850226186004474532L;
    public static final String LOG_ADD = "LOG_ADD";
    public static final String LOG_REMOVE = "LOG_REMOVE";
    public static final String LOG_UPDATE = "LOG_UPDATE";

    public LogEntryEvent(Object id, String type) {
        super(id, type);
    }

    public LogEntryEvent(Object id, String type, String attribute, Object oldValue, Object newValue) {
        super(id, type, attribute, oldValue, newValue, true);
    }

    public String getId() {
        // Returns the id as text, or null when there is none.
        return id == null ? null : id.toString();
    }
}
