/*
 * A logout result that passes the given throwable on to Result.
 */
package gub.net.server.result;

import gub.net.server.Result;

public class LogoutResult extends Result
{
    public LogoutResult(Throwable t)
    {
        super(t);
    }
}
