package com.pelvibex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RandomUtilTest
{
    @Test
    public void boundsAreInclusiveOverTheWholeRange()
    {
        boolean[] seen = new boolean[2];
        for(int i = 0; i < 200; i++)
        {
            seen[RandomUtil.random(0, 1)] = true;
            int n = RandomUtil.random(Integer.MAX_VALUE - 1, Integer.MAX_VALUE);
            assertTrue(n >= Integer.MAX_VALUE - 1);
            assertTrue(RandomUtil.random(0L, Long.MAX_VALUE) >= 0);
            assertTrue(RandomUtil.random(Long.MAX_VALUE - 1, Long.MAX_VALUE) >= Long.MAX_VALUE - 1);
            RandomUtil.random(Integer.MIN_VALUE, Integer.MAX_VALUE);
            RandomUtil.random(Long.MIN_VALUE, Long.MAX_VALUE);
        }
        assertTrue(seen[0] && seen[1]);
        assertEquals(7, RandomUtil.random(7, 7));
    }
}
