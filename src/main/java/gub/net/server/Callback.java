package gub.net.server;

/**
 * This class encapsulates the method invocation of a callback.
 */
public interface Callback
{
    /**
     * Server.notifyCallback hands the same Result instance to every callback in its list.
     */
    void call(Result r);
}
