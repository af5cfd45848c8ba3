/*
 * Runs background tasks on one lazily created, process-wide ThreadPoolExecutor reached through
 * executeRunnable. Tasks fill 5 core threads first, then wait in a bounded queue of 210. Only when
 * that queue is full does the pool add threads, up to 60, and those extra threads exit after 1
 * idle second. With 60 threads busy and 210 tasks queued, the next task is rejected and execute
 * throws RejectedExecutionException under the default handler.
 */
package com.obvalin.ttsdk.server.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPool {
    private static final int CORE_POOL_SIZE = 5;
    private static final int MAXIMUM_POOL_SIZE = 60;
    private static final int KEEP_ALIVE = 1;

    private static final int QUEUE_SIZE = 210;

    private ThreadPoolExecutor mThreadPool;
    private static ThreadPool mInstance;

    private final static BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(QUEUE_SIZE);

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        // Numbers threads TH#1, TH#2 and so on across the pool's lifetime.
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "TH#" + mCount.getAndIncrement());
        }
    };

    private ThreadPool() {
        mThreadPool = new ThreadPoolExecutor(
                CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
                TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);
    }

    private void execute(Runnable runnable) {
        mThreadPool.execute(runnable);
    }

    /**
     * Synchronized so concurrent first callers build only one executor.
     */
    private synchronized static ThreadPool getInstance() {
        if (mInstance == null) {
            mInstance = new ThreadPool();
        }
        return mInstance;
    }

    public static void executeRunnable(Runnable runnable) {
        getInstance().execute(runnable);
    }
}
