// Stand-in for the QWorld data server (getData.cgi), which can't be had here. It serves
// /qworld/server/getData.cgi from the data files beside it (stubs/data-server/data), in the reply
// form that LoadingView reads. Run it alone with: java stubs/data-server/dataserver/DataServer.java PORT
package dataserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Each data file holds one record a line: the time it last changed (yyyyMMdd.HHmmss), then the
 * record's fields, all separated by '|'. A request gets, for each section, only the records that
 * changed after its lud, then id|1000 and the server's current time.
 */
public class DataServer {
	static final String[][] SECTIONS = { { "1", "halls.txt" }, { "2", "news.txt" },
			{ "3", "packs.txt" }, { "4", "quizzes.txt" } };

	public static HttpServer start(int port, final File dataDir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/qworld/server/getData.cgi", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String lud = "00000000.000000";
				String query = exchange.getRequestURI().getRawQuery();
				for (String pair : query == null ? new String[0] : query.split("&")) {
					if (pair.startsWith("lud=")) lud = URLDecoder.decode(pair.substring(4), "UTF-8");
				}
				StringBuilder reply = new StringBuilder();
				for (String[] section : SECTIONS) {
					reply.append("id|").append(section[0]).append('\n');
					for (String line : Files.readAllLines(new File(dataDir, section[1]).toPath(), StandardCharsets.UTF_8)) {
						int bar = line.indexOf('|');
						if (bar > 0 && line.substring(0, bar).compareTo(lud) > 0) {
							reply.append(line.substring(bar + 1)).append('\n');
						}
					}
				}
				reply.append("id|1000\n").append(new SimpleDateFormat("yyyyMMdd.HHmmss").format(new Date())).append('\n');

				byte[] body = reply.toString().getBytes("Shift_JIS");
				exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=Shift_JIS");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		File dataDir = new File(args.length > 1 ? args[1] : "stubs/data-server/data");
		start(Integer.parseInt(args[0]), dataDir);
		System.out.println("data server on 127.0.0.1:" + args[0] + " serving " + dataDir);
	}
}
