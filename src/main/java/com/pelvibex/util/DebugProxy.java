/*
 * Wraps an object in a dynamic proxy that logs each call to standard error. The log shows the
 * method name, its arguments and the returned value, and the call is then forwarded to the wrapped
 * object. The proxy implements the interfaces that ReflectionUtil.getAllInterfaces reports for the
 * object's class.
 */
package com.pelvibex.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class DebugProxy implements InvocationHandler {
    public static Object newInstance(Object obj) {
        return Proxy.newProxyInstance(obj.getClass().getClassLoader(),
                ReflectionUtil.getAllInterfaces(obj.getClass()),
                new DebugProxy(obj));
    }

    private Object obj;

    private DebugProxy(Object obj) {
        this.obj = obj;
    }

    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
        Object result;
        try {
            System.err.print(m.getName()+"(");
            if(args!=null) {
                for(int i=0;i<args.length;i++) {
                    if(i>0) System.err.print(", ");
                    System.err.print(args[i]);
                }
            }
            System.err.print(")");
            // If the call throws, " returned" is never printed, so the log line is left
            // unfinished.
            result = m.invoke(obj, args);
            System.err.println(" returned "+result);
        } catch (InvocationTargetException e) {
            // Unwrapping rethrows the target's own exception, so callers see the same exception as
            // they would without the proxy.
            throw e.getTargetException();
        } finally {
            System.err.flush();
        }
        return result;
    }
}
