/*
 * An immutable pair handed to AppServerData's error listener. statusCode keeps any code already
 * read, such as 404, alongside the exception.
 */
package server;

/**
 * The outcome of an AppServerData request that failed: the HTTP status code (-1 when no response
 * came) and the exception that ended it.
 */
public class ServerResult
{
    public final int statusCode;
    public final Exception error;

    public ServerResult(int statusCode, Exception error)
    {
        this.statusCode = statusCode;
        this.error = error;
    }
}
