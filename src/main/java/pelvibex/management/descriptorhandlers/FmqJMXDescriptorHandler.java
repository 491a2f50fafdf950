/*
 * Converts a descriptor key and its string value into a typed object, choosing the conversion by
 * the key. Most branches split the value on commas and build each piece through handleValue, which
 * calls the target type's one-String constructor. That lets Dependency and Attribute parse their
 * own pieces. Keys that match no branch give null.
 */
package pelvibex.management.descriptorhandlers;

import com.pelvibex.swing.filechooser.ExtensionFileFilter;
import com.pelvibex.util.ExceptionUtil;
import com.pelvibex.util.StringUtil;
import com.pelvibex.util.lang.ClassUtil;

import pelvibex.management.DescriptorConstants;
import pelvibex.management.JMXDescriptorHandler;
import pelvibex.management.descriptor.Attribute;
import pelvibex.management.descriptor.Dependency;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

public class FmqJMXDescriptorHandler implements JMXDescriptorHandler {
    /**
     * Primitive return types are swapped for their wrapper classes first, because handleValue
     * needs a public String constructor and primitive classes have none.
     */
    public Object evaluate(Object owner, Class returnType, String key, String value) {
        if(returnType.isPrimitive())
            returnType=(Class) ClassUtil.PRIMITIVE_WRAPPER_CLASSES.get(returnType);
        return resolveValue(owner, returnType, key, value);
    }

    /**
     * Any failure, such as a missing String constructor or a constructor that throws, is printed
     * and turns into a null result. The caller sees only that null.
     */
    public Object handleValue(String value, Class type) {
        Object obj = null;
        try {
            Constructor constructor = type.getConstructor(new Class[]{String.class});
            obj = constructor.newInstance(new Object[]{value});
        } catch (Exception e) {
            ExceptionUtil.printStackTrace(e);
        }
        return obj;
    }

    /**
     * contains is case-sensitive here, unlike the equalsIgnoreCase checks used for the other keys.
     * "tableHeader" is caught by its own branch first, so its entry in this list is never reached.
     */
    private static final List BOOLEAN_KEYS = Arrays.asList(new String[]{"password", "optional", "expert", "dynamic",
            "canEditAsText", "hidden", "hidesProperties", "refresh", "changeDefault", "primitive", "restart", "files",
            "directories", "HasPCData", "tableHeader"});

    private Object resolveValue(Object owner, Class returnType, String key, String value) {
        if(key.equalsIgnoreCase("propertyEditor")) {
            try {
                return ClassUtil.loadClass(value, owner.getClass().getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new RuntimeException("Exception while loading the resource", e);
            }
        }
        else if (key.equalsIgnoreCase(DescriptorConstants.LEGAL_VALUES) || key.equalsIgnoreCase(DescriptorConstants.PROPERTY_SET)) {
            StringTokenizer st = new StringTokenizer(value, ",");
            // The array is sized by countTokens before any token is read, so there is one slot for
            // each non-empty comma-separated piece.
            Object[] result = new Object[st.countTokens()];
            int i = 0;

            while (st.hasMoreTokens()) {
                String token = st.nextToken().trim();
                // Each piece is converted to the property's own type. For Integer, "1, 2" gives
                // the objects 1 and 2 after trimming.
                result[i++] = handleValue(token, returnType);
            }
            return result;

        } else if (key.equalsIgnoreCase(DescriptorConstants.CHILD_CONFIG)) {
            StringTokenizer st = new StringTokenizer(value, ",");
            String[] result = new String[st.countTokens()];
            int i = 0;

            while (st.hasMoreTokens())
                result[i++] = st.nextToken().trim();

            return result;

        } else if (key.equalsIgnoreCase(DescriptorConstants.DEPENDENCIES)) {
            StringTokenizer stk = new StringTokenizer(value, ",");
            Dependency[] result = new Dependency[stk.countTokens()];
            int i = 0;

            while (stk.hasMoreTokens()) {
                String depStr = stk.nextToken().trim();
                if (value.length() == 0)
                    continue;
                // Each piece is built through Dependency's String constructor, which splits it
                // again on colons.
                result[i++] = (Dependency) handleValue(depStr, Dependency.class);
            }

            return result;

        } else if (key.equalsIgnoreCase(DescriptorConstants.ATTRIBUTES)) {
            // Because the value is split on commas, ObjectName values inside an attribute must use
            // '/' in place of ','. Attribute turns the '/' back into ',' after the split.
            StringTokenizer stk = new StringTokenizer(value, ",");
            Attribute[] values = new Attribute[stk.countTokens()];

            int i = 0;
            while (stk.hasMoreTokens()) {
                Attribute attrib;
                String str = stk.nextToken().trim();
                attrib = (Attribute) handleValue(str, Attribute.class);
                values[i++] = attrib;
            }
            return values;

        } else if (key.equalsIgnoreCase("index") || key.equalsIgnoreCase(DescriptorConstants.PROPERTY_SET_INDEX))
            return new Integer(value);

        else if (key.equalsIgnoreCase("filter")) {

            ArrayList extensions = new ArrayList();
            // The expected form is "ext1,ext2:description". For "xml,xsl:XML files" this gives the
            // extensions "xml" and "xsl" and the description "XML files". A value with no colon
            // makes idx -1 and substring throws.
            int idx = value.indexOf(":");
            StringTokenizer st = new StringTokenizer(value.substring(0, idx), ",");

            while (st.hasMoreTokens())
                extensions.add(st.nextToken());

            return new ExtensionFileFilter((String[]) extensions.toArray(new String[0]), value.substring(idx + 1));

        } else if (key.equalsIgnoreCase("tableHeader")) {

            return StringUtil.getTokens(value, ",", true);
        } else if (BOOLEAN_KEYS.contains(key))
            return Boolean.valueOf(value);
        else if (key.equalsIgnoreCase(DescriptorConstants.DEFAULT_VALUE) || key.equalsIgnoreCase(DescriptorConstants.MIN_VALUE) || key.equalsIgnoreCase(DescriptorConstants.MAX_VALUE))
            return handleValue(value, returnType);

        // Keys that match none of the branches above resolve to null.
        return null;
    }
}
