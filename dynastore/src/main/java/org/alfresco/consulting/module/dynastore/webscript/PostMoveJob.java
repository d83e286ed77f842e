/*
 * Schedules a one-off MoveContentJob that moves content from one store to another, and returns the
 * new job id, the trigger id and the first fire time. The job data carries the two store
 * parameters, the optional force flag, the service registry and a node counter that the job
 * updates.
 */
package org.alfresco.consulting.module.dynastore.webscript;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.alfresco.consulting.module.dynastore.job.MoveContentJob;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.springframework.extensions.webscripts.WebScriptException;
import org.springframework.extensions.webscripts.WebScriptRequest;

public class PostMoveJob extends BaseJobWebScript
{

    @Override
    protected Map<String,Object> execute(WebScriptRequest req) {

        // A single UUID names both the job and the trigger, so the two ids pair up, for example
        // "move-<uuid>" and "simple-<uuid>".
        final String id = UUID.randomUUID().toString();
        final String jobId = "move-"+id, triggerId = "simple-"+id;
        final JobDataMap jdm = new JobDataMap();
        // A missing store parameter throws IllegalArgumentException here, before anything is
        // scheduled.
        jdm.put("fromStore",getRequiredParameter(req,"fromStore"));
        jdm.put("toStore",getRequiredParameter(req,"toStore"));
        // Stored as null when the request has no force value.
        jdm.put("force",getOptionalParameter(req,"force"));
        jdm.put("serviceRegistry",getServiceRegistry());
        // The job counts the nodes it has moved here, for GetJobStatus.
        jdm.put("nodes",0L);

        // The job is stored as durable so its data map can still be read after the trigger has
        // fired.
        JobDetail jobDetail = createJobDetail(jobId,MoveContentJob.class,jdm,true);
        Trigger   trigger   = createTrigger(triggerId);

        Date startDate = null;
        try {
            // scheduleJob returns the first fire time. Any scheduler failure is reported as HTTP
            // 500.
            startDate = getSchedulerService().getScheduler().scheduleJob(jobDetail,trigger);
        } catch (SchedulerException se) {
            throw new WebScriptException( 500,se.getMessage(),se);
        }

        Map<String,Object> response = new HashMap<String,Object>(2);
        response.put("jobId",jobId);
        response.put("triggerId",triggerId);
        response.put("jobStartDate",startDate);
        return response;
    }

}
