/*
 * Keeps one Timer per thread, created on that thread's first call, and routes every static call to
 * it, so each thread times itself.
 */
package com.pelvibex.util;

public final class TimerUtil  {

    static ThreadLocal timerLocal = new ThreadLocal() {
        protected Object initialValue() {
            return new Timer();    
        }
    };

    public static void reset() {
        ((Timer) timerLocal.get()).reset();
    }

    public static long elapsed() {
        return ((Timer) timerLocal.get()).elapsed();
    }

    public static void print(String s) {
        ((Timer) timerLocal.get()).print(s);
    }

    /**
     * Prints before resetting, so the printed time covers the interval the reset ends.
     */
    public static void printAndReset(String s) {
        Timer timer = ((Timer) timerLocal.get());
        timer.print(s);
        timer.reset();
    }

}

// !-- EOF TimerUtil.java --!
