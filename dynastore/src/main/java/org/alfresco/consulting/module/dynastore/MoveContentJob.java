package org.alfresco.consulting.module.dynastore;

import java.io.IOException;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * <p>A job to move content from one standard (non dynastore) content store to any other content
 * store.</p> 
 * 
 * <p>The job data keys are provided:</p>
 * <ul>
 *   <li>fromStore - The FQ name of a content stored, resolvable by the applicationContext</li>
 *   <li>toStore - The FQ name of a content stored, resolvable by the applicationContext</li>
 * </ul>
 * <p>Those are used to determine the from and to of the movement or content.  Upon validation the 
 * job fails if the stores cannot be found.
 * 
 */
public class MoveContentJob implements Job, ApplicationContextAware
{
    private ApplicationContext applicationContext;
    /**
     * Used when no value is configured through the setter.
     */
    private int processingChunkSize = 100; 

    @Override
    public void setApplicationContext(ApplicationContext applicationContext)
    {
        this.applicationContext = applicationContext;
    }
    
    /**
     * Exposed bean attribute to allow configuration of the chunk size.  The default is 100.
     * @param processingChunkSize
     */
    public void setProcessingChunkSize(int processingChunkSize)
    {
        this.processingChunkSize = processingChunkSize;
    }
    
    protected int getProcessingChunkSize()
    {
        return this.processingChunkSize;
    }
    
    @Override
    public void execute(JobExecutionContext jectx) throws JobExecutionException
    {
        JobDataMap jdm = jectx.getJobDetail().getJobDataMap();
        String fromStore = jdm.getString("fromStore");
        String toStore = jdm.getString("toStore");
        
        // Both stores must resolve before any content is touched; the first one missing ends the
        // run.
        validate(fromStore, toStore);
        
        // Throwing exception to point out this was not complete.
        throw new UnsupportedOperationException();
    }
    
    private void validate(String fromStore, String toStore) throws JobExecutionException
    {
        // Each store name gets its own factory, so the two names are looked up independently in
        // the same application context.
        ContentStoreBeanFactory fromStoreUtil = new ContentStoreBeanFactory(fromStore);
        ContentStoreBeanFactory toStoreUtil = new ContentStoreBeanFactory(toStore);
        
        try
        {
            Object fromStoreObj = fromStoreUtil.findBean(applicationContext);
            if (fromStoreObj == null)
            {
                // A missing store is a configuration problem that re-running will not fix, so
                // Quartz is told not to refire the job.
                throw new JobExecutionException("A dynastore configuration could is not found for '"+fromStore+"'", false);
            }
            
            Object toStoreObj = toStoreUtil.findBean(applicationContext);
            if (toStoreObj == null)
            {
                throw new JobExecutionException("A dynastore configuration could is not found for '"+toStore+"'", false);
            }
        }
        catch (IOException ie)
        {
            // An I/O failure during lookup may be transient, so this exception asks Quartz to
            // refire the job immediately.
            throw new JobExecutionException(ie.getMessage(), ie, true);
        }
    }
}
