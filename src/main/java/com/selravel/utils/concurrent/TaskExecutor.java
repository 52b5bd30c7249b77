/*
 * Gives the app one lazily created ThreadPoolManager and forwards worker, delayed and main-thread
 * posts to it.
 */
package com.selravel.utils.concurrent;

public class TaskExecutor {

    private static volatile ThreadPoolManager pool;

    private static ThreadPoolManager getExecutor() {
        if (pool == null) {
            synchronized (TaskExecutor.class) {
                // The second null check under the class lock stops two racing first callers from
                // each building a pool.
                if (pool == null) {
                    pool = new ThreadPoolManager(4, 8, 2);
                }
            }
        }
        return pool;
    }

    public static void postDelayed(long delay, Runnable r) {
        getExecutor().postDelayed(delay, r);
    }

    public static void execute(Runnable r) {
        getExecutor().execute(r);
    }

    public static void postToMainThread(Runnable r) {
        getExecutor().postToMainThread(r);
    }

}
