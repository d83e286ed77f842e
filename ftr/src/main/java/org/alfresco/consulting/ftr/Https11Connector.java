/*
 * Extends Http11Connector with bean setters for the SSL and trust-store properties of
 * Http11Protocol. Each setter forwards its String value unchanged through the inherited
 * getHttp11Protocol. The constructor relies on the implicit super() call, so the protocol stays
 * "HTTP/1.1" and the debug lifecycle listener is registered as in the base class. Nothing here
 * switches SSL on; that is left to the inherited setSSLEnabled.
 */
package org.alfresco.consulting.ftr;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * @see Http11Connector
 */
public class Https11Connector extends Http11Connector
{
	private static final Logger	LOGGER	= LogManager.getLogger(Https11Connector.class);
	
	
	
	public Https11Connector()
	{
		// This runs after the base constructor, so when trace is on the two classes log their
		// trace lines in that order.
		if (LOGGER.isTraceEnabled())
		{
			LOGGER.trace("init()");
		}
	}
	
	
	
	public void setAlgorithm(String value)
	{
		getHttp11Protocol().setAlgorithm(value);
	}
	
	
	
	public void setAllowUnsafeLegacyRenegotiation(String value)
	{
		getHttp11Protocol().setAllowUnsafeLegacyRenegotiation(value);
	}
	
	
	
	public void setCiphers(String value)
	{
		getHttp11Protocol().setCiphers(value);
	}
	
	
	
	public void setClientAuth(String value)
	{
		getHttp11Protocol().setClientAuth(value);
	}
	
	
	
	public void setCrlFile(String value)
	{
		getHttp11Protocol().setCrlFile(value);
	}
	
	
	
	public void setKeyAlias(String value)
	{
		getHttp11Protocol().setKeyAlias(value);
	}
	
	
	
	/**
	 * Key and store passwords are passed straight to the protocol as plain strings, and this class
	 * keeps no copy.
	 */
	public void setKeyPass(String value)
	{
		getHttp11Protocol().setKeyPass(value);
	}
	
	
	
	public void setKeystoreFile(String value)
	{
		getHttp11Protocol().setKeystoreFile(value);
	}
	
	
	
	public void setKeystorePass(String value)
	{
		getHttp11Protocol().setKeystorePass(value);
	}
	
	
	
	public void setKeystoreProvider(String value)
	{
		getHttp11Protocol().setKeystoreProvider(value);
	}
	
	
	
	public void setKeystoreType(String value)
	{
		getHttp11Protocol().setKeystoreType(value);
	}
	
	
	
	/**
	 * Numeric settings such as this timeout and the cache size arrive as String and are passed on
	 * unparsed, so any parsing happens in the protocol.
	 */
	public void setSessionTimeout(String value)
	{
		getHttp11Protocol().setSessionTimeout(value);
	}
	
	
	
	public void setSessionCacheSize(String value)
	{
		getHttp11Protocol().setSessionCacheSize(value);
	}
	
	
	
	public void setSslProtocol(String value)
	{
		getHttp11Protocol().setSslProtocol(value);
	}
	
	
	
	public void setSslImplementationName(String value)
	{
		// The property is named SslImplementationName here but forwards to setSSLImplementation,
		// so a configuration that sets it uses the longer name.
		getHttp11Protocol().setSSLImplementation(value);
	}
	
	
	
	public void setTrustMaxCertLength(String value)
	{
		getHttp11Protocol().setTrustMaxCertLength(value);
	}
	
	
	
	public void setTruststoreAlgorithm(String value)
	{
		getHttp11Protocol().setTruststoreAlgorithm(value);
	}
	
	
	
	public void setTruststoreFile(String value)
	{
		getHttp11Protocol().setTruststoreFile(value);
	}
	
	
	
	public void setTruststorePass(String value)
	{
		getHttp11Protocol().setTruststorePass(value);
	}
	
	
	
	public void setTruststoreProvider(String value)
	{
		getHttp11Protocol().setTruststoreProvider(value);
	}
	
	
	
	public void setTruststoreType(String value)
	{
		getHttp11Protocol().setTruststoreType(value);
	}
}
