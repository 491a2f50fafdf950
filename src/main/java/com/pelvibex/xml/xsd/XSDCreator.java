/*
 * Writes XML Schema markup as SAX-style events through an AbstractXMLReader, with one schema
 * construct per method. Each start method sets the element's attributes with addAttribute and then
 * calls startElement. The element stays open until the matching end method calls endElement, so
 * start and end calls must nest like the schema being built. Add methods emit a whole element in
 * one addElement call. Type and reference arguments are Clark names, which reader.getQName turns
 * into the qualified text written in the attribute, and most methods return this so calls can be
 * chained.
 */
package com.pelvibex.xml.xsd;

import com.pelvibex.xml.ClarkName;
import com.pelvibex.xml.Namespaces;
import com.pelvibex.xml.sax.AbstractXMLReader;

import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSModelGroup;
import org.xml.sax.SAXException;

/**
 * Implementing Namespaces and XSConstants brings their constants in unqualified, such as
 * DERIVATION_EXTENSION and VC_DEFAULT used below.
 */
public class XSDCreator implements Namespaces, XSConstants {
	/**
	 * All output goes to this one reader; startDocument and endDocument bracket the events sent to
	 * it.
	 */
	final protected AbstractXMLReader reader;
	
	public XSDCreator(AbstractXMLReader reader) {
		this.reader = reader;
	}

    public XSDCreator startDocument() throws SAXException {
        reader.startDocument();
        return this;
    }

    public XSDCreator endDocument() throws SAXException {
        reader.endDocument();
        return this;
    }

    /**
     * The XML Schema namespace is passed as a literal; targetNamespace is written only when not
     * null, so null gives a schema with no target namespace.
     */
    public XSDCreator startSchema(String targetNamespace) throws SAXException {
        if(targetNamespace != null)
            reader.addAttribute("targetNamespace", targetNamespace);
        reader.startElement("http://www.w3.org/2001/XMLSchema", "schema");
        return this;
    }
	
	public XSDCreator endSchema() throws SAXException {
		reader.endElement();
		return this;
	}

	/**
	 * Adds only occurrence attributes and no element, so it must be called before the start call
	 * of the element or group it qualifies. A value of 1 is the schema default and is left out,
	 * and -1 stands for unbounded. Example: (0, -1) writes minOccurs="0" maxOccurs="unbounded",
	 * while (1, 1) writes nothing.
	 */
	public void addParticle(int minOccurs, int maxOccurs) {
		if(minOccurs != 1)
			reader.addAttribute("minOccurs", String.valueOf(minOccurs));
		if(maxOccurs != 1)
			reader.addAttribute("maxOccurs", maxOccurs == -1 ? "unbounded" : String.valueOf(maxOccurs));
	}

	/**
	 * Both attributes are optional, and xs:import is emitted as an empty element with null
	 * content.
	 */
	public XSDCreator addImport(String namespace, String schemaLocation) throws SAXException {
		if(namespace != null)
			reader.addAttribute("namespace", namespace);
        if(schemaLocation != null)
            reader.addAttribute("schemaLocation", schemaLocation);
		reader.addElement("http://www.w3.org/2001/XMLSchema", "import", null);
		return this;
	}

	/**
	 * schemaLocation is passed through without the null check that addImport applies.
	 */
	public XSDCreator addInclude(String schemaLocation) throws SAXException {
		reader.addAttribute("schemaLocation", schemaLocation);
		reader.addElement("http://www.w3.org/2001/XMLSchema", "include", null);
		return this;
	}
    
    /**
     * The name is always written. A type equal to the Clark name of xs:anyType is left out, since
     * in XML Schema an element with neither a type nor an inline type takes anyType by default;
     * null omits the type as well.
     */
    public XSDCreator startElement(String name, String type) throws SAXException {
        reader.addAttribute("name", name);
        if(type != null && !ClarkName.toClarkName("http://www.w3.org/2001/XMLSchema", "anyType").equals(type)) {
            reader.addAttribute("type", reader.getQName(type));
        }
        reader.startElement("http://www.w3.org/2001/XMLSchema", "element");
        return this;
    }

	public XSDCreator endElement() throws SAXException {
		reader.endElement();
		return this;
	}

    /**
     * Writes only the ref attribute and leaves the element open for endElementRef.
     */
    public XSDCreator startElementRef(String ref) throws SAXException {
        reader.addAttribute("ref", reader.getQName(ref));
        reader.startElement("http://www.w3.org/2001/XMLSchema", "element");
        return this;
    }

    public XSDCreator endElementRef() throws SAXException {
        reader.endElement();
        return this;
    }

	/**
	 * Like addParticle this only adds an attribute, so it goes before the start call of the
	 * element or attribute it belongs to. VC_DEFAULT writes default and VC_FIXED writes fixed; any
	 * other constraint type writes nothing.
	 */
	public void addConstraint(int constraintType, String value) {
		switch(constraintType) {
			case VC_DEFAULT:
				reader.addAttribute("default", value);
				break;
			case VC_FIXED:
				reader.addAttribute("fixed", value);
				break;
		}
	}

	/**
	 * Declaration form: a name plus an optional type, with no use attribute.
	 */
	public XSDCreator startAttribute(String name, String type) throws SAXException {
		reader.addAttribute("name", name);
		if(type != null) reader.addAttribute("type", reader.getQName(type));
		reader.startElement("http://www.w3.org/2001/XMLSchema", "attribute");
		return this;
	}

	public XSDCreator endAttribute() throws SAXException {
		reader.endElement();
		return this;
	}

	/**
	 * Attribute-use form: use is always written, as either required or optional, even though
	 * optional is the schema default.
	 */
	public XSDCreator startAttributeUse(String name, String type, boolean required) throws SAXException {
		reader.addAttribute("name", name);
		if(type != null) reader.addAttribute("type", reader.getQName(type));
		reader.addAttribute("use", required ? "required" : "optional");
		reader.startElement("http://www.w3.org/2001/XMLSchema", "attribute");
		return this;
	}

	public XSDCreator endAttributeUse() throws SAXException {
		reader.endElement();
		return this;
	}

	/**
	 * A null ref writes no ref attribute, but use is still written.
	 */
	public XSDCreator startAttributeRef(String ref, boolean required) throws SAXException {
        if(ref != null) reader.addAttribute("ref", reader.getQName(ref));
		reader.addAttribute("use", required ? "required" : "optional");
		reader.startElement("http://www.w3.org/2001/XMLSchema", "attribute");
		return this;
	}
	
	public XSDCreator endAttributeRef() throws SAXException {
		reader.endElement();
		return this;
	}

	/**
	 * Named attribute group definition, whose contents nest until endAttributeGroup.
	 */
	public XSDCreator startAttributeGroup(String name) throws SAXException {
		reader.addAttribute("name", name);
		reader.startElement("http://www.w3.org/2001/XMLSchema", "attributeGroup");
		return this;
	}

	public XSDCreator endAttributeGroup() throws SAXException {
		reader.endElement();
		return this;
	}
	
	/**
	 * Reference form, emitted as an empty element that is never left open.
	 */
	public XSDCreator addAttributeGroupRef(String ref) throws SAXException {
		reader.addAttribute("ref", reader.getQName(ref));
		reader.addElement("http://www.w3.org/2001/XMLSchema", "attributeGroup", null);
		return this;
	}

	/**
	 * Only the extension and restriction bits of flags are read. Both set gives final="#all", one
	 * alone gives its own name, and neither gives no final attribute. Example:
	 * DERIVATION_EXTENSION | DERIVATION_RESTRICTION yields "#all", and DERIVATION_RESTRICTION
	 * alone yields "restriction". A null name leaves an anonymous complex type.
	 */
	public XSDCreator startComplexType(String name, short flags) throws SAXException {
        boolean f1 = (flags & DERIVATION_EXTENSION) != 0;
        boolean f2 = (flags & DERIVATION_RESTRICTION) != 0;
        if(f1 && f2)
            reader.addAttribute("final", "#all");
        else if(f1)
            reader.addAttribute("final", "extension");
        else if(f2)
            reader.addAttribute("final", "restriction");
        if(name != null)
		    reader.addAttribute("name", name);
		reader.startElement("http://www.w3.org/2001/XMLSchema", "complexType");
		return this;
	}
	
	public XSDCreator endComplexType() throws SAXException {
		reader.endElement();
		return this;
	}

	/**
	 * Empty and element-only content both open complexContent. Mixed content opens complexContent
	 * with mixed="true", and simple content opens simpleContent. Any other value opens nothing.
	 */
	public XSDCreator startContentType(int contentType) throws SAXException {
		switch(contentType) {
			case XSComplexTypeDefinition.CONTENTTYPE_EMPTY:
			case XSComplexTypeDefinition.CONTENTTYPE_ELEMENT:
				reader.startElement("http://www.w3.org/2001/XMLSchema", "complexContent");
				break;
			case XSComplexTypeDefinition.CONTENTTYPE_MIXED:
				reader.addAttribute("mixed", "true");
				reader.startElement("http://www.w3.org/2001/XMLSchema", "complexContent");
				break;
			case XSComplexTypeDefinition.CONTENTTYPE_SIMPLE:
				reader.startElement("http://www.w3.org/2001/XMLSchema", "simpleContent");
				break;
		}
		return this;
	}

	/**
	 * Accepts the same four values as startContentType and closes one element for each, so passing
	 * the same contentType to both keeps the nesting balanced; other values close nothing.
	 */
	public XSDCreator endContentType(int contentType) throws SAXException {
		switch(contentType) {
			case XSComplexTypeDefinition.CONTENTTYPE_EMPTY:
			case XSComplexTypeDefinition.CONTENTTYPE_ELEMENT:
			case XSComplexTypeDefinition.CONTENTTYPE_MIXED:
			case XSComplexTypeDefinition.CONTENTTYPE_SIMPLE:
				reader.endElement();
				break;
		}
		return this;
	}

	/**
	 * The first switch adds base for the three known derivation types, and the second opens the
	 * element named after the type. An unknown derivationType adds no base and opens no element,
	 * and endDerivation then closes nothing for it.
	 */
	public XSDCreator startDerivation(int derivationType, String base) throws SAXException {
		switch(derivationType) {
			case DERIVATION_RESTRICTION:
			case DERIVATION_EXTENSION:
			case DERIVATION_SUBSTITUTION:
				reader.addAttribute("base", reader.getQName(base));
				break;
		}
		switch(derivationType) {
			case DERIVATION_RESTRICTION:
				reader.startElement("http://www.w3.org/2001/XMLSchema", "restriction");
				break;
			case DERIVATION_EXTENSION:
				reader.startElement("http://www.w3.org/2001/XMLSchema", "extension");
				break;
			case DERIVATION_SUBSTITUTION:
				reader.startElement("http://www.w3.org/2001/XMLSchema", "substitution");
				break;
		}
		return this;
	}

	public XSDCreator endDerivation(int derivationType) throws SAXException {
		switch(derivationType) {
			case DERIVATION_RESTRICTION:
			case DERIVATION_EXTENSION:
			case DERIVATION_SUBSTITUTION:
				reader.endElement();
				break;
		}
		return this;
	}

	/**
	 * A null name gives an anonymous simple type.
	 */
	public XSDCreator startSimpleType(String name) throws SAXException {
        if(name != null)
		    reader.addAttribute("name", name);
		reader.startElement("http://www.w3.org/2001/XMLSchema", "simpleType");
		return this;
	}

	public XSDCreator endSimpleType() throws SAXException {
		reader.endElement();
		return this;
	}

	/**
	 * base is always resolved through getQName and always opens restriction, whatever kind of type
	 * it sits in.
	 */
	public XSDCreator startRestriction(String base) throws SAXException {
		reader.addAttribute("base", reader.getQName(base));
		reader.startElement("http://www.w3.org/2001/XMLSchema", "restriction");
		return this;
	}

	public XSDCreator endRestriction() throws SAXException {
		reader.endElement();
		return this;
	}

	/**
	 * Null entries are skipped, and the rest are resolved and joined by single spaces; {A, null,
	 * B} gives the qualified forms of A and B separated by one space. If every entry is null or
	 * the array is empty, no memberTypes attribute is written. A null array throws
	 * NullPointerException at the length read.
	 */
	public XSDCreator startUnion(String[] memberTypes) throws SAXException {
        StringBuffer s = new StringBuffer();
        for(int i = 0; i < memberTypes.length; i++) {
            if(memberTypes[i] == null) continue;
            // The space is added only between entries, so there is no leading or trailing space.
            if(s.length() > 0) s.append(' ');
            s.append(reader.getQName(memberTypes[i]));
        }
        if(s.length() > 0)
		    reader.addAttribute("memberTypes", s.toString());
		reader.startElement("http://www.w3.org/2001/XMLSchema", "union");
		return this;
	}

	public XSDCreator endUnion() throws SAXException {
		reader.endElement();
		return this;
	}

	/**
	 * A null itemType omits the attribute.
	 */
	public XSDCreator startList(String itemType) throws SAXException {
		if(itemType != null) reader.addAttribute("itemType", reader.getQName(itemType));
		reader.startElement("http://www.w3.org/2001/XMLSchema", "list");
		return this;
	}

	public XSDCreator endList() throws SAXException {
		reader.endElement();
		return this;
	}

	/**
	 * The element name comes from XSDStringConvertor.getFacetName for facetType. fixed="true" is
	 * written only when fixed is set, since false is the default.
	 */
	public XSDCreator addFacet(short facetType, String value, boolean fixed) throws SAXException {
		reader.addAttribute("value", value);
		if(fixed) reader.addAttribute("fixed", "true");
		reader.addElement("http://www.w3.org/2001/XMLSchema", XSDStringConvertor.getFacetName(facetType), null);
		return this;
	}

	/**
	 * Emits one empty facet element per value, each with its own value attribute, so three
	 * enumeration values give three elements and an empty array emits nothing. The name is looked
	 * up once, before the loop.
	 */
	public XSDCreator addMultiValueFacet(short facetType, String[] values) throws SAXException {
		String s = XSDStringConvertor.getFacetName(facetType);
        for(int i = 0; i < values.length; i++) {
            reader.addAttribute("value", values[i]);
    		reader.addElement("http://www.w3.org/2001/XMLSchema", s, null);
        }
		return this;
	}

	/**
	 * Maps the all, choice and sequence compositors to elements of the same name; any other value
	 * opens nothing.
	 */
	public XSDCreator startModelGroup(int compositor) throws SAXException {
		switch(compositor) {
			case XSModelGroup.COMPOSITOR_ALL:
				reader.startElement("http://www.w3.org/2001/XMLSchema", "all");
				break;
			case XSModelGroup.COMPOSITOR_CHOICE:
				reader.startElement("http://www.w3.org/2001/XMLSchema", "choice");
				break;
			case XSModelGroup.COMPOSITOR_SEQUENCE:
				reader.startElement("http://www.w3.org/2001/XMLSchema", "sequence");
				break;
		}
		return this;
	}

	public XSDCreator endModelGroup() throws SAXException {
		reader.endElement();
		return this;
	}

    /**
     * Written as empty elements with no namespace or processContents attributes of their own.
     */
    public XSDCreator addAny() throws SAXException {
        reader.addElement("http://www.w3.org/2001/XMLSchema", "any", null);
        return this;
    }

    public XSDCreator addAnyAttribute() throws SAXException {
        reader.addElement("http://www.w3.org/2001/XMLSchema", "anyAttribute", null);
        return this;
    }

    public XSDCreator startAnnotation() throws SAXException {
        reader.startElement("http://www.w3.org/2001/XMLSchema", "annotation");
        return this;
    }

    /**
     * content is passed as the element's text, unlike the null content of the other empty
     * elements. It belongs between startAnnotation and endAnnotation.
     */
    public XSDCreator addDocumentation(String content) throws SAXException {
        reader.addElement("http://www.w3.org/2001/XMLSchema", "documentation", content);
        return this;
    }

    public XSDCreator endAnnotation() throws SAXException {
        reader.endElement();
        return this;
    }
}
