/*
 * Turns a Xerces schema model back into XML Schema markup by acting as a SAX event source. parse
 * walks the model depth-first with PreorderWalker and a customised XSDNavigator, and a dispatcher
 * hands each visited component to the NodeTask mapped to its kind. Tasks open a schema construct
 * in start and close it in end, mostly through the shared XSDCreator and partly through the
 * inherited addAttribute, startElement and endElement calls. The navigator prunes the tree: named
 * types are referenced rather than inlined, extensions show only added content, and simple types
 * keep only new facets. Global declarations met below the top level become references, and
 * typeTask skips the types beneath them.
 */
package com.pelvibex.xml.xsd;

import com.pelvibex.tree.dispatcher.DebugDispatcher;
import com.pelvibex.tree.filter.InstanceFilter;
import com.pelvibex.tree.navigator.FilterNavigator;
import com.pelvibex.tree.navigator.Navigator;
import com.pelvibex.tree.navigator.walker.PreorderWalker;
import com.pelvibex.tree.navigator.walker.PreorderWalker.NodeTask;
import com.pelvibex.tree.visitor.CollectionVisitor;
import com.pelvibex.tree.visitor.ConcatVisitor;
import com.pelvibex.tree.visitor.EmptyVisitor;
import com.pelvibex.tree.visitor.ManytonVisitor;
import com.pelvibex.tree.visitor.Visitor;
import com.pelvibex.util.Util;
import com.pelvibex.xml.ClarkName;
import com.pelvibex.xml.infoset.ObjectInputSource;
import com.pelvibex.xml.transform.TransformerUtil;

import java.io.StringWriter;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xerces.dom.DOMInputImpl;
import org.apache.xerces.impl.xs.SchemaGrammar;
import org.apache.xerces.impl.xs.XSModelImpl;
import org.apache.xerces.xs.StringList;
import org.apache.xerces.xs.XSAnnotation;
import org.apache.xerces.xs.XSAttributeDeclaration;
import org.apache.xerces.xs.XSAttributeGroupDefinition;
import org.apache.xerces.xs.XSAttributeUse;
import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSFacet;
import org.apache.xerces.xs.XSIDCDefinition;
import org.apache.xerces.xs.XSModel;
import org.apache.xerces.xs.XSModelGroup;
import org.apache.xerces.xs.XSMultiValueFacet;
import org.apache.xerces.xs.XSNamespaceItem;
import org.apache.xerces.xs.XSNamespaceItemList;
import org.apache.xerces.xs.XSNotationDeclaration;
import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSParticle;
import org.apache.xerces.xs.XSSimpleTypeDefinition;
import org.apache.xerces.xs.XSTypeDefinition;
import org.apache.xerces.xs.XSWildcard;
import org.xml.sax.SAXException;

public class XSDXMLReader extends AbstractXSDReader {
	/**
	 * Clark name of xs:anyType; isDerived compares a complex type's base against it to spot types
	 * defined directly rather than by explicit derivation.
	 */
	public static final String ANY_CLARK_NAME = ClarkName.toClarkName("http://www.w3.org/2001/XMLSchema", "anyType");

	/**
	 * Receives schema constructs from the node tasks and is given this reader; the tasks' open and
	 * close calls on it nest in the same order as the walk.
	 */
	protected XSDCreator xsd = new XSDCreator(this);

	/**
	 * Child navigation for the walk; each override changes which children a component exposes, and
	 * returning EmptyVisitor stops the walk below that node.
	 */
	Navigator navigator = new XSDNavigator() {
		// An element with a named type keeps only its annotation, if any, and its identity
		// constraints as children, so elementTask writes the type by name instead of inline;
		// anonymous types fall through to the default children.
		public Object dispatch(XSElementDeclaration ele) {
			if (ele.getTypeDefinition().getName() != null) {
				ArrayList children = new ArrayList();
				if (ele.getAnnotation() != null) {
					children.add(new ManytonVisitor(ele.getAnnotation()));
				}
				children.add(children(ele.getIdentityConstraints()));
				return new ConcatVisitor((Visitor[])children.toArray(new Visitor[0]));
			}
			return super.dispatch(ele);
		}
		
		// A named attribute type is written by name in attributeUseTask, so nothing under the use
		// is walked.
		public Object dispatch(XSAttributeUse attrUse) {
			if (attrUse.getAttrDeclaration().getTypeDefinition().getName() != null) {
				return EmptyVisitor.getInstance();
			}
			return super.dispatch(attrUse);
		}
		
		// Same rule for a stand-alone attribute declaration: a named type leaves no children.
		protected Object dispatch(XSAttributeDeclaration attrDef) {
			if (attrDef.getTypeDefinition().getName() != null) {
				return EmptyVisitor.getInstance();
			}
			return super.dispatch(attrDef);
		}
		
		public Object dispatch(XSComplexTypeDefinition ctd) {
			// for extensions only the content added by the derived type is visited
			if (ctd.getDerivationMethod() == XSConstants.DERIVATION_EXTENSION) {
				// Without a particle the content is simple or empty, so only the attribute uses
				// (and, in the second branch, the simple type) are visited.
				if (ctd.getParticle() == null) {
					if (isDerived(ctd)) {
						return children(ctd.getAttributeUses());
					}
					else {
						return new ConcatVisitor(children(ctd.getAttributeUses()), new ManytonVisitor(ctd.getSimpleType()));
					}
				}
				else {
					// The content is treated as a model group; when the base has content too, only
					// the last particle of that group, the part the extension adds, is visited,
					// and when the base has none the whole particle is. Attribute uses are not
					// visited on this path.
					XSObjectList particles = ((XSModelGroup)ctd.getParticle().getTerm()).getParticles();
					XSComplexTypeDefinition baseComplexTypeDef = (XSComplexTypeDefinition) ctd.getBaseType();
					if (baseComplexTypeDef.getParticle() == null) {
						return new ManytonVisitor(ctd.getParticle());
					}
					else {
						return new ManytonVisitor(particles.item(particles.getLength() - 1));
					}
				}
			}
			else {
				return super.dispatch(ctd);
			}
		}

		// Works only as an equality test for indexOf: 0 when kind, lexical value and fixed flag
		// all match, otherwise 1, so it does not order facets.
		Comparator facetCmp = new Comparator() {
			public int compare(Object o1, Object o2) {
				XSFacet facet1 = (XSFacet)o1;
				XSFacet facet2 = (XSFacet)o2;
				return facet1.getFacetKind() == facet2.getFacetKind()
					&& Util.equals(facet1.getLexicalFacetValue(), facet2.getLexicalFacetValue())
					&& facet1.getFixed() == facet2.getFixed() ? 0 : 1;
			}
		};
		// Keeps only the facets this simple type adds or changes: it starts from all of its facets
		// and removes each one equal to a base-type facet. Example: a base with maxLength 10 and a
		// type with maxLength 10 plus a pattern leaves only the pattern; a maxLength 5 would stay
		// because its value differs.
		protected Visitor getFacets(XSSimpleTypeDefinition std) {
			ArrayList facets = new ArrayList();
			XSObjectList objList = std.getFacets();
			for (int i = 0; i < objList.getLength(); i++) {
				facets.add(objList.item(i));
			}
			XSSimpleTypeDefinition baseType = (XSSimpleTypeDefinition) std.getBaseType();
			if (baseType != null) {
				objList = baseType.getFacets();
				for (int i = 0; i < objList.getLength(); i++) {
					// Each base facet removes at most the first equal entry.
					int index = indexOf(objList.item(i), facets, facetCmp);
					if (index != -1)
						facets.remove(index);
				}
			}
			return new CollectionVisitor(facets);
		}
		// Linear search returning the first position where cmp reports 0, or -1 when none does.
		private int indexOf(Object obj, ArrayList lst, Comparator cmp) {
			for (int i = 0; i < lst.size(); i++) {
				if (cmp.compare(obj, lst.get(i)) == 0)
					return i;
			}
			return -1;
		}
	};

	/**
	 * Handles the model root: opens the output document and the schema element, and closes both in
	 * reverse order at the end of the walk.
	 */
	private NodeTask modelTask = new NodeTask() {
		// Adds one import per namespace listed for the target namespace's grammar, skipping the
		// target namespace itself and the XML Schema namespace. A model built from that single
		// grammar supplies the list, instead of the input model's full namespace list.
		public void addImports(XSModel model) throws SAXException,
				MalformedURLException {
			// go for all imports of this namespace and add it here
			SchemaGrammar g = (SchemaGrammar)getNamespaceItem(model, targetNamespace);
			String srcLocation = XSDStringConvertor.toString(g.getDocumentLocations());
			XSModelImpl xmodel = new XSModelImpl(new SchemaGrammar[] { g });
			XSNamespaceItemList nsitems = xmodel.getNamespaceItems();
			for (int i = 0; i < nsitems.getLength(); i++) {
				XSNamespaceItem nsi = nsitems.item(i);
				if (!Util.equals(targetNamespace, nsi.getSchemaNamespace()) && 
					!Util.equals("http://www.w3.org/2001/XMLSchema", nsi.getSchemaNamespace())) {
					String targetLocation = XSDStringConvertor.toString(nsi.getDocumentLocations());
					// The import location is resolved against the folder of the source document:
					// "schemas/main.xsd" gives "schemas", a location with no slash is used whole,
					// and "/" is kept as is.
					String srcFolder = srcLocation;
					if (!srcLocation.equals("/")) {
						int slashIndex = srcLocation.lastIndexOf("/");
						if (slashIndex != -1) {
							srcFolder = srcLocation.substring(0, slashIndex);
						}
					}
					// In this class findRelativeSchemaLocation returns null, so the location
					// passed to addImport depends on a subclass overriding it.
					String relativeLocation = findRelativeSchemaLocation(srcFolder, targetLocation);
					xsd.addImport(nsi.getSchemaNamespace(), relativeLocation);
				}			
			}
		}

		public boolean start(Object source, List path) throws Exception {
			XSModel model = (XSModel) source;
			startDocument();

			// Prefixes are declared and the form-default attributes added before startSchema, as
			// attributes are added ahead of the element call they go with throughout; imports
			// follow startSchema so they come inside the schema element.
			declareImportedNamespaces(model);		
			if (areLocalElementsQualified(model)) {
				addAttribute("elementFormDefault", "qualified");
			}
			if (areLocalAttributesQualified(model)) {
				addAttribute("attributeFormDefault", "qualified");
			}
			
			xsd.startSchema(targetNamespace);
			addImports(model);
			return true;
		}

		// Mirrors start: the schema is closed before the document.
		public void end(Object source, List path) throws Exception {
			xsd.endSchema();
			endDocument();
		}
	};

	private NodeTask elementTask = new NodeTask() {
		public boolean start(Object source, List path) throws Exception {
			XSElementDeclaration ele = (XSElementDeclaration) source;
			XSTypeDefinition st = ele.getTypeDefinition();

			// Top-level elements and local elements get a full declaration; the default or fixed
			// constraint is added before startElement so it goes onto that element.
			if (isGlobal(path) || ele.getScope() != XSConstants.SCOPE_GLOBAL) {
				xsd.addConstraint(ele.getConstraintType(), ele.getConstraintValue());
				xsd.startElement(ele.getName(), getClarkName(st));

			} else {
				// A global element below the top level is written as a ref by its qualified name;
				// typeTask then skips any type beneath it because isRefElement is true for that
				// path.
				xsd.startElementRef(getClarkName(ele));
			}
			
			return true;
		}

		public void end(Object source, List path) throws Exception {
			xsd.endElement();
		}
	};

	private NodeTask attributeGroupTask = new NodeTask() {
		public boolean start(Object source, List path) throws Exception {
			XSAttributeGroupDefinition attgdef = (XSAttributeGroupDefinition) source;
			xsd.startAttributeGroup(attgdef.getName());

			return true;
		}

		public void end(Object source, List path) throws Exception {
			xsd.endAttributeGroup();
		}
	};

	private NodeTask attributeUseTask = new NodeTask() {
		public boolean start(Object source, List path) throws Exception {
			XSAttributeUse attuse = (XSAttributeUse) source;
			
			XSSimpleTypeDefinition stype = attuse.getAttrDeclaration().getTypeDefinition();
			// The default or fixed value is recorded before either start call.
			xsd.addConstraint(attuse.getConstraintType(), attuse.getConstraintValue());
			// A use of a global attribute becomes a ref carrying the required flag; a local one is
			// declared in place with its name and type. Both are closed by endAttributeUse.
			if (attuse.getAttrDeclaration().getScope() == XSConstants.SCOPE_GLOBAL) {
				xsd.startAttributeRef(getClarkName(attuse.getAttrDeclaration()), attuse.getRequired());
			} else {
				xsd.startAttributeUse(attuse.getAttrDeclaration().getName(), getClarkName(stype), attuse.getRequired());
			}
			return true;
		}

		public void end(Object source, List path) throws Exception {
			xsd.endAttributeUse();
		}
	};

	/**
	 * Handles stand-alone attribute declarations; attribute uses are mapped to attributeUseTask
	 * instead.
	 */
	private NodeTask attributeTask = new NodeTask() {
		public boolean start(Object source, List path) throws Exception {
			XSAttributeDeclaration attdef = (XSAttributeDeclaration) source;
			XSSimpleTypeDefinition stype = attdef.getTypeDefinition();
			xsd.addConstraint(attdef.getConstraintType(), attdef.getConstraintValue());
			xsd.startAttribute(attdef.getName(), getClarkName(stype));
			return true;
		}

		public void end(Object source, List path) throws Exception {
			xsd.endAttribute();
		}
	};

	/**
	 * Routes a type to the simple or complex task. Under a reference element or attribute it
	 * returns false, skipping the type, and end makes the same check so no unmatched close is
	 * sent.
	 */
	private NodeTask typeTask = new NodeTask() {

		public boolean start(Object source, List path) throws Exception {
			if (isRefElement(path))
				return false;
			
			if (((XSTypeDefinition)source).getTypeCategory() == XSTypeDefinition.SIMPLE_TYPE) {
				return simpleTypeTask.start(source, path);
			} else {
				return complexTypeTask.start(source, path);
			}
		}

		public void end(Object source, List path) throws Exception {
			if (isRefElement(path))
				return;

			if (((XSTypeDefinition)source).getTypeCategory() == XSTypeDefinition.SIMPLE_TYPE) {
				simpleTypeTask.end(source, path);
			} else {
				complexTypeTask.end(source, path);
			}
		}
	};

	private NodeTask simpleTypeTask = new NodeTask() {
		public boolean start(Object source, List path) throws Exception {
			XSSimpleTypeDefinition stype = (XSSimpleTypeDefinition) source;
			xsd.startSimpleType(stype.getName());
			
			// Exactly one variety is opened: a non-empty member list gives a union of their names,
			// an item type gives a list, otherwise a restriction of the base type.
			if (stype.getMemberTypes() != null
				&& stype.getMemberTypes().getLength() != 0) {
				XSObjectList memberTypes = stype.getMemberTypes();
				ArrayList memberTypesList = new ArrayList();
				for (int i = 0; i < memberTypes.getLength(); i++) {
					memberTypesList.add(getClarkName(memberTypes.item(i)));
				}
				
			    xsd.startUnion((String[]) memberTypesList.toArray(new String[memberTypesList.size()]));
			} else if (stype.getItemType() != null) {
				xsd.startList(getClarkName(stype.getItemType()));
			} else {
				xsd.startRestriction(getClarkName(stype.getBaseType()));
			}
			return true;
		}

		public void end(Object source, List path) throws Exception {
			xsd.endRestriction();
			xsd.endSimpleType();
		}
	};

	/**
	 * False only for a restriction whose base is xs:anyType, which is how a complex type with no
	 * explicit derivation appears in the model; complexTypeTask then omits the content-type and
	 * derivation wrappers. Any extension returns true.
	 */
	public boolean isDerived(XSComplexTypeDefinition ctd) {
		return !(ctd.getDerivationMethod() == XSConstants.DERIVATION_RESTRICTION &&
			ANY_CLARK_NAME.equals(getClarkName(ctd.getBaseType())));
	}
	
	private NodeTask complexTypeTask = new NodeTask() {
		public boolean start(Object source, List path) throws Exception {
			XSComplexTypeDefinition ctype = (XSComplexTypeDefinition) source;
			xsd.startComplexType(ctype.getName(), ctype.getFinal());
			// Content type and derivation open only for derived types; end checks isDerived again
			// and closes them in reverse order, so both calls must see the same answer.
			if (isDerived(ctype)) {
			xsd.startContentType(ctype.getContentType());
			xsd.startDerivation(ctype.getDerivationMethod(), getClarkName(ctype.getBaseType()));
			}
			return true;
		}

		public void end(Object source, List path) throws Exception {
			XSComplexTypeDefinition ctype = (XSComplexTypeDefinition) source;
			if (isDerived(ctype)) {
			xsd.endDerivation(ctype.getDerivationMethod());
			xsd.endContentType(ctype.getContentType());
			}
			xsd.endComplexType();
		}
	};

	/**
	 * Facets have no children, so end does nothing.
	 */
	private NodeTask facetTask = new NodeTask() {
		public boolean start(Object source, List path) throws Exception {
			XSFacet facet = (XSFacet) source;
			xsd.addFacet(
				facet.getFacetKind(),
				facet.getLexicalFacetValue(),
				facet.getFixed());
			return true;
		}

		public void end(Object source, List path) {
		}
	};

	/**
	 * Multi-valued facets pass all their lexical values as one array.
	 */
	private NodeTask mulitValueFacetTask = new NodeTask() {
		public boolean start(Object source, List path) throws Exception {
			XSMultiValueFacet mof = (XSMultiValueFacet) source;
			xsd.addMultiValueFacet(
				mof.getFacetKind(),
				XSDUtil.toArray(mof.getLexicalFacetValues()));
			return true;
		}

		public void end(Object source, List path) {
		}
	};

	private NodeTask particleTask = new NodeTask() {
		public boolean start(Object source, List path) throws Exception {
			XSParticle particle = (XSParticle) source;
			// A null source stops the walk here by returning false.
			if (particle == null)  return false;
			
			// An unbounded maxOccurs is passed as -1; for example minOccurs 0 with maxOccurs
			// unbounded becomes (0, -1).
			xsd.addParticle(particle.getMinOccurs(), particle.getMaxOccursUnbounded() ? -1 : particle.getMaxOccurs());
			return true;
		}

		public void end(Object source, List path) {
		}
	};

	/**
	 * Opens a group by its compositor code; particles walked below it sit inside the group until
	 * end closes it.
	 */
	private NodeTask modelGroupTask = new NodeTask() {
		public boolean start(Object source, List path) throws Exception {
			XSModelGroup mg = (XSModelGroup) source;
			xsd.startModelGroup(mg.getCompositor());
			return true;
		}

		public void end(Object source, List path) throws Exception {
			xsd.endModelGroup();
		}
	};

	private NodeTask identityTask = new NodeTask() {
		public boolean start(Object source, List path) throws Exception {
			XSIDCDefinition idc = (XSIDCDefinition) source;
			// The name attribute goes before the key, keyref or unique element; for a keyref the
			// refer attribute holds only the referenced key's local name.
			addAttribute("name", idc.getName());
			switch (idc.getCategory()) {
				case XSIDCDefinition.IC_KEY :
					startElement("http://www.w3.org/2001/XMLSchema", "key");
					break;
				case XSIDCDefinition.IC_KEYREF :
					addAttribute("refer", idc.getRefKey().getName());
					startElement("http://www.w3.org/2001/XMLSchema", "keyref");				
					break;
				case XSIDCDefinition.IC_UNIQUE :
					startElement("http://www.w3.org/2001/XMLSchema", "unique");
					break;
			}
			// The selector and each field are written as empty child elements carrying their
			// XPath, before end closes the constraint element.
			if (idc.getSelectorStr() != null) {
				addAttribute("xpath", idc.getSelectorStr());			
				startElement("http://www.w3.org/2001/XMLSchema", "selector");			
				endElement();
			}
			StringList fields = idc.getFieldStrs();
			for (int i = 0; i < fields.getLength(); i++) {
				addAttribute("xpath", fields.item(i));							
				startElement("http://www.w3.org/2001/XMLSchema", "field");
				endElement();
			}
			return true;
		}

		public void end(Object source, List path) throws Exception {
			endElement();
		}
	};

	private NodeTask notationTask = new NodeTask() {
		public boolean start(Object source, List path) throws Exception {
			XSNotationDeclaration note = (XSNotationDeclaration) source;
			// The name comes from getQName; public and system ids are added only when present, all
			// before the notation element opens.
			addAttribute("name", getQName(note));
			if (note.getPublicId() != null)
				addAttribute("public", note.getPublicId());
			if (note.getSystemId() != null)
				addAttribute("system", note.getSystemId());
			startElement("http://www.w3.org/2001/XMLSchema", "notation");
			return true;
		}

		public void end(Object source, List path) throws Exception {
			endElement();
		}
	};

	private NodeTask annotationTask = new NodeTask() {
		public boolean start(Object source, List path) throws Exception {
			XSAnnotation annot = (XSAnnotation) source;
			if (annot != null) {
				// The flag is raised only while writeAnnotation sends the annotation as SAX events
				// to this reader, so those events join the current output rather than being
				// handled as a document start and end of their own.
				skipDocumentStartEnd = true;
				annot.writeAnnotation(XSDXMLReader.this, XSAnnotation.SAX_CONTENTHANDLER);
				skipDocumentStartEnd = false;
			}			
			return true;
		}

		public void end(Object source, List path) {
		}
	};
	
	/**
	 * Any wildcard is written through addAny, with no details taken from the wildcard.
	 */
	private NodeTask wildcardTask = new NodeTask() {
		public boolean start(Object source, List path) throws Exception {
			XSWildcard any = (XSWildcard) source;
			xsd.addAny();
			return true;
		}
		public void end(Object source, List path) {
		}
	};

	/**
	 * Entry point for a model: checks its target namespace, maps each component kind to its task,
	 * then walks. Attribute groups map to SKIP_NODE_TASK, and the model and namespace item are
	 * matched by class, loaded once and cached in static fields.
	 */
	protected void parse(XSModel model) throws SAXException {
		validateTargetNamespace(model);

		XSDDispatcher disp = new XSDDispatcher();
		disp.mapXSObject(XSConstants.ATTRIBUTE_DECLARATION, attributeTask);
		disp.mapXSObject(
			XSConstants.ELEMENT_DECLARATION,
			elementTask);
		disp.mapXSObject(XSConstants.TYPE_DEFINITION, typeTask);
		disp.mapXSObject(XSConstants.ATTRIBUTE_USE, attributeUseTask);
		disp.mapXSObject(
			XSConstants.ATTRIBUTE_GROUP,
			PreorderWalker.SKIP_NODE_TASK);
		disp.mapXSObject(XSConstants.MODEL_GROUP, modelGroupTask);
		disp.mapXSObject(XSConstants.PARTICLE, particleTask);
		disp.mapXSObject(XSConstants.IDENTITY_CONSTRAINT, identityTask);
		disp.mapXSObject(XSConstants.NOTATION_DECLARATION, notationTask);
		disp.mapXSObject(XSConstants.ANNOTATION, annotationTask);		
		disp.mapXSObject(XSConstants.FACET, facetTask);		
		disp.mapXSObject(XSConstants.MULTIVALUE_FACET, mulitValueFacetTask);		
		disp.mapXSObject(XSConstants.WILDCARD, wildcardTask);
		disp.mapObject(modelClass == null ? (modelClass = loadClass("org.apache.xerces.xs.XSModel")) : modelClass, modelTask);
		disp.mapObject(namespaceItemClass == null ? (namespaceItemClass = loadClass("org.apache.xerces.xs.XSNamespaceItem")) : namespaceItemClass, nsItemTask);
		
		// The dispatcher is wrapped in a DebugDispatcher with SKIP_NODE_TASK; SAX errors propagate
		// unchanged, and any other exception is wrapped in a SAXException.
		try {
			new PreorderWalker(model, navigator).delegateTasks(
				new DebugDispatcher(disp, PreorderWalker.SKIP_NODE_TASK));
		} catch (SAXException e) {
			throw e;
		} catch (Exception e) {
			throw new SAXException(e);
		}
	}

	/**
	 * Declares a prefix for each namespace in the model; a null entry, the no-namespace case, is
	 * skipped.
	 */
	public void declareImportedNamespaces(XSModel model) throws SAXException {
		StringList namespaces = model.getNamespaces();
		for (int i = 0; i < namespaces.getLength(); i++) {
			String ns = namespaces.item(i);			
			if (ns != null) {
				declarePrefix(ns);
			}
		}
	}
	
	/**
	 * Returns the first namespace item whose namespace equals ns, or null when none matches.
	 */
	public XSNamespaceItem getNamespaceItem(XSModel model, String ns) {
		XSNamespaceItemList nitems = model.getNamespaceItems();
		for (int i = 0; i < nitems.getLength(); i++) {
			XSNamespaceItem nsi = nitems.item(i);
			if (Util.equals(ns, nsi.getSchemaNamespace()))
				return nsi;
		}
		return null;
	}

	/**
	 * Hook that maps a target schema location to one relative to the source folder; here it
	 * returns null.
	 */
	protected String findRelativeSchemaLocation(String location1, String location2) throws MalformedURLException {
		return null;
	}
	
	/**
	 * A path of exactly three entries marks a top-level component; elementTask and the index-2
	 * test in isRefElement rely on this depth.
	 */
	public boolean isGlobal(List path) {
		return path.size() == 3;
	}
	/**
	 * The nearest element declaration or attribute use on the path, searched from the innermost
	 * entry outward, decides: true when it is global in scope and not at the top-level position,
	 * index 2. Example: a global element referenced inside a complex type sits deeper than index
	 * 2, so a type below it is skipped. A path with neither gives false.
	 */
	public boolean isRefElement(List path) {
		for (int i = path.size() - 1; i >= 0; i--) {
			if (path.get(i) instanceof XSElementDeclaration)
				return i != 2 && ((XSElementDeclaration)path.get(i)).getScope() == XSConstants.SCOPE_GLOBAL;	
			else if (path.get(i) instanceof XSAttributeUse) 
				return i != 2 && ((XSAttributeUse)path.get(i)).getAttrDeclaration().getScope() == XSConstants.SCOPE_GLOBAL;				
		}
		return false;
	}	
	
	public void startDocument()  throws SAXException {
		super.startDocument();
	}
	
	public void endDocument()  throws SAXException {
		super.endDocument();
	}	
	
	/**
	 * Cached lazily by the qualification checks below to build instance filters.
	 */
	static Class elementDeclarationClass;
	static Class attributeDeclarationClass;
	
	/**
	 * Walks only element declarations and returns true at the first local one in the target
	 * namespace; false when there is no target namespace or no such element.
	 */
	public boolean areLocalElementsQualified(XSModel model) {
		if (targetNamespace == null)
			return false;
		
		FilterNavigator nav = new FilterNavigator(new XSDNavigator(), new InstanceFilter(elementDeclarationClass == null ? 
			(elementDeclarationClass = loadClass("org.apache.xerces.xs.XSElementDeclaration")) : elementDeclarationClass));
		PreorderWalker walker = new PreorderWalker(model, nav);
		// The first next() result is dropped before the loop, which casts each later result to an
		// element declaration and ends on null.
		walker.next();
		XSElementDeclaration elementDecl;
		Object obj = null;
		while((elementDecl = (XSElementDeclaration)walker.next()) != null) {
			if (elementDecl.getScope() == XSConstants.SCOPE_LOCAL && Util.equals(elementDecl.getNamespace(), targetNamespace)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Unlike the element check, the answer comes from the first local attribute found: its
	 * namespace decides and later attributes are not examined. Example: if that first one is
	 * unqualified the result is false.
	 */
	public boolean areLocalAttributesQualified(XSModel model) {
		if (targetNamespace == null)
			return false;
		
		FilterNavigator nav = new FilterNavigator(new XSDNavigator(), new InstanceFilter(attributeDeclarationClass == null ? 
			(attributeDeclarationClass = loadClass("org.apache.xerces.xs.XSAttributeDeclaration")) : attributeDeclarationClass));
		PreorderWalker walker = new PreorderWalker(model, nav);
		walker.next();
		XSAttributeDeclaration attrDecl;
		Object obj = null;
		while((attrDecl = (XSAttributeDeclaration)walker.next()) != null) {
			if (attrDecl.getScope() == XSConstants.SCOPE_LOCAL) {
				return Util.equals(attrDecl.getNamespace(), targetNamespace);
			}
		}
		return false;
	}	

	/**
	 * Round trip: reads the schema named by the first argument, uses this reader as the XMLReader
	 * of a SAXSource to serialise the model, prints the text to standard error, then loads that
	 * text with a schema loader.
	 */
	public static void main(String[] args) throws Exception {
		XSModel xsm = XSDUtil.readXSD(args[0], true, null, null);

		XSDXMLReader r = new XSDXMLReader();
		SAXSource ss = new SAXSource(r, new ObjectInputSource(xsm));
		StringWriter sw = new StringWriter();
		StreamResult sr = new StreamResult(sw);
		TransformerUtil.createTransformer(null, true, true).transform(ss, sr);
		System.err.println(sw.toString());
		DOMInputImpl inp = new DOMInputImpl(null, null, null, sw.toString(), null);
		XSDUtil.createXSLoader(null, null).load(inp);		
	}
	
	static Class modelClass;
	static Class namespaceItemClass;
	
	/**
	 * Turns a missing class into NoClassDefFoundError, an unchecked error, so the lazy lookups
	 * above need no checked handling.
	 */
	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
