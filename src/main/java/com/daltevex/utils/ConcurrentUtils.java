package com.daltevex.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ConcurrentUtils {

    /**
     * A pool of up to max daemon threads (at least one) named after name, so pools never keep the
     * JVM alive. When core is below max, idle threads end after a minute and start again with new
     * work.
     */
    public static ExecutorService newFixedThreadPool(final String name, int core, int max) {
        final AtomicInteger count = new AtomicInteger();
        final ThreadFactory factory = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                // Threads are named name-1, name-2 and so on.
                final Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        };
        // Core 2 and max 0 give 2 threads; 0 and 0 give 1.
        final int maximum = Math.max(1, Math.max(core, max));
        // Core equals maximum with an unbounded queue: threads are made up to maximum, then
        // further work waits in the queue.
        final ThreadPoolExecutor executor = new ThreadPoolExecutor(maximum, maximum, 60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), factory);
        // Lets even core threads end after 60 idle seconds.
        executor.allowCoreThreadTimeOut(core < maximum);
        return executor;
    }
}
