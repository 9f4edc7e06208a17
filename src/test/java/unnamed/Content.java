package unnamed;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;

import stubs.ContentServer;

/**
 * The content stand-in for the tests, behind a port this JVM's emulator takes as its HTTP proxy,
 * as the start script points the emulator at it. A delay holds each answer back.
 */
final class Content {
    static volatile ContentServer server = new ContentServer(new File("stubs/content"), 3);
    static volatile long delay;
    static int port;

    private Content() {
    }

    static void start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            Phone.sleep(delay);
            server.handle(exchange);
        });
        http.start();
        port = http.getAddress().getPort();
        proxyPort(port);
    }

    static void proxyPort(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }
}
