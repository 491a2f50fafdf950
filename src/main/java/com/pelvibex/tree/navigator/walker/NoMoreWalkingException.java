/*
 * Checked exception carrying an optional task-delegation result; getResult returns null when none
 * was given.
 */
package com.pelvibex.tree.navigator.walker;

public class NoMoreWalkingException extends Exception {
    Object result;
    public NoMoreWalkingException() {}
    public NoMoreWalkingException(Object delegateTaskResult) {result = delegateTaskResult;}
    public Object getResult() {return result;}
}
