/*
 * Sends queued requests to one URL from a background IO thread and passes each response stream to
 * a ResponseDispatcher. submit stores a request and its tag in a 20-slot ring at tail. The IO
 * thread sends the request at head, using POST until the first non-200 POST reply and GET from
 * then on, reports errors to the dispatcher by tag, and advances head. A second thread asks the
 * dispatcher every 3 seconds for timed-out requests and empties the whole ring when any are found.
 * Slot arrays and indices change under this object's monitor.
 */
package unnamed;

import com.veltenia.midlet.GekkoMIDlet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.HttpsConnection;

public final class RequestQueue {
    private Thread errorThread;
    private boolean errorWaiting = false;
    private Thread ioThread;
    private boolean running = true;
    /**
     * A slot still holding a request at tail makes submit refuse.
     */
    private DataNode[] requests;
    private int[] requestTags;
    /**
     * tail is the next slot to fill, head the next to send; equal values mean nothing to send.
     */
    private volatile int tail;
    private volatile int head;
    private String url;
    /**
     * Message of the most recent failure, also passed to the dispatcher.
     */
    private String lastError = "";

    // 0 = send requests by POST, 1 = send them by GET
    private volatile int useGet = 0;
    private ResponseDispatcher dispatcher;

    public RequestQueue(ResponseDispatcher dispatcher, String url) {
        this.requests = new DataNode[20];
        this.requestTags = new int[20];
        this.tail = 0;
        this.head = 0;
        this.dispatcher = dispatcher;
        this.url = url;
        this.ioThread = new Thread(new RequestSender(this), "IO thread");
        this.ioThread.start();
        this.errorThread = new Thread(new TimeoutWatcher(this), "Error thread");
        this.errorThread.start();
    }

    // Puts the encoded head request into the query string of the URL
    private HttpConnection buildGetRequest() throws IOException {
        // Example: a URL already holding '?' gets '&data=' plus the Base64 of the serialized head
        // request; otherwise it gets '?data='.
        byte[] bytes = dispatcher.serialize(requests[head]);
        String base64 = new String(Base64.encode(bytes));
        String query;
        if (url.indexOf('?') > -1) {
            query = "&data=" + base64;
        } else {
            query = "?data=" + base64;
        }
        String getUrl = url + query;
        return openConnection(getUrl);
    }

    private void readResponse(HttpConnection conn) throws IOException, EOFException {
        DataInputStream data = conn.openDataInputStream();
        // The tag is the dispatcher's slot index, so it can route and then clear the right pending
        // entry.
        dispatcher.readResponse(requestTags[head], data);
        data.close();
    }

    private void processNext() {
        // Empty ring: the caller's loop does the waiting.
        if (head == tail) {
            return;
        }
        System.out.println(requestTags[head] + " Do HTTP-Connection ");
        // Kept so the finally block can tell whether a timeout cleared the ring during this send.
        DataNode request = requests[head];
        HttpConnection conn = null;
        try {
            if (useGet == 0) {
                conn = openConnection(url);
                DataOutputStream sink = conn.openDataOutputStream();
                dispatcher.writeRequest(requests[head], sink);
                sink.close();
            } else {
                conn = buildGetRequest();
            }
            int responseCode = conn.getResponseCode();
            if (responseCode == 200) {
                readResponse(conn);
            } else if (useGet == 0) {
                // POST was refused: switch to GET for this and all later requests
                System.out.println("post failed, trying get");
                // Set before building the retry, since openConnection picks the method from this
                // flag.
                useGet = 1;
                conn = buildGetRequest();
                int retryCode = conn.getResponseCode();
                if (retryCode == 200) {
                    readResponse(conn);
                } else {
                    throw new IOException("HTTP " + retryCode);
                }
            } else {
                throw new IOException("HTTP " + responseCode);
            }
        } catch (Throwable t) {
            // Connection and permission failures get fixed messages; anything else reports its own
            // text. Either way the dispatcher fails the slot for this tag.
            if (t instanceof ConnectionNotFoundException) {
                lastError = "TCP serverConnection failed!";
            } else if (t instanceof SecurityException) {
                lastError = "User did not allow serverConnection";
            } else {
                lastError = t.toString();
            }
            t.printStackTrace();
            System.err.println(requestTags[head] + " Error: " + lastError);
            dispatcher.onCommFailure(lastError, requestTags[head]);
        } finally {
            // A timeout may have emptied the queue meanwhile: then head no longer holds this request.
            synchronized (this) {
                if (requests[head] == request) {
                    requests[head] = null;
                    head = (head + 1) % requests.length;
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (IOException iOException) {}
            }
            synchronized (ioThread) {
                ioThread.notify();
            }
        }
        // With an exit pending, the current screen is cleared and set again after each send
        // attempt.
        if (GekkoMIDlet.exitRequested) {
            GekkoMIDlet.display.setCurrent(null);
            GekkoMIDlet.display.setCurrent(GekkoMIDlet.getCurrentScreen());
        }
    }

    /**
     * https URLs are cast to HttpsConnection; both kinds get a binary content type and the method
     * useGet selects at this moment.
     */
    private HttpConnection openConnection(String url) throws IOException {
        HttpConnection conn;
        if (url.startsWith("https")) {
            conn = (HttpsConnection) Connector.open(url);
        } else {
            conn = (HttpConnection) Connector.open(url);
        }
        conn.setRequestProperty("Content-Type", "binary/octet-stream");
        if (useGet == 0) {
            conn.setRequestMethod("POST");
        } else {
            conn.setRequestMethod("GET");
        }
        return conn;
    }

    /**
     * Called from any thread. When the tail slot is still occupied the dispatcher gets the failure
     * for this tag and false is returned; otherwise the request is stored and tail advances modulo
     * 20.
     */
    public final synchronized boolean submit(int tag, DataNode request) {
        if (requests[tail] != null) {
            System.err.println(tag + " Queue was full: " + tail);
            lastError = "Queue was full";
            dispatcher.onCommFailure(lastError, tag);
            return false;
        }
        requests[tail] = request;
        requestTags[tail] = tag;
        tail = (tail + 1) % requests.length;
        synchronized (ioThread) {
            ioThread.notify();
        }
        if (errorWaiting) {
            synchronized (errorThread) {
                errorThread.notify();
            }
        }
        return true;
    }

    /**
     * Drops every queued request, including one being sent, so processNext will not advance head
     * for it; tags are left as they were.
     */
    private synchronized void clearSlots() {
        for (int i = 0; i < requests.length; i++) {
            requests[i] = null;
        }
        tail = 0;
        head = 0;
    }

    // Runs on the error thread: empties the queue after an error and when requests time out
    private static final class TimeoutWatcher implements Runnable {
        private final RequestQueue queue;

        TimeoutWatcher(RequestQueue queue) {
            this.queue = queue;
        }

        /**
         * Loops forever, checking every 3 seconds.
         */
        @Override
        public final void run() {
            System.out.println("Started " + Thread.currentThread().getName());
            while (true) {
                try {
                    if (queue.errorWaiting) {
                        queue.clearSlots();
                    }
                    checkTimeout();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                synchronized (this) {
                    try {
                        wait(3000L);
                    } catch (InterruptedException interruptedException) {
                    }
                }
            }
        }

        // Empties the request queue when the dispatcher reports timed-out requests
        private void checkTimeout() {
            // checkTimeouts has already failed the expired slots; clearing then also drops queued
            // requests that had not expired.
            if (queue.dispatcher.checkTimeouts()) {
                queue.lastError = "Timeout!";
                queue.clearSlots();
            }
        }
    }

    // Runs on the IO thread: sends the queued requests one after another
    private static final class RequestSender implements Runnable {
        private final RequestQueue queue;

        RequestSender(RequestQueue queue) {
            this.queue = queue;
        }

        /**
         * Loops while running; an empty ring makes it pause up to 500 ms before polling again, so
         * it does not spin.
         */
        @Override
        public final void run() {
            System.out.println("Started " + Thread.currentThread().getName());
            while (queue.running) {
                queue.processNext();
                if (queue.tail == queue.head) {
                    synchronized (this) {
                        try {
                            wait(500L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
