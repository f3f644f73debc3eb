// Stand-in for the real news feed server: serves the RSS file named on the command line at
// http://localhost:8765/rss (the app's rss_url), read anew on each request.
// Run: java stubs/FeedServer.java stubs/feed.xml

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class FeedServer {
    public static void main(String[] args) throws Exception {
        Path feed = Path.of(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8765), 0);
        server.createContext("/rss", exchange -> {
            byte[] body = Files.readAllBytes(feed);
            exchange.getResponseHeaders().set("Content-Type", "application/rss+xml; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("Serving " + feed + " at http://localhost:8765/rss");
    }
}
