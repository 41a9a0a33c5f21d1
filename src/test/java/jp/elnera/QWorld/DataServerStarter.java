/*
 * Starts one HTTP server for the whole test JVM from two system properties: the port in
 * http.proxyPort and the data directory in dataserver.data.
 */
package jp.elnera.QWorld;

import com.sun.net.httpserver.HttpServer;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.io.File;

import dataserver.DataServer;

/**
 * Surefire's run listener (pom.xml): starts the data server stand-in once for the test JVM, on the
 * port that the JVM's proxy settings point the app at.
 */
public class DataServerStarter extends RunListener {
	private static HttpServer server;

	@Override
	public synchronized void testRunStarted(Description description) throws Exception {
		// synchronized plus the null check keep a repeated run start from opening a second server;
		// the server stays up until the JVM exits.
		if (server == null) {
			server = DataServer.start(Integer.getInteger("http.proxyPort"),
					new File(System.getProperty("dataserver.data")));
		}
	}
}
