package com.pelvibex.util;

/**
 * Use this to profile methods.
 * 
 *
 */
public final class Timer {

    String name;
    /**
     * Start time in wall-clock milliseconds, set at construction and by reset(); a system clock
     * change in between shifts elapsed().
     */
    long t;

    /** 
     * Constructs a timer for the current thread with the thread name as 
     * the timer name.
     */
    public Timer() {
        this(Thread.currentThread().getName());
    }

    /** 
     * Constructs a timer with the specified name.
     */

    public Timer(String name) {
        this.name = name;
        t = System.currentTimeMillis();
    }

    /** 
     * Resets the timer reference.
     */
    public void reset() {
        t = System.currentTimeMillis();
        System.out.println("Timer["+name+"]--> reset");
    }


    /** 
     * Get the elapsed time since this timer's creation or last reset. 
     */
    public long elapsed() {
        return System.currentTimeMillis() - t;
    }

    /** 
     * Access function for printing labels and elapsed time to stdout. 
     */
    public void print(String s) {
        // Printing does not reset, so later calls keep measuring from the same start.
        System.out.println("Timer["+name+"]--> " + s + ": " + elapsed() + " msec");
    }

}

// !-- EOF Timer.java --!
