/*
 * Plug-in tab event whose constructor stores the text as the attribute and the plug-in's class
 * name as the new value.
 */
package gub.event;

/**
 * A request or error from a plug-in tab: the text (a title or message) and the class name of the
 * plug-in asked for.
 */
public class PluginEvent extends BaseGUBEvent {
    static final long serialVersionUID = -5405924226926316791L;

    public PluginEvent(Object source, String type, String text, String className) {
        super(source, type, text, null, className, true);
    }
}
