// Stand-in for the host repository's API: only what this project calls.
package org.alfresco.error;

/** An unchecked error that carries a message id. */
public class AlfrescoRuntimeException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public AlfrescoRuntimeException(String msgId)
    {
        super(msgId);
    }

    public AlfrescoRuntimeException(String msgId, Throwable cause)
    {
        super(msgId, cause);
    }
}
