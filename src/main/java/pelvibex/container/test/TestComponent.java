/*
 * A minimal component whose setLoggerClass and start only print a message, and only when the
 * CONTAINER.DEBUG system property is true.
 */
package pelvibex.container.test;

import pelvibex.container.PelvibexComponentSupport;

public class TestComponent extends PelvibexComponentSupport {
    private final boolean debug=Boolean.getBoolean("CONTAINER.DEBUG");

    public void setLoggerClass(String s) {
        if(debug)
            System.out.println("TestComponent::setLoggerClass");
    }


    @Override
    public void start() {
        if(debug)
            System.err.println("I am staring: "+getClass() + hashCode());
        return;
    }

}
