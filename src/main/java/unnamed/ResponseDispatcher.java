/*
 * Keeps up to 20 pending requests in parallel slot arrays whose index doubles as the RequestQueue
 * tag. enqueue fills the slot at tail, submits the request and sets its deadline. A response is
 * decoded node by node by the serializer and given to the subclass's handleResponse before the
 * slot is cleared; a failure or expired deadline runs the slot's FailureListener and clears it.
 * The callbacks array is the lock for slot changes, and serializer must be set before the first
 * request is sent.
 */
package unnamed;

import com.veltenia.midlet.GekkoMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public abstract class ResponseDispatcher {
    public RequestQueue requestQueue;
    public Object[] payloads = new Object[20];
    public FailureListener[] callbacks = new FailureListener[20];
    public long[] deadlines = new long[20];
    public int[] tags = new int[20];
    public final GekkoMIDlet midlet;
    public int tail = 0;

    public MessageRegistry serializer;

    /**
     * Creating the queue starts its threads immediately.
     */
    public ResponseDispatcher(String url, GekkoMIDlet midlet) {
        this.midlet = midlet;
        this.requestQueue = new RequestQueue(this, url);
    }

    public abstract boolean handleResponse(DataNode node);

    public final boolean readResponse(int id, DataInputStream in) {
        DataNode node = null;
        // Reads until the serializer returns null; handleResponse results are ignored.
        while ((node = serializer.read(in)) != null) {
            handleResponse(node);
        }
        clearSlot(id);
        return true;
    }

    public final void clearSlot(int index) {
        synchronized (callbacks) {
            callbacks[index] = null;
            payloads[index] = null;
            deadlines[index] = 0L;
            System.out.println("" + index + " cleared");
        }
    }

    public final void onCommFailure(String reason, int index) {
        System.err.println("" + index + " Communication failed");
        // Negative indices carry no slot and are only logged.
        if (index < 0) {
            return;
        }
        synchronized (callbacks) {
            // A timeout and a failed request may both report the same slot; only the first finds its callback.
            if (callbacks[index] != null) {
                callbacks[index].onFailure();
            }
            clearSlot(index);
        }
    }

    public final void enqueue(FailureListener cb, Object data, DataNode request, long retryMs, int tag) {
        synchronized (callbacks) {
            payloads[tail] = data;
            callbacks[tail] = cb;
            tags[tail] = tag;
            System.out.println("" + tail + " Enqueued " + cb);
            requestQueue.submit(tail, request);
            // The deadline is set after submit, so a refused submit leaves a deadline but no
            // callback, which checkTimeouts skips. Example: retryMs 30000 expires 30 seconds
            // later.
            deadlines[tail] = System.currentTimeMillis() + retryMs;
            tail = (tail + 1) % callbacks.length;
        }
    }

    // Fails every pending slot whose deadline has passed
    public final boolean checkTimeouts() {
        boolean any = false;
        int i = 0;
        while (i < callbacks.length) {
            if (callbacks[i] != null && deadlines[i] > 0L && deadlines[i] < System.currentTimeMillis()) {
                System.out.println("" + i + " Time out");
                onCommFailure("Timed out", i);
                any = true;
            }
            ++i;
        }
        return any;
    }

    public final void writeRequest(DataNode node, DataOutputStream out) {
        serializer.write(node, out);
    }

    public final byte[] serialize(DataNode node) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        // A null node yields an empty array.
        if (node != null) {
            serializer.write(node, out);
        }
        return buffer.toByteArray();
    }
}
