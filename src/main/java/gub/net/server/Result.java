package gub.net.server;

/**
 * describes the result of what was suppose to occur on the
 * server.  The result could have an error, which is captured
 * in the exception attribute.
 */
public class Result
{
    private Throwable exception;

    /**
     * HttpServer builds its login and logout results with null here, meaning no error.
     */
    public Result(Throwable t)
    {
        setException(t);
    }
    
    public Throwable getException()
    {
        return exception;
    }

    public void setException(Throwable exception)
    {
        this.exception = exception;
    }
}
