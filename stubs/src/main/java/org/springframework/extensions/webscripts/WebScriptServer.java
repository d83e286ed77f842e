// Stand-in for the web script runtime: serves over HTTP on 127.0.0.1, at /alfresco/service plus
// its url, every web script whose descriptor lies under alfresco/extension/templates/webscripts,
// and renders its model with the JSON template beside the descriptor.
package org.springframework.extensions.webscripts;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.core.io.Resource;
import org.springframework.util.StreamUtils;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import freemarker.template.Configuration;
import freemarker.template.Template;

/**
 * Reads every descriptor once, when constructed. Then, for each request under /alfresco/service,
 * it picks the first descriptor whose method and url fit, fetches that descriptor's bean from the
 * context, and renders the returned model with the descriptor's template. The Surf runtime can
 * render a descriptor in html, xml or other formats, chosen by the request. Here every script is
 * rendered only through its .json.ftl template, and a request cannot choose another format.
 */
public class WebScriptServer
{
    private static final Logger LOGGER = LogManager.getLogger(WebScriptServer.class);
    private static final String SERVICE_PATH = "/alfresco/service";
    private static final String WEBSCRIPTS = "templates/webscripts/";
    private static final Pattern TEMPLATE_VAR = Pattern.compile("\\{(\\w+)\\}");

    private final ApplicationContext context;
    private final List<Descriptor> descriptors = new ArrayList<Descriptor>();
    private final Configuration freemarker = new Configuration(Configuration.VERSION_2_3_33);
    private HttpServer server;

    /** Reads every descriptor, its urls and its template. */
    public WebScriptServer(ApplicationContext context) throws Exception
    {
        this.context = context;
        for (Resource resource : context.getResources("classpath*:alfresco/extension/" + WEBSCRIPTS + "**/*.desc.xml"))
        {
            descriptors.add(new Descriptor(resource));
        }
    }

    public void start(int port) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(SERVICE_PATH, this::handle);
        server.start();
    }

    public int getPort()
    {
        return server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        int code = 200;
        String body;
        try
        {
            String path = exchange.getRequestURI().getPath().substring(SERVICE_PATH.length());
            String query = exchange.getRequestURI().getRawQuery();
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded"))
            {
                String form = StreamUtils.copyToString(exchange.getRequestBody(), StandardCharsets.UTF_8);
                query = query == null ? form : query + "&" + form;
            }
            body = execute(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), path, query);
        }
        catch (WebScriptException e)
        {
            code = e.getStatus();
            // A WebScriptException becomes its status and its bare message as a plain-text body,
            // whereas the Surf runtime renders a status template for the error.
            body = e.getMessage();
        }
        catch (Exception e)
        {
            LOGGER.error("web script failed", e);
            code = 500;
            body = String.valueOf(e.getMessage());
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (code == 200 ? "application/json" : "text/plain") + ";charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }

    private String execute(String method, String servicePath, String path, String query) throws Exception
    {
        for (Descriptor descriptor : descriptors)
        {
            Map<String, String> templateVars = descriptor.match(method, path);
            if (templateVars != null)
            {
                DeclarativeWebScript script = context.getBean(descriptor.beanId, DeclarativeWebScript.class);
                Map<String, Object> model = script.executeImpl(new Request(servicePath, query, new Match(templateVars)), new Status(), new Cache());
                StringWriter out = new StringWriter();
                descriptor.template.process(model, out);
                return out.toString();
            }
        }
        throw new WebScriptException(404, "No web script at " + method + " " + path);
    }

    /** A web script's method, urls, bean and template, as its descriptor file names them. */
    private class Descriptor
    {
        private final String method;
        private final String beanId;
        private final Template template;
        private final List<Pattern> urls = new ArrayList<Pattern>();
        private final List<List<String>> urlVars = new ArrayList<List<String>>();

        Descriptor(Resource resource) throws Exception
        {
            // .../templates/webscripts/org/example/name.get.desc.xml is the GET web script bound
            // to the bean webscript.org.example.name.get, rendered by name.get.json.ftl beside it.
            String url = resource.getURL().toString();
            String id = url.substring(url.lastIndexOf(WEBSCRIPTS) + WEBSCRIPTS.length(), url.length() - ".desc.xml".length());
            method = id.substring(id.lastIndexOf('.') + 1).toUpperCase();
            beanId = "webscript." + id.replace('/', '.');
            Resource templateResource = resource.createRelative(id.substring(id.lastIndexOf('/') + 1) + ".json.ftl");
            template = new Template(id, new InputStreamReader(templateResource.getInputStream(), StandardCharsets.UTF_8), freemarker);
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(resource.getInputStream()).getElementsByTagName("url");
            for (int n = 0; n < nodes.getLength(); n++)
            {
                String pattern = nodes.item(n).getTextContent().trim().split("\\?")[0];
                List<String> vars = new ArrayList<String>();
                StringBuilder regex = new StringBuilder();
                Matcher matcher = TEMPLATE_VAR.matcher(pattern);
                int last = 0;
                while (matcher.find())
                {
                    regex.append(Pattern.quote(pattern.substring(last, matcher.start()))).append("([^/]+)");
                    vars.add(matcher.group(1));
                    last = matcher.end();
                }
                urls.add(Pattern.compile(regex.append(Pattern.quote(pattern.substring(last))).toString()));
                urlVars.add(vars);
                LOGGER.info("web script " + method + " " + SERVICE_PATH + pattern + " runs " + beanId);
            }
        }

        /** The template variables of the first url that the request matches, or null. */
        Map<String, String> match(String requestMethod, String path)
        {
            for (int u = 0; u < urls.size() && method.equals(requestMethod); u++)
            {
                Matcher matcher = urls.get(u).matcher(path);
                if (matcher.matches())
                {
                    Map<String, String> templateVars = new HashMap<String, String>();
                    for (int v = 0; v < urlVars.get(u).size(); v++)
                    {
                        templateVars.put(urlVars.get(u).get(v), matcher.group(v + 1));
                    }
                    return templateVars;
                }
            }
            return null;
        }
    }

    private static class Request implements WebScriptRequest
    {
        private final String servicePath;
        private final String queryString;
        private final Match match;
        private final Map<String, String> parameters = new HashMap<String, String>();

        Request(String servicePath, String queryString, Match match) throws IOException
        {
            this.servicePath = servicePath;
            this.queryString = queryString;
            this.match = match;
            for (String pair : queryString == null ? new String[0] : queryString.split("&"))
            {
                String[] nameValue = pair.split("=", 2);
                // A name given twice keeps its last value, because each pair overwrites the map
                // entry, whereas a servlet-backed Surf request returns the first value.
                parameters.put(URLDecoder.decode(nameValue[0], "UTF-8"), nameValue.length < 2 ? "" : URLDecoder.decode(nameValue[1], "UTF-8"));
            }
        }

        @Override
        public String getServicePath()
        {
            return servicePath;
        }

        @Override
        public String getQueryString()
        {
            return queryString;
        }

        @Override
        public Match getServiceMatch()
        {
            return match;
        }

        @Override
        public String getParameter(String name)
        {
            return parameters.get(name);
        }
    }
}
