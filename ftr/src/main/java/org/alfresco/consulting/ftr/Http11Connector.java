/*
 * Extends Tomcat's Connector so an HTTP/1.1 connector can be configured through plain bean
 * setters. The constructor fixes the protocol to "HTTP/1.1" and, when debug logging is on,
 * attaches a listener that logs lifecycle events. Every setter fetches the protocol handler
 * through getHttp11Protocol and forwards its value to the matching Http11Protocol setter.
 */
package org.alfresco.consulting.ftr;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.Executor;

import org.apache.catalina.LifecycleEvent;
import org.apache.catalina.LifecycleListener;
import org.apache.catalina.connector.Connector;
import org.apache.coyote.http11.Http11Protocol;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * @see Connector
 * @see Http11Protocol
 */
public class Http11Connector extends Connector
{
	private static final Logger	LOGGER	= LogManager.getLogger(Http11Connector.class);
	
	
	
	public Http11Connector()
	{
		// This protocol string decides which handler Connector creates, and every setter later
		// casts that handler to Http11Protocol.
		super("HTTP/1.1");
		
		
		if (LOGGER.isTraceEnabled())
		{
			LOGGER.trace("init()");
		}
		
		if (LOGGER.isDebugEnabled())
		{
			// The listener is added only if debug is on at construction time; the inner check
			// stops logging if the level is lowered later.
			super.addLifecycleListener(new LifecycleListener()
			{
				@Override
				public void lifecycleEvent(LifecycleEvent event)
				{
					if (LOGGER.isDebugEnabled())
					{
						LOGGER.debug("event: " + event);
					}
				}
			});
		}
	}
	
	
	
	public void setAddress(String hostname) throws UnknownHostException
	{
		// The hostname is resolved as soon as the setter is called, so an unknown name throws
		// UnknownHostException here.
		getHttp11Protocol().setAddress(InetAddress.getByName(hostname));
	}
	
	
	
	public void setCompression(String value)
	{
		getHttp11Protocol().setCompression(value);
	}
	
	public void setCompressionMinSize(int valueInBytes)
	{
		getHttp11Protocol().setCompressionMinSize(valueInBytes);
	}
	
	
	
	public void setCompressableMimeTypes(String value)
	{
		// The plural property name maps onto the protocol's singular setCompressableMimeType.
		getHttp11Protocol().setCompressableMimeType(value);
	}
	
	
	
	public void setConnectionTimeout(int valueInMS)
	{
		getHttp11Protocol().setConnectionTimeout(valueInMS);
	}
	
	
	
	public void setDisableUploadTimeout(boolean value)
	{
		getHttp11Protocol().setDisableUploadTimeout(value);
	}
	
	
	
	public void setExecutor(Executor executor)
	{
		getHttp11Protocol().setExecutor(executor);
	}
	
	
	
	public void setKeepAliveTimeout(int valueInMS)
	{
		// Keep-alive is on for any value of zero or more: -1 turns it off, while 0 turns it on
		// with a zero timeout. The timeout is forwarded in both cases.
		getHttp11Protocol().setKeepAlive(valueInMS >= 0);
		getHttp11Protocol().setKeepAliveTimeout(valueInMS);
	}
	
	
	
	public void setMaxHttpHeaderSize(int valueInBytes)
	{
		getHttp11Protocol().setMaxHttpHeaderSize(valueInBytes);
	}
	
	
	
	public void setMaxKeepAliveRequests(int value)
	{
		getHttp11Protocol().setMaxKeepAliveRequests(value);
	}
	
	
	
	public void setMaxThreads(int value)
	{
		getHttp11Protocol().setMaxThreads(value);
	}
	
	
	
	public void setNoCompressionUserAgents(String value)
	{
		getHttp11Protocol().setNoCompressionUserAgents(value);
	}
	
	
	
	public void setProcessorCache(int value)
	{
		getHttp11Protocol().setProcessorCache(value);
	}
	
	
	
	public void setRestrictedUserAgents(String value)
	{
		getHttp11Protocol().setRestrictedUserAgents(value);
	}
	
	
	
	public void setServer(String value)
	{
		getHttp11Protocol().setServer(value);
	}
	
	
	
	public void setSocketBuffer(int valueInBytes)
	{
		getHttp11Protocol().setSocketBuffer(valueInBytes);
	}
	
	
	
	public void setSSLEnabled(boolean value)
	{
		getHttp11Protocol().setSSLEnabled(value);
	}
	
	
	
	public void setTcpNoDelay(boolean value)
	{
		getHttp11Protocol().setTcpNoDelay(value);
	}
	
	
	
	public void setThreadPriority(int priority)
	{
		getHttp11Protocol().setThreadPriority(priority);
	}
	
	
	
	protected Http11Protocol getHttp11Protocol()
	{
		// Each setter goes through this cast, so a handler of any other type would make it throw
		// ClassCastException.
		return ( (Http11Protocol) super.getProtocolHandler());
	}
}
