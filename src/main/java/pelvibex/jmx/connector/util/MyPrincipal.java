/*
 * Principal identified only by its name: two instances are equal when their names are equal,
 * hashCode and toString use the name, and it is Serializable.
 */
package pelvibex.jmx.connector.util;

import java.io.Serializable;
import java.security.Principal;

public class MyPrincipal implements Principal, Serializable {
    private String m_name;

    public MyPrincipal(String name) {
        m_name = name;
    }

    public String getName() {
        return m_name;
    }

    public boolean equals(Object o) {
        return (o instanceof MyPrincipal) && m_name.equals(((MyPrincipal) o).m_name);
    }

    public int hashCode() {
        return m_name.hashCode();
    }

    public String toString() {
        return m_name;
    }
}
