// Stand-in for the host repository program: one Spring context from the host file, every
// module's context and every extension's context; the files named on the command line imported
// as content nodes through the bean contentStore; the web scripts served over HTTP on 127.0.0.1.
package stubs.repository;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.InputStream;

import org.alfresco.repo.content.ContentContext;
import org.alfresco.repo.content.ContentStore;
import org.alfresco.service.cmr.repository.ContentData;
import org.alfresco.service.cmr.repository.ContentWriter;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.extensions.webscripts.WebScriptServer;

public class Host implements Closeable
{
    private static final Logger LOGGER = LogManager.getLogger(Host.class);

    private final ClassPathXmlApplicationContext context;
    private final WebScriptServer server;

    public Host(int port, String... files) throws Exception
    {
        context = new ClassPathXmlApplicationContext(new String[] { "classpath:stubs/repository/host-context.xml",
            "classpath*:alfresco/module/*/module-context.xml", "classpath*:alfresco/extension/*-context.xml" }, false);
        context.setId("repository");
        context.refresh();
        ContentStore contentStore = context.getBean("contentStore", ContentStore.class);
        MemoryServiceRegistry services = context.getBean("ServiceRegistry", MemoryServiceRegistry.class);
        for (String file : files)
        {
            ContentWriter writer = contentStore.getWriter(new ContentContext(null, null));
            try (InputStream in = new FileInputStream(file))
            {
                writer.putContent(in);
            }
            LOGGER.info("imported " + file + " as " + services.createContentNode(new ContentData(writer.getContentUrl())));
        }
        server = new WebScriptServer(context);
        server.start(port);
        LOGGER.info("web scripts at http://127.0.0.1:" + server.getPort() + "/alfresco/service");
    }

    public ConfigurableApplicationContext getContext()
    {
        return context;
    }

    public int getPort()
    {
        return server.getPort();
    }

    @Override
    public void close()
    {
        server.stop();
        context.close();
    }

    /** Arguments: the files to import. The port is the system property host.port, by default 8080. */
    public static void main(String[] args) throws Exception
    {
        Host host = new Host(Integer.getInteger("host.port", 8080), args);
        Runtime.getRuntime().addShutdownHook(new Thread(host::close));
    }
}
