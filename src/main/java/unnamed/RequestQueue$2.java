package unnamed;

public final class RequestQueue$2 implements Runnable {
    public final RequestQueue owner;

    RequestQueue$2(RequestQueue queue) {
        this.owner = queue;
    }

    @Override
    public final void run() {
        System.out.println("Started " + Thread.currentThread().getName());
        while (RequestQueue.isRunning(owner)) {
            RequestQueue.runProcessNext(owner);
            if (RequestQueue.getTail(owner) == RequestQueue.getHead(owner)) {
                synchronized (this) {
                    try {
                        wait(500L);
                    } catch (InterruptedException ie) {
                        InterruptedException e = ie;
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
