/*
 * A login result that passes the given throwable on to Result.
 */
package gub.net.server.result;

import gub.net.server.Result;

public class LoginResult extends Result
{
    public LoginResult(Throwable t)
    {
        super(t);
    }
}
