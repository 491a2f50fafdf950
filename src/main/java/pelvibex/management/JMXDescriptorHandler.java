package pelvibex.management;

/**
 * If component or resource descriptor has any fields whos values have to
 * evaluated before MBeanInfo building this object allows for a way to do that.
 * eg if any legalValues have to computed for any attribute these values can
 * be defined in here
 */
public interface  JMXDescriptorHandler
{
    /**
     * Returns the computed value for a descriptor field before MBeanInfo building.
     */
    public Object evaluate(Object obj,Class parentClass,String descriptorName,String configTag);
}
