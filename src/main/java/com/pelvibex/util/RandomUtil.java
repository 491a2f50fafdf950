package com.pelvibex.util;

import java.util.concurrent.ThreadLocalRandom;

public class RandomUtil {
    /**
     * @return a random int from min to max, both inclusive
     */
    public static int random(int min, int max) {
        // Widening to long keeps max + 1 from overflowing when max is Integer.MAX_VALUE.
        return (int)random((long)min, (long)max);
    }

    /**
     * @return a random long from min to max, both inclusive
     */
    public static long random(long min, long max) {
        // An empty or single-value range gives min and never throws.
        if(min >= max) {
            return min;
        }
        if(max == Long.MAX_VALUE) {
            if(min == Long.MIN_VALUE) {
                // The full long range, so any long can come out.
                return ThreadLocalRandom.current().nextLong();
            }
            // max + 1 would overflow, so the draw is shifted down by one. For min 5 it draws from
            // 4 to max - 1 and adds 1.
            return ThreadLocalRandom.current().nextLong(min - 1, max) + 1;
        }
        return ThreadLocalRandom.current().nextLong(min, max + 1);
    }

    public static boolean randomBoolean() {
        return ThreadLocalRandom.current().nextBoolean();
    }

    /**
     * @param value the value to use, or null for a random one
     */
    public static boolean randomBoolean(Boolean value) {
        return value != null ? value.booleanValue() : randomBoolean();
    }
}
