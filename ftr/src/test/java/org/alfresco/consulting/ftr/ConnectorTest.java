package org.alfresco.consulting.ftr;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Scanner;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Both connectors, configured by their setters, in an embedded Tomcat on 127.0.0.1. */
public class ConnectorTest
{
	/**
	 * At 72 bytes it is above the 16-byte minimum set on the HTTP connector, so it is sent
	 * compressed.
	 */
	private static final String BODY = "a body long enough to be compressed, a body long enough to be compressed";
	private static Tomcat tomcat;
	private static File keystore;
	private static int httpPort;
	private static int httpsPort;

	@BeforeClass
	public static void start() throws Exception
	{
		File base = Files.createTempDirectory("ftr").toFile();
		keystore = new File(base, "test.jks");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "test",
			"-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1", "-storetype", "JKS",
			"-keystore", keystore.getPath(), "-storepass", "secret", "-keypass", "secret").inheritIO().start();
		// keytool must exit with 0 before the connector uses its keystore.
		assertEquals(0, keytool.waitFor());

		Http11Connector http = new Http11Connector();
		http.setPort(httpPort = freePort());
		http.setAddress("127.0.0.1");
		http.setServer("FTR-test");
		http.setCompression("on");
		// Only text/plain, the servlet's content type, is compressed, and only for a client that
		// sends Accept-Encoding gzip.
		http.setCompressableMimeTypes("text/plain");
		http.setCompressionMinSize(16);
		// httpServesWithItsSettings expects replies from this connector to carry Connection:
		// close.
		http.setKeepAliveTimeout(-1);

		Https11Connector https = new Https11Connector();
		https.setPort(httpsPort = freePort());
		https.setAddress("127.0.0.1");
		https.setSSLEnabled(true);
		https.setScheme("https");
		https.setSecure(true);
		https.setKeystoreFile(keystore.getPath());
		https.setKeystorePass("secret");
		https.setKeyAlias("test");

		tomcat = new Tomcat();
		tomcat.setBaseDir(base.getPath());
		tomcat.getService().addConnector(http);
		tomcat.getService().addConnector(https);
		// setConnector makes the HTTP connector Tomcat's default; both run because both were added
		// to the service.
		tomcat.setConnector(http);
		Context context = tomcat.addContext("", base.getPath());
		Tomcat.addServlet(context, "text", new HttpServlet()
		{
			@Override
			protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException
			{
				resp.setContentType("text/plain");
				resp.getWriter().print(BODY);
			}
		});
		context.addServletMapping("/*", "text");
		tomcat.start();
	}

	@AfterClass
	public static void stop() throws Exception
	{
		tomcat.stop();
	}

	private static int freePort() throws IOException
	{
		// Binding port 0 makes the OS choose a free port, which is read and then released when the
		// socket closes.
		try (ServerSocket socket = new ServerSocket(0))
		{
			return socket.getLocalPort();
		}
	}

	private static String read(InputStream in)
	{
		try (Scanner scanner = new Scanner(in, "UTF-8"))
		{
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// stream as one token.
			return scanner.useDelimiter("\\A").next();
		}
	}

	@Test
	public void httpServesWithItsSettings() throws Exception
	{
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + httpPort + "/").openConnection();
		connection.setRequestProperty("Accept-Encoding", "gzip");
		assertEquals(200, connection.getResponseCode());
		assertEquals("FTR-test", connection.getHeaderField("Server"));
		assertEquals("close", connection.getHeaderField("Connection"));
		assertEquals("gzip", connection.getContentEncoding());
		assertEquals(BODY, read(new GZIPInputStream(connection.getInputStream())));
	}

	@Test
	public void httpsServesWithTheKeystore() throws Exception
	{
		KeyStore trusted = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(keystore))
		{
			// The same keystore serves as the trust store, so the client trusts the self-signed
			// certificate; no key managers are set because the client presents none.
			trusted.load(in, "secret".toCharArray());
		}
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(trusted);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(null, trust.getTrustManagers(), null);

		HttpsURLConnection connection = (HttpsURLConnection) new URL("https://127.0.0.1:" + httpsPort + "/").openConnection();
		// The socket factory is set on this connection only, so the JVM's default trust is left as
		// it is.
		connection.setSSLSocketFactory(ssl.getSocketFactory());
		assertEquals(200, connection.getResponseCode());
		assertEquals(BODY, read(connection.getInputStream()));
	}
}
