// Stand-in for the festival's feed server: serves a data folder on a local port.
// GET /<name>.json wraps that file as {"error": false, "modificationDate": <last-modified ms>,
// "response": <the file's JSON>}; any other existing file is sent as it is; the rest is 404.
// Run alone: java -cp target/classes nl.norvelio.feedstub.FeedServer <data folder> <port>
package nl.norvelio.feedstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;

public class FeedServer
{
	public static HttpServer start(final File folder, int port) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", new HttpHandler()
		{
			@Override
			public void handle(HttpExchange exchange) throws IOException
			{
				File file = new File(folder, exchange.getRequestURI().getPath());
				byte[] body;
				if (!file.isFile())
				{
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
				if (file.getName().endsWith(".json"))
				{
					String json = new String(Files.readAllBytes(file.toPath()), "UTF-8");
					body = ("{\"error\": false, \"modificationDate\": " + file.lastModified() + ", \"response\": " + json + "}").getBytes("UTF-8");
					exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				}
				else
				{
					body = Files.readAllBytes(file.toPath());
					String type = URLConnection.guessContentTypeFromName(file.getName());
					exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
				}
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException
	{
		File folder = new File(args[0]);
		int port = Integer.parseInt(args[1]);
		start(folder, port);
		System.out.println("Feed stand-in serving " + folder.getAbsolutePath() + " on http://localhost:" + port + "/");
	}
}
