/*
 * Plug-in event with no id or attribute; its object travels as the new value and is read back by
 * getObject().
 */
package gub.event;

/**
 * An event of a game plug-in sent to every player of the game.
 */
public class GamePluginEvent extends BaseGUBEvent {
    static final long serialVersionUID = 7790236064622386471L;

    public GamePluginEvent(String type, Object obj) {
        super(null, type, null, null, obj, true);
    }
}
