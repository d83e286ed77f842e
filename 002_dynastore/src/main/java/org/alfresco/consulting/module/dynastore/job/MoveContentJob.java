package org.alfresco.consulting.module.dynastore.job;

import java.io.IOException;

import org.alfresco.consulting.module.dynastore.ContentStoreBeanFactory;
import org.alfresco.repo.content.ContentStore;
import org.alfresco.service.ServiceRegistry;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/** A Job to move content from one store to another store */
public class MoveContentJob implements Job, ApplicationContextAware
{
    private ApplicationContext applicationContext;
    private ServiceRegistry serviceRegistry;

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

        // The job data supplies the bean names of both stores under "fromStore" and "toStore", and
        // a flag under "force".
        String fromStoreBeanName = jdm.getString("fromStore");
        String toStoreBeanName = jdm.getString("toStore");
        boolean delete = jdm.getBoolean("force");

        // Both lookups run first, so a missing or wrongly typed store ends the job with a
        // JobExecutionException.
        ContentStore fromStore = findContentStore(fromStoreBeanName);
        ContentStore toStore = findContentStore(toStoreBeanName);

        // Moving the content itself is not implemented
        throw new UnsupportedOperationException();
    }

    private ContentStore findContentStore(String storeBeanName) throws JobExecutionException
    {
        // Look up the store by its dynastore bean name
        ContentStoreBeanFactory storeUtil = new ContentStoreBeanFactory(storeBeanName);
        try
        {
            Object store = storeUtil.findBean(applicationContext);
            if (store == null)
            {
                // False means Quartz does not refire immediately, because a missing configuration
                // would fail again in the same way.
                throw new JobExecutionException("A dynastore configuration could not be found for '"
                    + storeBeanName + "'",
                    false);
            }

            // The bean lookup can return any object, so the cast below is guarded by this check.
            if (!(store instanceof ContentStore))
            {
                throw new JobExecutionException("A dynastore configuration is invalid for '"
                    + storeBeanName + "'; the bean must be of type ContentStore",
                    false);
            }

            return (ContentStore)store;
        }
        catch (IOException ie)
        {
            // IO failures are flagged for immediate refire and treated as transient, unlike the
            // configuration errors above.
            throw new JobExecutionException(ie.getMessage(), ie, true);
        }
    }

}
