/*
 * Tests ContentManager's binary format and transport against a fresh HttpServer per test on a free
 * port, with a content server behind it. The handler records every request as method, body hex and
 * raw query. It can refuse POST or GET with 405, which tests retry and failure. Feeds are fetched
 * through callbacks and awaited with latches.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import stubs.ContentServer;

/** The content server's format and transport, through the app's ContentManager and the stand-in. */
public class ProtocolTest {
    private final ContentServer content = new ContentServer(new File("stubs/content"), 3);
    /** Each request as {method, body in hex, query}. */
    private final List<String[]> requests = new ArrayList<String[]>();
    private volatile boolean refusePosts, refuseGets;
    private HttpServer http;
    private ContentManager manager;

    @Before
    public void startServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            // The body stream is read here, so setStreams swaps in a copy that content.handle can
            // read again.
            requests.add(new String[] {exchange.getRequestMethod(), hex(body.toByteArray()), exchange.getRequestURI().getRawQuery()});
            exchange.setStreams(new ByteArrayInputStream(body.toByteArray()), exchange.getResponseBody());
            if ((refusePosts && "POST".equals(exchange.getRequestMethod())) || (refuseGets && "GET".equals(exchange.getRequestMethod()))) {
                // Length -1 sends the 405 with no body.
                exchange.sendResponseHeaders(405, -1);
                exchange.close();
                return;
            }
            content.handle(exchange);
        });
        http.start();
        manager = new ContentManager("http://127.0.0.1:" + http.getAddress().getPort() + "/app/news.do", null, new ImageCache());
    }

    @After
    public void stopServer() {
        http.stop(0);
    }

    @Test
    public void aRefusedPostIsSentAgainByGetAndLaterRequestsGoByGet() throws Exception {
        refusePosts = true;
        fetchFeed("GOSSIP");
        // Expected request body in hex; the GET retry must carry exactly these bytes.
        String feedget = "00000900 00000002 00000b01 0006474f53534950 00001102 00000003".replace(" ", "");
        assertArrayEquals(new String[] {"POST", feedget, null}, requests.get(0));
        assertEquals("GET", requests.get(1)[0]);
        // The GET carries the body Base64-encoded after "data=" in the query; it is decoded and
        // compared with the POST body.
        assertEquals(feedget, hex(Base64.getDecoder().decode(requests.get(1)[2].substring("data=".length()))));

        AnimationFrame[] items = manager.getCachedFeed("GOSSIP");
        assertEquals(2, items.length);
        assertEquals("Nadia and Milo were seen leaving the gig together.", items[0].text);
        assertEquals("12.06.2009", items[0].timestamp);
        assertEquals("http://feed.example/gossip/1", items[0].url);

        // A single further request, made by GET, shows that after one refused POST the manager
        // uses GET for later requests.
        fetchFeed("ABOUT");
        assertEquals(3, requests.size());
        assertEquals("GET", requests.get(2)[0]);
    }

    @Test
    public void aRequestRefusedByPostAndGetIsReportedAsFailed() throws Exception {
        refusePosts = true;
        refuseGets = true;
        for (int i = 0; i < 2; i++) {
            final CountDownLatch failed = new CountDownLatch(1);
            manager.getFeed(new Callback() {
                public void onDataReceived() {
                }

                public void onFailure() {
                    failed.countDown();
                }
            }, "GOSSIP", true);
            assertTrue(failed.await(10, TimeUnit.SECONDS));
        }
        // Three requests: POST then GET for the first fetch, then only GET for the second. Each
        // failure must reach onFailure within 10 seconds.
        assertEquals(3, requests.size());
    }

    @Test
    public void aFeedWithNoItemsBecomesOneProblemItem() throws Exception {
        // An unknown feed still caches one item, with "Problem" as its timestamp and no URL.
        fetchFeed("NOSUCHFEED");
        AnimationFrame[] items = manager.getCachedFeed("NOSUCHFEED");
        assertEquals(1, items.length);
        assertEquals("No news available", items[0].text);
        assertEquals("Problem", items[0].timestamp);
        assertNull(items[0].url);
    }

    @Test
    public void attributesTakeTheirDefaultsAndBytesTheirLength() throws Exception {
        MessageRegistry registry = ContentManager.createRegistry();
        // Only epname is set; the expected bytes pin the layout. The read-back gives "" for the
        // unset epiurl attribute.
        DataNode ep = new DataNode("ep").withValue("");
        ep.put("epname", "Pilot");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        registry.write(ep, new DataOutputStream(bytes));
        assertEquals("00000301 0000 0000 000550696c6f74 0000".replace(" ", ""), hex(bytes.toByteArray()));
        DataNode read = registry.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals("", read.get("epiurl"));
        assertEquals("Pilot", read.get("epname"));

        byte[] image = {(byte) 0x89, 'P', 'N', 'G'};
        // A byte-array value is read by its length prefix, and the second stream's length field
        // gives a null value instead of an array.
        assertArrayEquals(image, (byte[]) registry.read(stream("00000805 00000004 89504e47")).value);
        assertNull(registry.read(stream("00000805 ffffffff")).value);
        assertEquals(Integer.valueOf(7), registry.read(stream("00001502 00000007")).value);
    }

    /**
     * Only onDataReceived opens the latch, so a failed fetch shows up as the 10 second await
     * returning false.
     */
    private void fetchFeed(String id) throws InterruptedException {
        final CountDownLatch answered = new CountDownLatch(1);
        manager.getFeed(new Callback() {
            public void onDataReceived() {
                answered.countDown();
            }

            public void onFailure() {
            }
        }, id, true);
        assertTrue(answered.await(10, TimeUnit.SECONDS));
    }

    /**
     * Spaces are stripped, then each pair of hex digits becomes one byte.
     */
    private static DataInputStream stream(String hex) {
        hex = hex.replace(" ", "");
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new DataInputStream(new ByteArrayInputStream(bytes));
    }

    /**
     * Masking with 0xff stops sign extension, so byte -1 prints as ff, not ffffffff.
     */
    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            hex.append(String.format("%02x", bytes[i] & 0xff));
        }
        return hex.toString();
    }
}
