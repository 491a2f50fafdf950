/*
 * Tracks objects weakly and prints a line when the collector reclaims each one. track adds a weak
 * reference, registered with this tracker's own queue, to a list. A daemon thread started by the
 * constructor blocks on that queue, prints the reference's saved name, and removes it from the
 * list. Objects are identified by a name made of class name and identity hash code, captured when
 * tracking starts.
 */
package com.pelvibex.util.lang.ref;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class GCTracker implements Runnable {

    private static GCTracker SINGLETON = new GCTracker();

    /**
     * Instance field initializers run before this body, so refQueue exists before the thread
     * starts reading it.
     */
    private GCTracker() {
        Thread thread = new Thread(this, "GCTracker");
        thread.setDaemon(true);
        thread.start();
    }

    public static GCTracker getInstance() {
        return SINGLETON;
    }

    private ArrayList refList = new ArrayList();
    private ReferenceQueue refQueue = new ReferenceQueue();

    public boolean isTracking(Object o) {
        // Matching is by this string, built the same way as in TrackableWeakReference, not by
        // reference.
        final String displayName = o.getClass().getName() + '@' + System.identityHashCode(o);
        Object[] elements = refList.toArray();
        for (int i = 0; i < elements.length; i++) {
            if (elements[i].toString().equals(displayName)) return true;
        }
        return false;
    }

    public void track(Object o) {
        // Repeated calls for the same object add nothing.
        if (isTracking(o)) return;
        TrackableWeakReference ref = new TrackableWeakReference(this, o);
        System.out.println("GCTracker: tracking " + ref);
        // The list keeps the reference object itself reachable; otherwise it could be collected
        // and never enqueued.
        refList.add(ref);
    }

    private static class TrackableWeakReference extends WeakReference {

        private String displayName;
        private final GCTracker tracker;

        public TrackableWeakReference(GCTracker tracker, Object ref) {
            super(ref, tracker.refQueue);
            this.tracker = tracker;
            // The name is captured now because get() returns null once the referent is cleared.
            displayName = ref.getClass().getName() + '@' + System.identityHashCode(ref);
        }

        public String toString() {
            return displayName;
        }
    }

    public void run() {
        while (true) {
            try {
                final Reference r = refQueue.remove();
                System.out.println("GCTracker: garbaged " + r);
                // WeakReference does not override equals, so this removes the exact reference
                // taken from the queue.
                refList.remove(r);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
