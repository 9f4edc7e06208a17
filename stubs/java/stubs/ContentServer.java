/*
 * Stand-in for the app's content server (the URL in MIDlet.initGame), which can't be had. It
 * decodes the app's binary requests with the project's own MessageRegistry and DataNode classes
 * and answers from the content files in a folder: episodes.txt (name|video url|image url),
 * images/ (a PNG per episode image, named as the last part of its URL), feeds.txt
 * (feed id|timestamp|url|text) and poll.txt (question id|question, then answer id|answer). It
 * records each vote, and adds an update to its reply when the app's updateversion is lower than
 * its own version.
 *
 * Run: java stubs.ContentServer [port]. Settings: content.dir (default stubs/content),
 * content.version (default 3, the app's own: no update), content.updatemsg, content.updateurl.
 */
package stubs;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import unnamed.ContentManager;
import unnamed.DataNode;
import unnamed.MessageRegistry;

public final class ContentServer implements HttpHandler {
    /** The requests, and the ids of their replies (epgreply, imagereply, feedreply, pollreply). */
    private static final String[] REQUESTS = {"epgget", "imageget", "feedget", "pollget", "pollreply"};
    private static final int[] REPLY_IDS = {1, 5, 10, 19, 19};

    private final MessageRegistry registry = ContentManager.createRegistry();
    private final File dir;
    private final int version;
    /** Each vote received, as {question id, answer id}. */
    public final List<int[]> votes = Collections.synchronizedList(new ArrayList<int[]>());

    public ContentServer(File dir, int version) {
        this.dir = dir;
        this.version = version;
    }

    public static void main(String[] args) throws IOException {
        ContentServer content = new ContentServer(new File(System.getProperty("content.dir", "stubs/content")),
                Integer.getInteger("content.version", 3).intValue());
        int port = content.start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Content stand-in on 127.0.0.1:" + port + ", version " + content.version);
    }

    /** Starts serving on this machine's port (0: any free one) and returns the port. */
    public int start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
        return server.getAddress().getPort();
    }

    public void handle(HttpExchange exchange) throws IOException {
        byte[] request = exchange.getRequestBody().readAllBytes();
        String query = exchange.getRequestURI().getRawQuery();
        if ("GET".equals(exchange.getRequestMethod()) && query != null) {
            String data = query.substring(query.indexOf("data=") + 5);
            request = Base64.getDecoder().decode(data.replace(' ', '+'));
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        DataNode node = registry.read(new DataInputStream(new ByteArrayInputStream(request)));
        if (node != null) {
            answer(node, new DataOutputStream(reply));
        }
        exchange.sendResponseHeaders(200, reply.size() == 0 ? -1 : reply.size());
        exchange.getResponseBody().write(reply.toByteArray());
        exchange.close();
    }

    private void answer(DataNode request, DataOutputStream out) throws IOException {
        for (int i = 0; i < REQUESTS.length; i++) {
            if (REQUESTS[i].equals(request.name)) {
                write(out, REPLY_IDS[i], replyTo(request));
            }
        }
    }

    private DataNode[] replyTo(DataNode request) throws IOException {
        DataNode versionNode = request.getChild("updateversion");
        if (versionNode != null && ((Integer) versionNode.value).intValue() < version) {
            DataNode update = new DataNode("update");
            update.addChild(new DataNode("updatemsg").withValue(System.getProperty("content.updatemsg",
                    "A new version of the app is available. Download it now?")));
            update.addChild(new DataNode("updateurl").withValue(System.getProperty("content.updateurl",
                    "http://feed.example/app/download.jad")));
            return new DataNode[] {update};
        }
        if (request.name.equals("epgget")) {
            DataNode episodes = new DataNode("episodes");
            List<String[]> lines = lines("episodes.txt");
            for (int i = 0; i < lines.size(); i++) {
                DataNode ep = new DataNode("ep").withValue("");
                ep.put("epname", lines.get(i)[0]);
                ep.put("epvurl", lines.get(i)[1]);
                ep.put("epiurl", lines.get(i)[2]);
                episodes.addChild(ep);
            }
            return new DataNode[] {episodes};
        }
        if (request.name.equals("imageget")) {
            String url = (String) request.getChild("imageurl").value;
            int height = ((Integer) request.getChild("imageheight").value).intValue();
            File file = new File(new File(dir, "images"), url.substring(url.lastIndexOf('/') + 1));
            return new DataNode[] {new DataNode("imageurl").withValue(url), new DataNode("imagedata").withValue(scaled(file, height))};
        }
        if (request.name.equals("feedget")) {
            String id = (String) request.getChild("feedid").value;
            DataNode feed = new DataNode("feed");
            List<String[]> lines = lines("feeds.txt");
            for (int i = 0; i < lines.size(); i++) {
                if (lines.get(i)[0].equals(id)) {
                    DataNode item = new DataNode("feeditem").withValue(lines.get(i)[3]);
                    item.put("feedtimestamp", lines.get(i)[1]);
                    item.put("feeditemurl", lines.get(i)[2]);
                    feed.addChild(item);
                }
            }
            return new DataNode[] {new DataNode("feedid").withValue(id), feed};
        }
        if (request.name.equals("pollget")) {
            List<String[]> lines = lines("poll.txt");
            DataNode question = new DataNode("question");
            question.addChild(new DataNode("qid").withValue(Integer.valueOf(lines.get(0)[0])));
            question.addChild(new DataNode("qtext").withValue(lines.get(0)[1]));
            for (int i = 1; i < lines.size(); i++) {
                DataNode answer = new DataNode("answer");
                answer.addChild(new DataNode("aid").withValue(Integer.valueOf(lines.get(i)[0])));
                answer.addChild(new DataNode("atext").withValue(lines.get(i)[1]));
                question.addChild(answer);
            }
            return new DataNode[] {question};
        }
        int qid = ((Integer) request.getChild("qid").value).intValue();
        int aid = ((Integer) request.getChild("aid").value).intValue();
        votes.add(new int[] {qid, aid});
        System.out.println("Vote: question " + qid + ", answer " + aid);
        return new DataNode[] {new DataNode("voted").withValue(Integer.valueOf(1))};
    }

    /**
     * Writes a reply container. Its header is written here: the registry knows epgreply by a
     * value type that carries no children.
     */
    private void write(DataOutputStream out, int id, DataNode[] children) throws IOException {
        out.writeInt(id << 8);
        out.writeInt(children.length);
        for (int i = 0; i < children.length; i++) {
            registry.write(children[i], out);
        }
    }

    private List<String[]> lines(String name) throws IOException {
        List<String> text = Files.readAllLines(new File(dir, name).toPath(), StandardCharsets.UTF_8);
        List<String[]> lines = new ArrayList<String[]>();
        for (int i = 0; i < text.size(); i++) {
            if (text.get(i).trim().length() > 0) {
                lines.add(text.get(i).split("\\|", -1));
            }
        }
        return lines;
    }

    /** The PNG file scaled to the given height, as PNG bytes. */
    private static byte[] scaled(File file, int height) throws IOException {
        BufferedImage image = ImageIO.read(file);
        int width = Math.max(1, image.getWidth() * height / image.getHeight());
        BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = result.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, width, height, null);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(result, "png", png);
        return png.toByteArray();
    }
}
