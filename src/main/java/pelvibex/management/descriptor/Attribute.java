package pelvibex.management.descriptor;

import java.io.Serializable;

/**
 * Holds details of one attribute
 * An object can have a list of attributes. Each attribute can have one of the
 * following data types: <br> <ul> <li/>Primitive wrappers (Integer, Byte,
 * etc). <li/>String <li/>ObjectName </ul>
 *
 */
public class Attribute implements Serializable {
    private String methodName;
    private boolean objectName;
    private String methodData;

    /**
     * Construct with the following syntax: <br/> name:type:value <br/> where
     * name if the attribute name, type is the data type (which can be one of
     * the three, explained above), and value is the attribute actual value.
     */
    public Attribute(String attrib) {
        try {
            // Name is the text before the first colon. Input with no colon throws here and leaves
            // every field null.
            methodName = attrib.substring(0, attrib.indexOf(":"));
            String objectNameStr = attrib.substring(attrib.lastIndexOf(":") + 1);
            boolean isObjectName = false;
            if (objectNameStr != null)
                isObjectName = objectNameStr.equalsIgnoreCase("ObjectName");

            // Otherwise the data keeps the type too: "port:Integer:80" gives "Integer:80".
            if (isObjectName) {
                // For "pn:a=b/c=d:ObjectName" the data becomes "a=b,c=d". Slashes stand in for
                // commas, because commas separate attributes in the descriptor list.
                methodData = attrib.substring(attrib.indexOf(":") + 1,
                        attrib.lastIndexOf(":")).replace('/', ',');
                objectName = true;
            } else
                methodData = attrib.substring(attrib.indexOf(":") + 1);
        } catch (Exception e) {
            // malformed input leaves the fields unset
        }
    }

    public String getMethodName() {
        return this.methodName;
    }

    public String getMethodData() {
        return this.methodData;
    }

    public boolean isObjectName() {
        return this.objectName;
    }

}
