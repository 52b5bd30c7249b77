/*
 * Holds the execution targets behind TaskExecutor: a low-priority worker pool, an optional
 * scheduled pool, a main-looper handler and a started SerialWorkerThread. Each public method drops
 * a null runnable and hands any other to one of these.
 */
package com.selravel.utils.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {
    private static final Long keepAliveSeconds = 60L;
    private ExecutorService workerPool;
    private Map<Integer, Object> keyedLocks = new HashMap<Integer, Object>();
    private Object lock = new Object();
    private Handler mainHandler;
    private SerialWorkerThread looperThread;
    private ScheduledThreadPoolExecutor scheduledPool;

    public ThreadPoolManager(int coreWorkers, int maxWorkers, int scheduledWorkers) {
        // Because the LinkedBlockingQueue is unbounded, the executor queues tasks once coreWorkers
        // threads are busy and starts no more. maxWorkers and the 60-second keep-alive therefore
        // never add threads.
        workerPool = new ThreadPoolExecutor(coreWorkers, maxWorkers,
                keepAliveSeconds, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new NamedThreadFactory(Thread.MIN_PRIORITY));

        if (scheduledWorkers > 0) {
            scheduledPool = new ScheduledThreadPoolExecutor(scheduledWorkers);
        }

        mainHandler = new Handler(Looper.getMainLooper());
        looperThread = new SerialWorkerThread(TaskExecutor.class.getName());
        looperThread.start();
    }

    public void postDelayed(long delayMillis, Runnable r) {
        final Runnable runnable = r;
        if (runnable == null) {
            return;
        }
        // Runs on the main thread after the delay, not on a pool thread, so the runnable must
        // finish quickly.
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public void execute(Runnable r) {
        final Runnable runnable = r;
        if (runnable == null) {
            return;
        }
        workerPool.execute(runnable);
    }

    public void postToMainThread(Runnable r) {
        final Runnable runnable = r;
        if (runnable == null) {
            return;
        }
        mainHandler.post(runnable);
    }

}
