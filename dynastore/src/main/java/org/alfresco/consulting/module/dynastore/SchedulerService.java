/*
 * Supplies a Quartz Scheduler, plus a shared job group name constant.
 */
package org.alfresco.consulting.module.dynastore;

import org.quartz.Scheduler;

public interface SchedulerService {
    public static final String jobGroupId = "dynastore";
    public Scheduler getScheduler();
}
