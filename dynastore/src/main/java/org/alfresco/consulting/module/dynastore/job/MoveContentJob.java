/*
 * Copies the content of every cm:content node in the workspace SpacesStore from one store to
 * another, optionally deleting the source copy. execute resolves both stores from ids in the job
 * data and collects all matching node references in one read-only transaction. It then walks them
 * in chunks of processingChunkSize, each in its own read-write transaction. After each chunk, the
 * running count of copied nodes is written back into the job data and the job detail is stored
 * again in the scheduler. Store lookup failures surface as JobExecutionException.
 */
package org.alfresco.consulting.module.dynastore.job;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.alfresco.consulting.module.dynastore.ContentStoreBeanFactory;
import org.alfresco.model.ContentModel;
import org.alfresco.repo.content.ContentContext;
import org.alfresco.repo.content.ContentStore;
import org.alfresco.repo.transaction.RetryingTransactionHelper;
import org.alfresco.repo.transaction.RetryingTransactionHelper.RetryingTransactionCallback;
import org.alfresco.service.ServiceRegistry;
import org.alfresco.service.cmr.repository.ContentData;
import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.cmr.repository.StoreRef;
import org.alfresco.service.cmr.search.ResultSet;
import org.alfresco.service.cmr.search.SearchService;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.SchedulerException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/** A Job to move content from one store to another store */
public class MoveContentJob implements Job, ApplicationContextAware
{
    /**
     * Used by findContentStore to look up both stores.
     */
    private ApplicationContext applicationContext;
    /**
     * Supplies the transaction, search and node services that execute uses.
     */
    private ServiceRegistry serviceRegistry;

    /**
     * Number of nodes handled per transaction; 100 unless set.
     */
    private int processingChunkSize = 100;

    //
    // Getters and setters for spring configuration properties
    //

    @Override
    public void setApplicationContext(ApplicationContext applicationContext)
    {
        this.applicationContext = applicationContext;
    }

    protected ApplicationContext getApplicationContext()
    {
        return this.applicationContext;
    }

    public void setServiceRegistry(ServiceRegistry serviceRegistry)
    {
        this.serviceRegistry = serviceRegistry;
    }

    protected ServiceRegistry getServiceRegistry()
    {
        return this.serviceRegistry;
    }

    public void setProcessingChunkSize(int processingChunkSize)
    {
        this.processingChunkSize = processingChunkSize;
    }

    protected int getProcessingChunkSize()
    {
        return this.processingChunkSize;
    }

    //
    // Methods from Job
    //

    @Override
    public void execute(JobExecutionContext jectx) throws JobExecutionException
    {
        final JobDataMap jdm = jectx.getJobDetail().getJobDataMap();

        // The job data supplies the TYPE:INSTANCE ids of both stores under "fromStore" and
        // "toStore", and a flag under "force".
        String fromStoreId = jdm.getString("fromStore");
        String toStoreId = jdm.getString("toStore");
        // When true, each copied content URL is deleted from the source store after the copy.
        boolean delete = jdm.getBoolean("force");

        ContentStore fromStore = findContentStore(fromStoreId);
        ContentStore toStore = findContentStore(toStoreId);

        final RetryingTransactionHelper txhelper = getServiceRegistry().getTransactionService().getRetryingTransactionHelper();
        // The query runs read-only, and the node references are copied into a new list so they
        // stay usable after the result set is closed in the finally block.
        final List<NodeRef> nodeRefs = txhelper.doInTransaction(new RetryingTransactionCallback<List<NodeRef>>()
        {
            @Override
            public List<NodeRef> execute()
            {
                ResultSet results = getServiceRegistry().getSearchService().query(StoreRef.STORE_REF_WORKSPACE_SPACESSTORE,
                    SearchService.LANGUAGE_FTS_ALFRESCO, "TYPE:\"cm:content\"");
                try
                {
                    return new ArrayList<NodeRef>(results.getNodeRefs());
                }
                finally
                {
                    results.close();
                }
            }
        }, true);

        // Each chunk runs in a transaction of its own; the count so far is stored with the job
        // after each chunk, where the job status webscript reads it.
        long nodes = 0;
        for (int start = 0; start < nodeRefs.size(); start += processingChunkSize)
        {
            // Example: 250 nodes with a chunk size of 100 give the ranges 0-100, 100-200 and
            // 200-250; the last range is cut at the list size.
            final List<NodeRef> chunk = nodeRefs.subList(start, Math.min(start + processingChunkSize, nodeRefs.size()));
            nodes += txhelper.doInTransaction(new RetryingTransactionCallback<Long>()
            {
                @Override
                public Long execute()
                {
                    // Counted inside the callback so that a retried transaction starts again from
                    // zero.
                    long moved = 0;
                    for (NodeRef nodeRef : chunk)
                    {
                        ContentData content = (ContentData)getServiceRegistry().getNodeService().getProperty(nodeRef, ContentModel.PROP_CONTENT);
                        // Nodes without content, or whose URL the source store does not hold, are
                        // skipped and not counted.
                        if (content != null && fromStore.exists(content.getContentUrl()))
                        {
                            String url = content.getContentUrl();
                            // The copy is written under the source URL, since the node's content
                            // property is left unchanged.
                            toStore.getWriter(new ContentContext(null, url)).putContent(fromStore.getReader(url));
                            if (delete)
                            {
                                fromStore.delete(url);
                            }
                            moved++;
                        }
                    }
                    return moved;
                }
            }, false);

            // Holds the total across all chunks so far, not only this chunk.
            jdm.put("nodes", nodes);
            try
            {
                // Replacing the stored job detail is what saves the updated job data map with the
                // scheduler.
                jectx.getScheduler().addJob(jectx.getJobDetail(), true);
            }
            catch (SchedulerException se)
            {
                throw new JobExecutionException(se);
            }
        }
    }

    private ContentStore findContentStore(String storeId) throws JobExecutionException
    {
        // Look up the store by its dynastore id
        ContentStoreBeanFactory storeUtil = new ContentStoreBeanFactory(storeId);
        try
        {
            Object store = storeUtil.findBean(applicationContext);
            if (store == null)
            {
                // Missing or wrongly typed beans are not refired, since a retry would meet the
                // same configuration.
                throw new JobExecutionException("A dynastore configuration could not be found for '"
                    + storeId + "'",
                    false);
            }

            if (!(store instanceof ContentStore))
            {
                throw new JobExecutionException("A dynastore configuration is invalid for '"
                    + storeId + "'; the bean must be of type ContentStore",
                    false);
            }

            return (ContentStore)store;
        }
        catch (IOException ie)
        {
            // An I/O failure during lookup asks Quartz to refire the job immediately.
            throw new JobExecutionException(ie.getMessage(), ie, true);
        }
    }

}
