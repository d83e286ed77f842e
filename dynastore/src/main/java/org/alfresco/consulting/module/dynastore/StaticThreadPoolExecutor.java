/*
 * Runs submitted tasks on a single worker thread, one at a time, in the order they were queued.
 */
package org.alfresco.consulting.module.dynastore;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class StaticThreadPoolExecutor extends ThreadPoolExecutor {
    public StaticThreadPoolExecutor()
    {
        // With core and maximum size both 1, the keep-alive time never ends the worker, and the
        // unbounded queue holds every waiting task.
        super(1, 1, 1000, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }
}
