package org.alfresco.consulting.module.dynastore.webscript;

import java.util.HashMap;
import java.util.Map;

import org.quartz.JobDetail;
import org.quartz.SchedulerException;
import org.springframework.extensions.webscripts.WebScriptException;
import org.springframework.extensions.webscripts.WebScriptRequest;

/**
 * Returns the number of nodes that have been 'moved' so far by this job. A new job is created
 * every time the move webscript is invoked, so this information expires as soon as the job is removed
 * from Quartz.
 */
public class GetJobStatus extends BaseJobWebScript
{

    @Override
    protected Map<String,Object> execute(WebScriptRequest req) {
        // The job id may come from the URL template or the query string.
        String id = getRequiredParameter(req,"jobId");
        Map<String,Object> response = new HashMap<String,Object>(1);

        try {
            JobDetail job = getJobDetail(id);
            // An unknown job, or one already removed from Quartz, gives a 404.
            if (job == null) {
                throw new WebScriptException(404,"The job was not found");
            }
            // Reads the count that the running job keeps under "nodes" in its data map.
            response.put("nodes",job.getJobDataMap().getLong("nodes"));
            return response;
        } catch (SchedulerException se) {
            // Scheduler failures become a 500 carrying the scheduler's message.
            throw new WebScriptException(500,se.getMessage(),se);
        }

    }

}
