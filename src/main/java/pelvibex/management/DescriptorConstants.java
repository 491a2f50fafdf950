package pelvibex.management;

/**
 *  This class contains all descriptor name constants used in xml
 *  configurtion files for declaring properties of pelvibex components.
 *  The xml files themselves define how to specify these properties
 *  If these constants are modified in this file the the corresponding
 *  xml files must be changed
 */
public class DescriptorConstants
{
    //this descriptor field when set to true means that the class whose info is described
    //should have its children resolve their info from an MBeanInfo yet to be constructed. If this
    //is not explicitly specified to be true assume that this is a leaf class & has no children
    public static String CHILD_CONFIG = "ChildConfig";

    //this is used to specify whether a class is supposed to have PCData or not
    public static String HAS_PCDATA = "HasPCData";

    //default value attribute name
    public static String DEFAULT_VALUE = "defaultValue";

    //min value attribute name
    public static String MIN_VALUE = "minValue";

    //max value attribute name
    public static String MAX_VALUE = "maxValue";

    //legal values attribute
    public static String LEGAL_VALUES = "legalValues";

    /*
     * this is the name of element in the xml config file which will always map to the identifier
     * for the class which this element describes. Identifier is to be unique within a collection of
     * sibling objects
     */
    public static String CONFIG_XML_ELEM_ID = "ID";

    /*
     * this is the name of element within the xml description which when specified
     * declares a dependency that a dependency attribute of any of its descendants will be referrring
     * to an entity & hence this entity is dependent on specified dependency
     * eg; <Dependencies>.ejb.1.0</Dependencies>
     */
    public static String DEPENDENCIES = "Dependencies";

    /*
     * this is the name of element within the xml description which when specified
     * declares a list get of all multi-element attributes which have been explicitly
     * described in this xml file as opposed to the default xml descriptors themselves
     * eg; <Attributes>NodeProperties,EventFilters</Attributes>
     */
    public static String ATTRIBUTES = "Attributes";

    /**
     * Unlike the other constants in this class, this one is final. The rest are plain static
     * fields, so reassigning one at runtime changes the name that every reader of that field sees.
     * Any value here must match the names used in the xml descriptor files.
     */
    public static final String PROPERTY_EDITOR="propertyEditor";
    // tag name for property description
    public static String PROPERTY_SET = "propertySets";

    // index for the property set
    public static String PROPERTY_SET_INDEX = "propertySetIndex";


    /**
     * Attribute name for an item's display name. It must match the xml files like the other names
     * above.
     */
    public static String ATTR_DISPLAY_NAME = "displayName";


}
