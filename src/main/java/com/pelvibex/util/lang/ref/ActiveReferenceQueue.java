/*
 * A process-wide reference queue whose single daemon thread blocks for enqueued references and
 * runs each one that implements Runnable. References registered with this queue are handled by
 * that thread once the collector enqueues them. poll and both remove overloads are overridden to
 * throw, so only the worker thread dequeues. A failure in one reference's run is printed and the
 * loop goes on, except ThreadDeath, which ends the thread.
 */
package com.pelvibex.util.lang.ref;

import com.pelvibex.util.ExceptionUtil;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;

public final class ActiveReferenceQueue extends ReferenceQueue<Object> implements Runnable {

    /**
     * Eager static initialization means the worker thread starts as soon as the class is loaded.
     */
    private static final ActiveReferenceQueue singleton = new ActiveReferenceQueue();

    public static ActiveReferenceQueue getInstance() {
        return singleton;
    }

    private ActiveReferenceQueue() {
        final Thread thread = new Thread(this, "ActiveReferenceQueue");
        thread.setPriority(Thread.MIN_PRIORITY);
        // A daemon thread does not keep the JVM alive once all other threads finish.
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public Reference<?> poll() {
        // Throwing here keeps outside callers from taking references that the worker thread is
        // meant to run.
        throw new UnsupportedOperationException();
    }

    @Override
    public Reference<?> remove(long timeout) throws IllegalArgumentException, InterruptedException {
        throw new InterruptedException();
    }

    @Override
    public Reference<?> remove() throws InterruptedException {
        throw new InterruptedException();
    }

    /**
     * this method is the run() method of thread which monitors the reference queue for any
     * garbaged references.
     */
    public void run() {
        while (true) {
            try {
                // calls the superclass directly, since the overridden remove methods always throw
                final Reference<?> r = super.remove(0L);
                // Only Runnable references carry cleanup work; any other reference is reported
                // with its class and dropped.
                if (r instanceof Runnable) {
                    try {
                        ((Runnable) r).run();
                    }
                    catch (ThreadDeath t) {
                        // ThreadDeath is rethrown so a stop request ends the thread instead of
                        // being printed.
                        throw t;
                    }
                    catch (Throwable t) {
                        // Other throwables are printed, so one failing cleanup does not stop the
                        // loop.
                        ExceptionUtil.printStackTrace(t);
                    }
                }
                else System.err.println("A reference not implementing runnable has been added to the Utilities.activeReferenceQueue (): " + r.getClass());
            }
            catch (InterruptedException e) {
                // An interrupt is printed and the loop keeps waiting, so the thread never exits
                // this way.
                ExceptionUtil.printStackTrace(e);
            }
        }
    }
}
