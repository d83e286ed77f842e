// Stand-in for the host repository's API: only what this project calls.
package org.alfresco.service.transaction;

import org.alfresco.repo.transaction.RetryingTransactionHelper;

public interface TransactionService
{
    RetryingTransactionHelper getRetryingTransactionHelper();
}
