/*
 * Starts a Host with no imported files and checks that startup starts the scheduler and registers
 * memory:a with children memory:c and memory:d. Then it checks that close shuts the scheduler down
 * and unregisters every store id. The service and scheduler taken before close show the state
 * after it.
 */
package org.alfresco.consulting.module.dynastore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.quartz.Scheduler;

import stubs.repository.Host;

public class HostLifecycleTest
{
    @Test
    public void startupRegistersAndStartsWhatShutdownRemovesAndStops() throws Exception
    {
        Host host = new Host(0);
        ContentStoreService service = host.getContext().getBean(ContentStoreService.class);
        Scheduler scheduler = host.getContext().getBean(SchedulerService.class).getScheduler();
        assertTrue(scheduler.isStarted());
        assertEquals(new HashSet<String>(Arrays.asList("memory:c", "memory:d")), service.findChildStoreIds("memory:a"));
        assertEquals("memory:a", service.findParentStoreId("memory:c"));

        host.close();
        assertTrue(scheduler.isShutdown());
        assertTrue(service.findChildStoreIds("memory:a").isEmpty());
        assertTrue(service.findRootStoreIds().isEmpty());
    }
}
