/*
 * Starts one Host with two temporary text files imported and checks the module's beans through its
 * context and its web scripts over HTTP. start fills urls and originals, which every test shares,
 * with each imported content node's URL and its content as read from store memory:a.
 * moveCopiesAndWithForceDeletes moves that content between memory:a and memory:b but ends with all
 * of it back in memory:a and none in memory:b, so tests that read memory:a can run before or after
 * it.
 */
package org.alfresco.consulting.module.dynastore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.alfresco.model.ContentModel;
import org.alfresco.repo.content.ContentStore;
import org.alfresco.service.cmr.repository.ContentData;
import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.cmr.repository.StoreRef;
import org.alfresco.service.cmr.search.SearchService;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.Scheduler;
import org.quartz.impl.matchers.GroupMatcher;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.util.StreamUtils;

import stubs.repository.Host;
import stubs.repository.MemoryServiceRegistry;

/** The module and test-context.xml loaded by the host, with two files imported, as a user runs it. */
public class DynastoreHostTest
{
    private static Host host;
    private static ApplicationContext context;
    /**
     * Index-aligned: originals.get(u) is the content found at urls.get(u) at startup, "one" or
     * "two" in no set order.
     */
    private static final List<String> urls = new ArrayList<String>();
    private static final List<String> originals = new ArrayList<String>();

    @BeforeClass
    public static void start() throws Exception
    {
        // The files hold "one" and "two"; Host gets port 0, and http reads the port back through
        // host.getPort().
        File one = File.createTempFile("one", ".txt"), two = File.createTempFile("two", ".txt");
        Files.write(one.toPath(), "one".getBytes(StandardCharsets.UTF_8));
        Files.write(two.toPath(), "two".getBytes(StandardCharsets.UTF_8));
        host = new Host(0, one.getPath(), two.getPath());
        context = host.getContext();
        MemoryServiceRegistry services = context.getBean("ServiceRegistry", MemoryServiceRegistry.class);
        // Each cm:content node here is one imported file; move later waits for exactly 2 nodes,
        // one per file.
        for (NodeRef node : services.query(StoreRef.STORE_REF_WORKSPACE_SPACESSTORE, SearchService.LANGUAGE_FTS_ALFRESCO, "TYPE:\"cm:content\"").getNodeRefs())
        {
            urls.add(((ContentData) services.getProperty(node, ContentModel.PROP_CONTENT)).getContentUrl());
            // Reads through the memory:a proxy, so startup must have put the imported content in
            // memory:a.
            originals.add(content(store("a"), urls.get(urls.size() - 1)));
        }
    }

    @AfterClass
    public static void stop()
    {
        host.close();
    }

    private static String http(String method, String path) throws Exception
    {
        // Returns "code body" with the body read as UTF-8 and trimmed, for example "404 The job
        // was not found", so a test checks status and text in one string.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + host.getPort() + "/alfresco/service" + path).openConnection();
        connection.setRequestMethod(method);
        int code = connection.getResponseCode();
        // HttpURLConnection throws from getInputStream on error codes, so any non-200 reply is
        // read from the error stream.
        try (InputStream in = code == 200 ? connection.getInputStream() : connection.getErrorStream())
        {
            return code + " " + StreamUtils.copyToString(in, StandardCharsets.UTF_8).trim();
        }
    }

    private static ContentStore store(String instance)
    {
        // For instance "b" this looks up "dynastore.contentStore.memory.b", the proxy that
        // forwards to memory:b's store.
        return (ContentStore) context.getBean("dynastore.contentStore.memory." + instance);
    }

    private static String content(ContentStore store, String url) throws Exception
    {
        return StreamUtils.copyToString(store.getReader(url).getContentInputStream(), StandardCharsets.UTF_8);
    }

    /** Schedules a move and polls its status until the count of moved nodes reaches 2. */
    private static void move(String query) throws Exception
    {
        // Takes the job id from the POST reply: the quoted value after "jobId": with one space.
        // The find assertion fails if no id came back.
        Matcher jobId = Pattern.compile("\"jobId\": \"([^\"]+)\"").matcher(http("POST", "/dynastore/move?" + query));
        assertTrue(jobId.find());
        String status = null;
        // Polls every 20 ms for up to 10 seconds and stops early once the reply is exactly 200
        // with 2 nodes; status is null before the first poll, and the assertion below fails if the
        // deadline passes first.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !"200 {\"nodes\": 2}".equals(status); Thread.sleep(20))
        {
            status = http("GET", "/dynastore/job/" + jobId.group(1));
        }
        assertEquals("200 {\"nodes\": 2}", status);
    }

    @Test
    public void storesAreMadeOnceInTheirSubsystems() throws Exception
    {
        // Both lookups return the beans made at startup, not new instances.
        ContentStoreBeanFactory factory = new ContentStoreBeanFactory("memory", "a");
        assertSame(context.getBean("dynastore.subsystem.memory.a"), factory.findSubsystem(context));
        assertSame(store("a"), factory.findBean(context));
        ContentStore inSubsystem = (ContentStore) factory.findSubsystem(context).getApplicationContext().getBean("contentStore");
        assertEquals("[managed, memory, a]", inSubsystem.getRootLocation());
        // Compared as sets because the query returns the two nodes in no fixed order.
        assertEquals(new HashSet<String>(Arrays.asList("one", "two")), new HashSet<String>(originals));
        for (String url : urls)
        {
            assertTrue(inSubsystem.exists(url));
        }
        // memory:b was made after memory:a: each keeps its own definition, and the prototypes stay prototypes.
        ConfigurableListableBeanFactory beans = ((ConfigurableApplicationContext) context).getBeanFactory();
        assertEquals("memory:a", beans.getBeanDefinition("dynastore.subsystem.memory.a").getPropertyValues().get("dynastore"));
        // The proxy's definition holds the subsystem bean itself as its
        // sourceApplicationContextFactory, so each call on the memory:a proxy is forwarded into
        // that subsystem's context.
        assertSame(context.getBean("dynastore.subsystem.memory.a"), beans.getBeanDefinition("dynastore.contentStore.memory.a").getPropertyValues().get("sourceApplicationContextFactory"));
        assertTrue(beans.getBeanDefinition("dynastore.subsystem.prototype").isPrototype() && beans.getBeanDefinition("dynastore.contentStore.prototype").isPrototype());
    }

    @Test
    public void storeObjectForwardsToItsFirstDynastore() throws Exception
    {
        ContentStore contentStore = (ContentStore) context.getBean("contentStore");
        assertEquals("[managed, memory, a]", contentStore.getRootLocation());
        assertTrue(contentStore.exists(urls.get(0)));
        assertTrue(contentStore.isWriteSupported());

        StoreObject normalised = new StoreObject();
        normalised.setApplicationContext(context);
        // Only the first comma-separated entry, "p: memory : x", counts: its spaces are dropped
        // and its leading element p is removed, leaving "memory:x", whose store then answers
        // getRootLocation.
        normalised.setDynastore("p: memory : x ,memory:y");
        normalised.afterPropertiesSet();
        assertEquals("memory:x", normalised.getDynastore());
        assertEquals("[managed, memory, x]", normalised.getRootLocation());

        StoreObject blankId = new StoreObject();
        blankId.setApplicationContext(context);
        // A blank id after the type must make afterPropertiesSet throw IllegalArgumentException;
        // fail() catches the case where it returns normally.
        blankId.setDynastore("memory: ");
        try
        {
            blankId.afterPropertiesSet();
            fail();
        }
        catch (IllegalArgumentException expected)
        {
        }
    }

    @Test
    public void storeListsResolveTheirDynastores()
    {
        // The test list beans name memory:b: the list holds its proxy, the names bean holds the
        // proxy's bean name, and toArray shows the list yields that same object.
        List<?> storeList = (List<?>) context.getBean("test.storeList");
        assertEquals(Arrays.asList(store("b")), storeList);
        assertEquals(Arrays.asList("dynastore.contentStore.memory.b"), context.getBean("test.storeBeanNames"));
        List<?> storeBeanList = (List<?>) context.getBean("test.storeBeanList");
        assertSame(store("b"), storeBeanList.get(0));
        assertArrayEquals(new Object[] {store("b")}, storeBeanList.toArray(new ContentStore[0]));
    }

    @Test
    public void structureShowsTheRegisteredTree() throws Exception
    {
        String structure = http("GET", "/dynastore/structure");
        // memory:a is the root and memory:c and memory:d are its children, in either order; the
        // regex accepts both orders and the next line rules out one child matched twice.
        assertTrue(structure, structure.matches("200 \\{\"memory:a\": \\{\"memory:[cd]\": \\{\\}, \"memory:[cd]\": \\{\\}\\}\\}"));
        assertTrue(structure.contains("memory:c") && structure.contains("memory:d"));
    }

    @Test
    public void moveCopiesAndWithForceDeletes() throws Exception
    {
        // Without force the move only copies: memory:b gets the same content and memory:a keeps
        // it.
        move("fromStore=memory:a&toStore=memory:b");
        for (int u = 0; u < urls.size(); u++)
        {
            assertEquals(originals.get(u), content(store("b"), urls.get(u)));
            assertTrue(store("a").exists(urls.get(u)));
        }

        move("fromStore=memory:a&toStore=memory:b&force=true");
        for (String url : urls)
        {
            assertFalse(store("a").exists(url));
        }

        // Two chunks of one node each.
        Scheduler scheduler = context.getBean(SchedulerService.class).getScheduler();
        // A chunk size of 1 in the scheduler context splits the two nodes into two chunks; it is
        // removed afterwards so later moves do not see it.
        scheduler.getContext().put("processingChunkSize", 1);
        move("fromStore=memory:b&toStore=memory:a&force=true");
        scheduler.getContext().remove("processingChunkSize");
        for (int u = 0; u < urls.size(); u++)
        {
            assertEquals(originals.get(u), content(store("a"), urls.get(u)));
            assertFalse(store("b").exists(urls.get(u)));
        }
    }

    @Test
    public void statusAndMoveRefuseBadRequests() throws Exception
    {
        assertEquals("404 The job was not found", http("GET", "/dynastore/job/unknown"));
        Scheduler scheduler = context.getBean(SchedulerService.class).getScheduler();
        // Counts the module's jobs before the bad request; the same count afterwards shows that a
        // move without toStore fails with 500 before any job is scheduled.
        int jobs = scheduler.getJobKeys(GroupMatcher.jobGroupEquals(SchedulerService.jobGroupId)).size();
        assertEquals("500 A 'toStore' parameter is required", http("POST", "/dynastore/move?fromStore=memory:a"));
        assertEquals(jobs, scheduler.getJobKeys(GroupMatcher.jobGroupEquals(SchedulerService.jobGroupId)).size());
    }

    @Test
    public void executorRunsTasksOnItsOneThread() throws Exception
    {
        StaticThreadPoolExecutor executor = new StaticThreadPoolExecutor();
        Callable<Thread> current = Thread::currentThread;
        // Both tasks report the same thread, so the executor reuses one thread for all its tasks.
        assertSame(executor.submit(current).get(), executor.submit(current).get());
        executor.shutdown();
    }
}
