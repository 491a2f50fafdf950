/*
 * Checks that NotifyingStack's default collection methods reach the wrapped Stack: stream and
 * forEach see an element pushed before wrapping and one pushed through the wrapper. removeIf must
 * throw UnsupportedOperationException and leave the wrapped stack as [1, 2].
 */
package com.pelvibex.util.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.stream.Collectors;

import org.junit.Test;

public class NotifyingStackTest {

    @Test
    public void streamsAndBulkChangesSeeTheWrappedStack() {
        Stack wrapped = new Stack();
        wrapped.push("1");
        NotifyingStack stack = new NotifyingStack(wrapped);
        stack.push("2");
        assertEquals("[1, 2]", stack.stream().collect(Collectors.toList()).toString());
        List seen = new ArrayList();
        stack.forEach(seen::add);
        assertEquals("[1, 2]", seen.toString());
        try {
            stack.removeIf("1"::equals);
            fail("removeIf passed the wrapped stack by");
        } catch (UnsupportedOperationException e) {
            assertEquals("[1, 2]", wrapped.toString());
        }
    }
}
