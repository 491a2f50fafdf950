/*
 * Checks that an XmlMBeanInfoBuilder made for this test object and then built gives a class
 * descriptor, an attribute, operations and a notification. Their names, types, descriptor fields,
 * impact and signature must match the expected values.
 */
package pelvibex.management.builder;

import static org.junit.Assert.assertEquals;

import javax.management.MBeanOperationInfo;
import javax.management.modelmbean.ModelMBeanAttributeInfo;
import javax.management.modelmbean.ModelMBeanNotificationInfo;
import javax.management.modelmbean.ModelMBeanOperationInfo;

import org.junit.Test;

public class XmlMBeanInfoBuilderTest
{
    @Test
    public void buildsInfoFromNestedDescriptorElements() throws Exception
    {
        XmlMBeanInfoBuilder builder = new XmlMBeanInfoBuilder(this);
        builder.build();

        assertEquals("Queue manager", builder.getClassDescriptor().getFieldValue("Description"));

        // The casts require the builder to return the Model MBean subclasses of the info types;
        // any other class fails the test with a ClassCastException before an assertion runs.
        ModelMBeanAttributeInfo attribute = (ModelMBeanAttributeInfo)builder.getMBeanAttributeInfo()[0];
        assertEquals("QueueSize", attribute.getName());
        assertEquals("int", attribute.getType());
        assertEquals("Size of the queue", attribute.getDescription());
        assertEquals("getQueueSize", attribute.getDescriptor().getFieldValue("getMethod"));
        // The descriptor field is compared as the string "10", so a numeric value would not match.
        assertEquals("10", attribute.getDescriptor().getFieldValue("currencyTimeLimit"));

        MBeanOperationInfo[] operations = builder.getMBeanOperationInfo();
        // Exactly three operations are expected and purge must come first, so the order of the
        // returned array is part of what is checked.
        assertEquals(3, operations.length);
        ModelMBeanOperationInfo purge = (ModelMBeanOperationInfo)operations[0];
        assertEquals("purge", purge.getName());
        assertEquals(MBeanOperationInfo.ACTION, purge.getImpact());
        assertEquals("queue", purge.getSignature()[0].getName());
        assertEquals("java.lang.String", purge.getSignature()[0].getType());

        ModelMBeanNotificationInfo notification = (ModelMBeanNotificationInfo)builder.getMBeanNotificationInfo()[0];
        assertEquals("queue.full", notification.getNotifTypes()[0]);
    }
}
