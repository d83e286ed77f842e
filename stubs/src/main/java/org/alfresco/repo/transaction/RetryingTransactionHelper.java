// Stand-in for the host repository's API: the in-memory repository has no transactions to retry,
// so each callback runs once.
package org.alfresco.repo.transaction;

import org.alfresco.error.AlfrescoRuntimeException;

public class RetryingTransactionHelper
{
    /** Work to run in a transaction. */
    public interface RetryingTransactionCallback<R>
    {
        R execute() throws Throwable;
    }

    /** Accepted for the caller's sake: nothing here is written apart from the callback's work. */
    public void setReadOnly(boolean readOnly)
    {
    }

    /**
     * Runs the callback once. A runtime exception passes as it is; any other is wrapped in an
     * AlfrescoRuntimeException.
     */
    public <R> R doInTransaction(RetryingTransactionCallback<R> callback, boolean readOnly)
    {
        try
        {
            return callback.execute();
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (Throwable e)
        {
            throw new AlfrescoRuntimeException("Transaction failed: " + e.getMessage(), e);
        }
    }
}
