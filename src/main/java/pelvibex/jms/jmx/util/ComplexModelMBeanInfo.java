/*
 * Extends the standard model MBean info into a tree in which each node keeps a list of child infos
 * and optional text, and toElement turns the tree into DOM elements. buildElement names each
 * element from the MBean descriptor's CONFIG_XML_ELEM_ID field and appends the children's elements
 * depth-first. It then sets one XML attribute for each MBean attribute whose descriptor has a
 * DEFAULT_VALUE, and adds the text last. The four info getters never return null, so the loops
 * here can read length directly.
 */
package pelvibex.jms.jmx.util;

import com.pelvibex.xml.dom.DOMUtil;

import pelvibex.management.DescriptorConstants;

import java.util.ArrayList;

import javax.management.Descriptor;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.ObjectName;
import javax.management.modelmbean.ModelMBeanAttributeInfo;
import javax.management.modelmbean.ModelMBeanConstructorInfo;
import javax.management.modelmbean.ModelMBeanInfo;
import javax.management.modelmbean.ModelMBeanInfoSupport;
import javax.management.modelmbean.ModelMBeanNotificationInfo;
import javax.management.modelmbean.ModelMBeanOperationInfo;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ComplexModelMBeanInfo extends ModelMBeanInfoSupport
{
    /**
     * Child nodes in insertion order; add accepts duplicates, and contains and remove compare with
     * equals.
     */
    ArrayList m_childInfos = new ArrayList();

    String m_strPCDATA = null;

    public ComplexModelMBeanInfo(
        String className,
        String description,
        ModelMBeanAttributeInfo[] attributes,
        ModelMBeanConstructorInfo[] constructors,
        ModelMBeanOperationInfo[] operations,
        ModelMBeanNotificationInfo[] notifications)
    {
        super(className, description, attributes, constructors, operations, notifications);
    }

    public ComplexModelMBeanInfo(
        String className,
        String description,
        ModelMBeanAttributeInfo[] attributes,
        ModelMBeanConstructorInfo[] constructors,
        ModelMBeanOperationInfo[] operations,
        ModelMBeanNotificationInfo[] notifications,
        Descriptor mbeanDescriptor)
    {
        super(className, description, attributes, constructors, operations, notifications, mbeanDescriptor);
    }

    /**
     * Copies only the standard info, so the copy starts with no children and no text even when
     * info is itself a ComplexModelMBeanInfo.
     */
    public ComplexModelMBeanInfo(final ModelMBeanInfo info)
    {
        super(info);
    }

    public String getPCDATA()
    {
        return m_strPCDATA;
    }

    /**
     * Null or empty becomes an empty ModelMBeanAttributeInfo array, whose runtime type lets
     * buildElement's cast to ModelMBeanAttributeInfo[] succeed when there are no attributes; the
     * other three getters follow the same rule.
     */
    public MBeanAttributeInfo[] getAttributes()
    {
        MBeanAttributeInfo[] oInfo = super.getAttributes();
        if (oInfo == null || oInfo.length == 0)
            return new ModelMBeanAttributeInfo[0];
        else
            return oInfo;
    }

    public MBeanOperationInfo[] getOperations()
    {
        MBeanOperationInfo[] oInfo = super.getOperations();
        if (oInfo == null || oInfo.length == 0)
            return new ModelMBeanOperationInfo[0];
        else
            return oInfo;
    }

    public MBeanConstructorInfo[] getConstructors()
    {
        MBeanConstructorInfo[] oInfo = super.getConstructors();
        if (oInfo == null || oInfo.length == 0)
            return new ModelMBeanConstructorInfo[0];
        else
            return oInfo;
    }

    public MBeanNotificationInfo[] getNotifications()
    {
        MBeanNotificationInfo[] oInfo = super.getNotifications();
        if (oInfo == null || oInfo.length == 0)
            return new ModelMBeanNotificationInfo[0];
        else
            return oInfo;
    }

    public void setPCDATA(String strPCData)
    {
        m_strPCDATA = strPCData;
    }

    public void addModelMBeanInfo(ComplexModelMBeanInfo info)
    {
        m_childInfos.add(info);
    }

    /**
     * Removes only the first element equal to info, so if info was added twice one copy stays.
     */
    public void removeModelMBeanInfo(ComplexModelMBeanInfo info)
    {
        if (m_childInfos.contains(info))
            m_childInfos.remove(info);
    }

    public boolean contains(ComplexModelMBeanInfo info)
    {
        return m_childInfos.contains(info);
    }

    public boolean hasChildren()
    {
        return m_childInfos.size() > 0;
    }

    /**
     * Copies the children into a new array, so changing the returned array does not change this
     * node.
     */
    public ComplexModelMBeanInfo[] elements()
    {
        ComplexModelMBeanInfo infos[] = new ComplexModelMBeanInfo[m_childInfos.size()];

        for (int j = 0; j < m_childInfos.size(); j++)
        {
            infos[j] = (ComplexModelMBeanInfo) m_childInfos.get(j);
        }

        return infos;
    }

    /**
     * Prints this node's standard info, then each attribute's default value on its own line (a
     * missing value prints as "null"), then recurses into the children depth-first.
     */
    public void print()
    {
        System.out.println(super.toString());
        for (int i = 0; i < getAttributes().length; i++)
            System.out.println(
                ((ModelMBeanAttributeInfo) getAttributes()[i]).getDescriptor().getFieldValue(DescriptorConstants.DEFAULT_VALUE));

        for (int j = 0; j < m_childInfos.size(); j++)
        {
            ((ComplexModelMBeanInfo) m_childInfos.get(j)).print();
        }
    }

    /**
     * The returned element belongs to the new document but is not appended to it, so a caller
     * using it in another document has to import or adopt it.
     */
    public Element toElement() throws Exception
    {
        Document doc = null;

        doc = DOMUtil.createDOMBuilder(false, null, null).newDocument();

        return buildElement(doc);
    }

    /**
     * Every branch yields the same text as val.toString(), e.g. Integer 42 gives "42" and
     * Boolean.TRUE gives "true"; only null differs, and it maps to the empty string.
     */
    private String valueToString(Object val)
    {
        String value = "";

        if (val == null)
            value = "";
        else if (val instanceof String)
        {
            value = (String) val;
            value = value == null ? "" : value;
        }
        else if (val instanceof Boolean)
            value = ((Boolean) val).booleanValue() + "";
        else if (val instanceof Long)
            value = ((Long) val).longValue() + "";
        else if (val instanceof Float)
            value = ((Float) val).floatValue() + "";
        else if (val instanceof Short)
            value = ((Short) val).shortValue() + "";
        else if (val instanceof Integer)
            value = ((Integer) val).intValue() + "";
        else if (val instanceof Byte)
            value = ((Byte) val).byteValue() + "";
        else if (val instanceof ObjectName)
            value = ((ObjectName) val).toString();
        else
            value = val.toString();

        return value;
    }

    private Element buildElement(Document document) throws Exception
    {
        Element element = null;

        // A descriptor value that is not a String makes the cast throw, and one that is not a
        // valid XML name makes createElement throw a DOMException; either propagates out of
        // toElement.
        element =
            document.createElement(
                (String) getMBeanDescriptor().getFieldValue(DescriptorConstants.CONFIG_XML_ELEM_ID));

        if (hasChildren())
        {
            ComplexModelMBeanInfo[] infos = this.elements();

            for (int j = 0; j < infos.length; j++)
            { //for
                // Each child builds into the same document, so its element can be appended without
                // importing it.
                element.appendChild(infos[j].buildElement(document));
            }
        }

        //processing attributes
        appendAttributes(
            element,
            (ModelMBeanAttributeInfo[]) this.getAttributes());

        //process value (PCDATA)
        if (m_strPCDATA != null)
            element.appendChild(document.createTextNode(m_strPCDATA));

        return element;
    }

    private void appendAttributes(Element element, ModelMBeanAttributeInfo[] infos)
    {
        for (int i = 0; i < infos.length; i++)
        {
            Object value = infos[i].getDescriptor().getFieldValue(DescriptorConstants.DEFAULT_VALUE);
            // Attributes with no default value are left out of the element instead of being
            // written as empty strings.
            if (value != null)
            {
                String valueStr = valueToString(value);
                valueStr = valueStr == null ? "" : valueStr;

                // The MBean attribute name becomes the XML attribute name, so a later attribute
                // with the same name overwrites an earlier one.
                element.setAttribute(infos[i].getName(), valueStr);
            }
        } //for
    }
}
