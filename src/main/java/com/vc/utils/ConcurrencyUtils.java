/*
 * Shares one cached thread pool for background work across the application, handed out through
 * provideExecutor.
 */
package com.vc.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ConcurrencyUtils {

    private static final AtomicInteger sThreadNumber = new AtomicInteger(1);

    /**
     * Threads are made on demand and reused when idle; they are daemon threads named
     * ConcurrencyUtils-1, ConcurrencyUtils-2 and so on, so they don't keep the JVM from exiting.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            final Thread thread = new Thread(runnable, "ConcurrencyUtils-" + sThreadNumber.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        }
    });

    public static Executor provideExecutor() {
        return sExecutor;
    }
}
