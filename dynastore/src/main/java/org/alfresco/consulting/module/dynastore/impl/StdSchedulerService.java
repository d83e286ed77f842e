/*
 * Owns the Quartz scheduler for the module. On bootstrap it obtains the default scheduler, shares
 * the Spring application context through the scheduler context and starts it; on shutdown it stops
 * it. getScheduler returns null until bootstrap has run.
 */
package org.alfresco.consulting.module.dynastore.impl;

import org.alfresco.consulting.module.dynastore.SchedulerService;
import org.alfresco.error.AlfrescoRuntimeException;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.extensions.surf.util.AbstractLifecycleBean;

public class StdSchedulerService extends AbstractLifecycleBean implements SchedulerService
{

    private Scheduler scheduler;


    //
    // Methods from AbstractLifecycleBean
    //

    @Override
    protected void onBootstrap(ApplicationEvent event)
    {
        try
        {
            scheduler = StdSchedulerFactory.getDefaultScheduler();
            // Quartz's default job factory sets each job's properties from the scheduler context,
            // so jobs receive the application context through setApplicationContext.
            scheduler.getContext().put("applicationContext", getApplicationContext());
            scheduler.start();
        }
        catch (SchedulerException se)
        {
            // Quartz failures are rethrown unchecked, because the lifecycle callbacks declare no
            // checked exceptions.
            throw new AlfrescoRuntimeException(se.getMessage(), se);
        }
    }

    @Override
    protected void onShutdown(ApplicationEvent event)
    {
        try
        {
            // Stops the scheduler that onBootstrap started.
            scheduler.shutdown();
        }
        catch (SchedulerException se)
        {
            throw new AlfrescoRuntimeException(se.getMessage(), se);
        }
    }

    //
    // Method from SchedulerService
    //

    @Override
    public Scheduler getScheduler()
    {
        return scheduler;
    }
}
