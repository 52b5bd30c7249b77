/*
 * Runs queued Runnables one after another on a single thread, blocking while the queue is empty.
 */
package com.selravel.utils.concurrent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class SerialWorkerThread extends Thread {
    private  BlockingQueue<Object> taskQueue = new LinkedBlockingQueue<>();

    public SerialWorkerThread() {
    }

    public SerialWorkerThread(String name) {
        this();
        setName(name);
    }

    public void run() {
        while (true) {
            try {
                Object t = taskQueue.take();

                // Any queued object that is not a Runnable ends the thread. An exception thrown by
                // a task also ends it, but interrupts are ignored.
                if ((t instanceof Runnable == false)
                        ) {
                    return;
                }

                ((Runnable) t).run();

                t = null;
            } catch (InterruptedException e) {
            }
        }
    }

}
