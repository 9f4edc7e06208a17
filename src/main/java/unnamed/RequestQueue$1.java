package unnamed;

public final class RequestQueue$1 implements Runnable {
    public final RequestQueue owner;

    RequestQueue$1(RequestQueue queue) {
        this.owner = queue;
    }

    @Override
    public final void run() {
        System.out.println("Started " + Thread.currentThread().getName());
        while (true) {
            try {
                if (RequestQueue.isErrorWaiting(owner)) {
                    RequestQueue.resetQueue(owner);
                }
                checkTimeout();
            } catch (Exception e) {
                Exception ex = e;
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
        if (RequestQueue.getOwner(owner).checkTimeouts()) {
            RequestQueue.setLastError(owner, "Timeout!");
            RequestQueue.resetQueue(owner);
        }
    }
}
