package org.alfresco.consulting.examples;

import java.io.File;
import java.nio.file.Files;

import org.apache.catalina.Context;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.servlets.DefaultServlet;
import org.apache.catalina.startup.Tomcat;
import org.springframework.context.support.GenericXmlApplicationContext;

/**
 * Serves the files of the folder named on the command line through the connectors that
 * ftr-example.xml declares, in an embedded Tomcat, until stopped.
 */
public class FtrExample
{
	public static void main(String[] args) throws Exception
	{
		GenericXmlApplicationContext beans = new GenericXmlApplicationContext("classpath:ftr-example.xml");
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(Files.createTempDirectory("ftr").toString());
		for (Connector connector : beans.getBeansOfType(Connector.class).values())
		{
			tomcat.getService().addConnector(connector);
			tomcat.setConnector(connector);
		}

		Context context = tomcat.addContext("", new File(args[0]).getAbsolutePath());
		Tomcat.addServlet(context, "default", new DefaultServlet());
		context.addServletMapping("/", "default");
		// Compression applies only to the MIME types that the connector names.
		context.addMimeMapping("html", "text/html");
		context.addMimeMapping("txt", "text/plain");
		context.addMimeMapping("css", "text/css");
		context.addMimeMapping("js", "application/javascript");

		tomcat.start();
		tomcat.getServer().await();
	}
}
