/*
 * Runs submitted tasks on one shared cached thread pool, which is created on first use and created
 * again after it has been shut down.
 */
package com.garvotia.tools.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ThreadUtil {

    private static ExecutorService executorService;

    /**
     * Synchronized so that concurrent first submits create only one pool.
     */
    public static synchronized void initExecutorService() {
        if (executorService == null || executorService.isShutdown()) {
            executorService = Executors.newCachedThreadPool();
        }
    }

    public static Future<?> submit(Runnable runnable) {
        initExecutorService();
        return executorService.submit(runnable);
    }

    /**
     * Lets queued and running tasks finish, but the next submit starts a fresh pool.
     */
    public static void shoutDown() {
        if (executorService != null) {
            executorService.shutdown();
        }
    }

    /**
     * Blocks the caller for 9000 ms.
     */
    public static void sleep2s() {
        try {
            Thread.sleep(9000l);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


}
