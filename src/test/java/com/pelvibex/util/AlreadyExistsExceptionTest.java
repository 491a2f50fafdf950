package com.pelvibex.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AlreadyExistsExceptionTest
{
    @Test
    public void messageIsTheBundleTextWithArguments()
    {
        assertEquals("Deploy: Queue 'primary' already exists",
            new AlreadyExistsException("Deploy", "Queue", "primary").getMessage());
    }
}
