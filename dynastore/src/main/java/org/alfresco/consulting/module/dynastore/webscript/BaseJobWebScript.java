/*
 * Adds a Quartz scheduler service to the module web scripts and builds or looks up jobs and
 * triggers, all in the SchedulerService.jobGroupId group. Because jobs are looked up by id in that
 * same group, a job created here can be found again by a later request.
 */
package org.alfresco.consulting.module.dynastore.webscript;

import org.alfresco.consulting.module.dynastore.SchedulerService;
import org.alfresco.util.PropertyCheck;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;

abstract public class BaseJobWebScript extends AbstractModuleWebScript {

    private SchedulerService schedulerService;

    public void setSchedulerService(SchedulerService schedulerService)
    {
        this.schedulerService = schedulerService;
    }

    protected SchedulerService getSchedulerService()
    {
        return schedulerService;
    }

    /**
     * Replaces the empty hook. A subclass that overrides it again must call super to keep this
     * check.
     */
    @Override
    public void _validate()
    {
        PropertyCheck.mandatory(this,"schedulerService",schedulerService);
    }

    /**
     * Quartz returns null when no job with this id exists in the group, so callers must treat null
     * as "not found".
     */
    protected JobDetail getJobDetail(String jobId) throws SchedulerException {
        return schedulerService.getScheduler().getJobDetail(new JobKey(jobId,SchedulerService.jobGroupId));
    }

    /**
     * The durability value is unboxed for storeDurably, so it must not be null. A durable job
     * stays stored after its trigger completes.
     */
    protected JobDetail createJobDetail(final String jobId, final Class<? extends Job> jobClass, final JobDataMap jdm, final Boolean durability) {
        return JobBuilder.newJob(jobClass)
                .withIdentity(jobId,SchedulerService.jobGroupId)
                .usingJobData(jdm)
                .storeDurably(durability)
                .build();
    }

    /**
     * No schedule or start time is set, so Quartz's defaults apply: the trigger fires once,
     * starting now.
     */
    protected Trigger createTrigger(String triggerId) {
        return TriggerBuilder.newTrigger()
                .withIdentity(triggerId,SchedulerService.jobGroupId)
                .build();
    }

}
