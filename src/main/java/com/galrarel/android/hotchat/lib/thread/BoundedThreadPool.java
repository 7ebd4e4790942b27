/*
 * Wraps a fixed-size ThreadPoolExecutor whose workers come from NamedThreadFactory. Submission and
 * both shutdown-then-wait paths are serialized on the object lock.
 */
package com.galrarel.android.hotchat.lib.thread;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BoundedThreadPool {
    private static final int AWAIT_TERMINATION_TIMEOUT = 10000;
    protected ThreadPoolExecutor mThreadPoolExecutor = null;

    protected BoundedThreadPool(int corePoolSize) {
        // Core and max are equal and the queue is unbounded, so extra tasks wait and are not
        // rejected while the pool runs.
        mThreadPoolExecutor = new ThreadPoolExecutor(corePoolSize, corePoolSize,
                0L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new NamedThreadFactory());
    }

    protected BoundedThreadPool(int corePoolSize, int maxPoolSize) {
        // Fixed at corePoolSize threads with a queue holding maxPoolSize tasks; when the queue is
        // full, the oldest queued task is dropped. With 2 threads and capacity 3, the sixth
        // pending submission discards the oldest waiting task.
        mThreadPoolExecutor = new ThreadPoolExecutor(corePoolSize, corePoolSize,
                0L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(maxPoolSize),
                new NamedThreadFactory(),
                new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    public synchronized void execute(Runnable command) {
        mThreadPoolExecutor.execute(command);
    }

    public boolean isShutdown() {
        return mThreadPoolExecutor.isShutdown();
    }

    public boolean isTerminated() {
        return mThreadPoolExecutor.isTerminated();
    }

    public synchronized void shutDownAndTermination() throws InterruptedException {
        // Waits at most 10 seconds and returns after that whether or not running tasks finished,
        // so check isTerminated.
        mThreadPoolExecutor.shutdown();
        mThreadPoolExecutor.awaitTermination(AWAIT_TERMINATION_TIMEOUT, TimeUnit.MILLISECONDS);
    }

    public synchronized List<Runnable> shutDownNowAndTermination() throws InterruptedException {
        // Interrupts running tasks and returns the queued ones that never started.
        List<Runnable> runnables = mThreadPoolExecutor.shutdownNow();
        mThreadPoolExecutor.awaitTermination(AWAIT_TERMINATION_TIMEOUT, TimeUnit.MILLISECONDS);
        return runnables;
    }
}
