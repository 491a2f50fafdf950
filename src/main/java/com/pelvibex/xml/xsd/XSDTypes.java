/*
 * Holds Clark-notation names, in the form {namespace}local, for the XML Schema built-in simple
 * types, and turns such names into Xerces type definitions. getBuiltInType hands the Xerces
 * SchemaDVFactory the result of ClarkName.getLocalName on the given name, not the full Clark
 * string. getBuiltInTypes copies the factory's whole table of built-in types into a new array. The
 * class keeps no state of its own beyond the string constants.
 */
package com.pelvibex.xml.xsd;

import com.pelvibex.xml.ClarkName;

import org.apache.xerces.impl.dv.SchemaDVFactory;
import org.apache.xerces.util.SymbolHash;
import org.apache.xerces.xs.XSSimpleTypeDefinition;

/**
 * Each constant has the same {namespace}local shape that getBuiltInType accepts, so a constant
 * such as INT can be passed straight to it.
 */
public final class XSDTypes {

    /**
     * {@codelink http://www.w3.org/2001/XMLSchema}byte
     */
    public static final String BYTE = "{http://www.w3.org/2001/XMLSchema}byte";

    /**
     * {@codelink http://www.w3.org/2001/XMLSchema}integer
     */
    public static final String INTEGER = "{http://www.w3.org/2001/XMLSchema}integer";

    /**
     * {@codelink http://www.w3.org/2001/XMLSchema}ENTITY
     */
    public static final String ENTITY = "{http://www.w3.org/2001/XMLSchema}ENTITY";

    /**
     * {@codelink http://www.w3.org/2001/XMLSchema}ID
     */
    public static final String ID = "{http://www.w3.org/2001/XMLSchema}ID";

    /**
     * {@codelink http://www.w3.org/2001/XMLSchema}NCName
     */
    public static final String NCNAME = "{http://www.w3.org/2001/XMLSchema}NCName";

    /**
     * {@codelink http://www.w3.org/2001/XMLSchema}boolean
     */
    public static final String BOOLEAN = "{http://www.w3.org/2001/XMLSchema}boolean";

    /**
     * {@codelink http://www.w3.org/2001/XMLSchema}base64Binary
     */
    public static final String BASE64_BINARY = "{http://www.w3.org/2001/XMLSchema}base64Binary";

    /**
     * {@codelink http://www.w3.org/2001/XMLSchema}nonPositiveInteger
     */
    public static final String NON_POSITIVE_INTEGER = "{http://www.w3.org/2001/XMLSchema}nonPositiveInteger";

    /**
     * {@codelink http://www.w3.org/2001/XMLSchema}ENTITIES
     */
    public static final String ENTITIES = "{http://www.w3.org/2001/XMLSchema}ENTITIES";

    /**
     * {@codelink http://www.w3.org/2001/XMLSchema}NMTOKENS
     */
    public static final String NMTOKENS = "{http://www.w3.org/2001/XMLSchema}NMTOKENS";

    /**
     * {@codelink http://www.w3.org/2001/XMLSchema}gYearMonth
     */
    public static final String G_YEAR_MONTH = "{http://www.w3.org/2001/XMLSchema}gYearMonth";

    /**
     * {@codelink http://www.w3.org/2001/XMLSchema}unsignedByte
     */
    public static final String UNSIGNED_BYTE = "{http://www.w3.org/2001/XMLSchema}unsignedByte";

    /**
     * {@codelink http://www.w3.org/2001/XMLSchema}nonNegativeInteger
     */
    public static final String NON_NEGATIVE_INTEGER = "{http://www.w3.org/2001/XMLSchema}nonNegativeInteger";

    /**
     * {@codelink http://www.w3.org/2001/XMLSchema}Name
     */
    public static final String NAME = "{http://www.w3.org/2001/XMLSchema}Name";

    /**
     * {@codelink http://www.w3.org/2001/XMLSchema}NOTATION
     */
    public static final String NOTATION = "{http://www.w3.org/2001/XMLSchema}NOTATION";

    /**
     * {@codelink http://www.w3.org/2001/XMLSchema}positiveInteger
     */
    public static final String POSITIVE_INTEGER = "{http://www.w3.org/2001/XMLSchema}positiveInteger";

    /**
     * {@codelink http://www.w3.org/2001/XMLSchema}duration
     */
    public static final String DURATION = "{http://www.w3.org/2001/XMLSchema}duration";

    /**
     * {@codelink http://www.w3.org/2001/XMLSchema}gMonthDay
     */
    public static final String G_MONTH_DAY = "{http://www.w3.org/2001/XMLSchema}gMonthDay";

    /**
     * {@codelink http://www.w3.org/2001/XMLSchema}token
     */
    public static final String TOKEN = "{http://www.w3.org/2001/XMLSchema}token";

    /**
     * {@codelink http://www.w3.org/2001/XMLSchema}double
     */
    public static final String DOUBLE = "{http://www.w3.org/2001/XMLSchema}double";

    /**
     * {@codelink http://www.w3.org/2001/XMLSchema}negativeInteger
     */
    public static final String NEGATIVE_INTEGER = "{http://www.w3.org/2001/XMLSchema}negativeInteger";

    /**
     * {@codelink http://www.w3.org/2001/XMLSchema}IDREFS
     */
    public static final String IDREFS = "{http://www.w3.org/2001/XMLSchema}IDREFS";

    /**
     * {@codelink http://www.w3.org/2001/XMLSchema}float
     */
    public static final String FLOAT = "{http://www.w3.org/2001/XMLSchema}float";

    /**
     * {@codelink http://www.w3.org/2001/XMLSchema}date
     */
    public static final String DATE = "{http://www.w3.org/2001/XMLSchema}date";

    /**
     * {@codelink http://www.w3.org/2001/XMLSchema}long
     */
    public static final String LONG = "{http://www.w3.org/2001/XMLSchema}long";

    /**
     * {@codelink http://www.w3.org/2001/XMLSchema}normalizedString
     */
    public static final String NORMALIZED_STRING = "{http://www.w3.org/2001/XMLSchema}normalizedString";

    /**
     * {@codelink http://www.w3.org/2001/XMLSchema}anySimpleType
     */
    public static final String ANY_SIMPLE_TYPE = "{http://www.w3.org/2001/XMLSchema}anySimpleType";

    /**
     * {@codelink http://www.w3.org/2001/XMLSchema}anyURI
     */
    public static final String ANY_URI = "{http://www.w3.org/2001/XMLSchema}anyURI";

    /**
     * {@codelink http://www.w3.org/2001/XMLSchema}dateTime
     */
    public static final String DATE_TIME = "{http://www.w3.org/2001/XMLSchema}dateTime";

    /**
     * {@codelink http://www.w3.org/2001/XMLSchema}string
     */
    public static final String STRING = "{http://www.w3.org/2001/XMLSchema}string";

    /**
     * {@codelink http://www.w3.org/2001/XMLSchema}unsignedInt
     */
    public static final String UNSIGNED_INT = "{http://www.w3.org/2001/XMLSchema}unsignedInt";

    /**
     * {@codelink http://www.w3.org/2001/XMLSchema}IDREF
     */
    public static final String IDREF = "{http://www.w3.org/2001/XMLSchema}IDREF";

    /**
     * {@codelink http://www.w3.org/2001/XMLSchema}unsignedShort
     */
    public static final String UNSIGNED_SHORT = "{http://www.w3.org/2001/XMLSchema}unsignedShort";

    /**
     * {@codelink http://www.w3.org/2001/XMLSchema}unsignedLong
     */
    public static final String UNSIGNED_LONG = "{http://www.w3.org/2001/XMLSchema}unsignedLong";

    /**
     * {@codelink http://www.w3.org/2001/XMLSchema}QName
     */
    public static final String QNAME = "{http://www.w3.org/2001/XMLSchema}QName";

    /**
     * {@codelink http://www.w3.org/2001/XMLSchema}gMonth
     */
    public static final String G_MONTH = "{http://www.w3.org/2001/XMLSchema}gMonth";

    /**
     * {@codelink http://www.w3.org/2001/XMLSchema}gDay
     */
    public static final String G_DAY = "{http://www.w3.org/2001/XMLSchema}gDay";

    /**
     * {@codelink http://www.w3.org/2001/XMLSchema}hexBinary
     */
    public static final String HEX_BINARY = "{http://www.w3.org/2001/XMLSchema}hexBinary";

    /**
     * {@codelink http://www.w3.org/2001/XMLSchema}gYear
     */
    public static final String G_YEAR = "{http://www.w3.org/2001/XMLSchema}gYear";

    /**
     * {@codelink http://www.w3.org/2001/XMLSchema}time
     */
    public static final String TIME = "{http://www.w3.org/2001/XMLSchema}time";

    /**
     * {@codelink http://www.w3.org/2001/XMLSchema}decimal
     */
    public static final String DECIMAL = "{http://www.w3.org/2001/XMLSchema}decimal";

    /**
     * {@codelink http://www.w3.org/2001/XMLSchema}language
     */
    public static final String LANGUAGE = "{http://www.w3.org/2001/XMLSchema}language";

    /**
     * {@codelink http://www.w3.org/2001/XMLSchema}int
     */
    public static final String INT = "{http://www.w3.org/2001/XMLSchema}int";

    /**
     * {@codelink http://www.w3.org/2001/XMLSchema}NMTOKEN
     */
    public static final String NMTOKEN = "{http://www.w3.org/2001/XMLSchema}NMTOKEN";

    /**
     * {@codelink http://www.w3.org/2001/XMLSchema}short
     */
    public static final String SHORT = "{http://www.w3.org/2001/XMLSchema}short";

    public static XSSimpleTypeDefinition getBuiltInType(String name) {
        // The factory is fetched on every call rather than cached in a field, so this class holds
        // no reference to it between calls.
        return SchemaDVFactory.getInstance().getBuiltInType(ClarkName.getLocalName(name));
    }

    /**
     * Returns every built-in type the factory knows in a newly allocated array. The code imposes
     * no order, so elements come in whatever order SymbolHash.getValues writes them, not the order
     * of the constants above.
     */
    public static XSSimpleTypeDefinition[] getBuiltInTypes() {
        SymbolHash hash = SchemaDVFactory.getInstance().getBuiltInTypes();
        // The array is sized to the table's entry count so that getValues, writing from the start,
        // fills it exactly.
        XSSimpleTypeDefinition[] array = new XSSimpleTypeDefinition[hash.getLength()];
        // The second argument is the offset in the array at which getValues starts writing.
        hash.getValues(array, 0);
        // A fresh array is built on each call, so a caller that reorders or overwrites its
        // elements does not affect the array returned by later calls.
        return array;
    }
}
