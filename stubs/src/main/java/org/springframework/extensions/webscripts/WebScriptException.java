// Stand-in for the web script runtime's API: only what this project calls.
package org.springframework.extensions.webscripts;

/** Ends a web script with an HTTP status. */
public class WebScriptException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    private final int status;

    public WebScriptException(int status, String message)
    {
        this(status, message, null);
    }

    public WebScriptException(int status, String message, Throwable cause)
    {
        super(message, cause);
        this.status = status;
    }

    public int getStatus()
    {
        return status;
    }
}
