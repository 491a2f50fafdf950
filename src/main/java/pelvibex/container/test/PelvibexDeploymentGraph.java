/*
 * Builds a dependency graph of mbean components from XML deployment files. add parses a file's
 * mbean elements into a map keyed by ObjectName, and registerGraph turns each one into a
 * ComponentInfo vertex through buildComponent, which builds declared dependencies first and links
 * them as parents. New vertices join the inherited m_nameVertexMap only after the whole file
 * succeeds. The names each file added are kept by canonical path so that remove can drop exactly
 * those names. A .lst file lists several XML files, which are registered as one.
 */
package pelvibex.container.test;

import com.pelvibex.xml.dom.DOMUtil;

import pelvibex.container.ComponentInfo;
import pelvibex.datastructs.dag.DAGSupport;
import pelvibex.datastructs.dag.Vertex;
import pelvibex.datastructs.dag.VertexFunctor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class PelvibexDeploymentGraph extends DAGSupport {
    // this structure stores the <graph> to nodename mapping
    // to provide a convinient way to remove the graphs
    private Map graphNames = new HashMap();
    /**
     * Canonical paths of registered files, in registration order.
     */
    private Vector graphPaths = new Vector();
    /**
     * Set to the depending component's name before each recursive dependency build, and read only
     * for the cyclic dependency message.
     */
    private ObjectName lastDependent;

    public Set getNamesToRemove(File file) throws Exception {
        return (Set)graphNames.get(file.getCanonicalPath());
    }

    /**
     * Returns the names newly added. An .xml file containing an already deployed name yields null,
     * and any other extension throws.
     */
    public Set add(File file) throws Exception {
        if (file.getName().endsWith(".lst")) { // this is multiple deployment
            BufferedReader reader = new BufferedReader(new FileReader(file));
            // aggregate all deployment in the file.
            Map elemMap = new HashMap();
            String pathFromHome;
            while ((pathFromHome = reader.readLine()) != null) {
                // Blank lines and lines starting with # are skipped, and every other line is a
                // path below the deploy directory.
                if (pathFromHome.trim().startsWith("#") || pathFromHome.trim().length() == 0)
                    continue;
                String path = resolvePath(pathFromHome);
                // Later files overwrite entries with equal ObjectNames. Already deployed names are
                // not rebuilt, because buildComponent returns their existing vertex without adding
                // it to the result.
                elemMap.putAll(toNameMap(parseMBeans(new File(path))));
            }
            reader.close();
            return registerGraph(elemMap, file);
        } else if (file.getName().endsWith(".xml")) {
            Map elemMap = toNameMap(parseMBeans(file));
            if (!allNotDeployed(elemMap.keySet())) {
                System.out.println("Failed to deploy "+file+" as it is not valid deployment");
                return null;
            }
            return registerGraph(elemMap, file);
        }
        throw new Exception("Invalid deployment file :: "+file.getCanonicalPath()+". Only *.xml and *.lst files are supported for deployment");
    }

    /**
     * Returns the removed names, or null when the file is not registered.
     */
    public Set remove(File file) throws Exception {
        Set nodesToRemove = (Set)graphNames.get(file.getCanonicalPath());
        if (nodesToRemove == null )
            return null;
        // remove all nodes associated with the string
        // remove from the graph also along with the dependencies
        for (Iterator it = nodesToRemove.iterator();it.hasNext(); ) {
            // removeVertex only deletes the name entry from m_nameVertexMap.
            removeVertex(it.next());
        }
        graphNames.remove(file.getCanonicalPath());
        graphPaths.remove(file.getCanonicalPath());
        return nodesToRemove;
    }

    public void clearAllMaps() {
        graphNames.clear();
        graphPaths.clear();
        m_nameVertexMap.clear();
    }

    /**
     * A canonical path that cannot be computed counts as unregistered.
     */
    public boolean hasGraph(File file) {
        try {
            return graphNames.containsKey(file.getCanonicalPath());
        } catch (IOException e) {
            return false;
        }
    }

    public String[] listGraphs() {
        String[] retStr = new String[graphPaths.size()];
        int i=0;
        for (Iterator it=graphPaths.iterator();it.hasNext(); ) {
            retStr[i++] = (String)it.next();
        }
        return retStr;
    }

    /**
     * Walks upward through parents, entering only parents present in the given list. It stops at
     * any vertex where action returns false, and a parent reachable by several paths is visited
     * once per path.
     */
    public void actOpposite(Vertex vertex, VertexFunctor action, List parents) throws Exception {
        if (!action.act(vertex)) return;
        for (Iterator iter = vertex.getParents().iterator(); iter.hasNext();) {
            final Vertex parent = (Vertex) iter.next();
            if (parents.contains(parent))
                actOpposite(parent, action, parents);
        }
    }

    private Element[] getChildElements(Element element, String mbean) {
        // getElementsByTagName matches descendants at any depth, in document order.
        NodeList nodeList = element.getElementsByTagName(mbean);
        Element[] returnNode = new Element[nodeList.getLength()];
        for (int i = 0; i < nodeList.getLength(); i++) {
            returnNode[i] = (Element) nodeList.item(i);
        }
        return returnNode;
    }

    private boolean allNotDeployed(Collection c){
        for (Iterator iter = c.iterator(); iter.hasNext();) {
            Object element = iter.next();
            if(hasVertex(element)){
                System.out.println("Invalid configuration as object is already deployed "+element);
                return false;
            }
        }
        return true;
    }

    /**
     * Returns only the first Text child's data, or an empty string if there is none; for
     * <depends>a<!--c-->b</depends> the result is a.
     */
    private String getText(Element element) {
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Text)
                return ((Text) node).getData();
        }
        return "";
    }

    /**
     * If any build throws, m_nameVertexMap and the per-file records stay unchanged, because they
     * are updated only after the loop.
     */
    private Set registerGraph(Map elemMap, File file) throws Exception {
        Map addedVertex = new HashMap();
        for (Iterator itr = elemMap.values().iterator(); itr.hasNext();) {
            Element childs = (Element) itr.next();
            buildComponent(childs, elemMap, addedVertex);
        }

        m_nameVertexMap.putAll(addedVertex);
        graphNames.put(file.getCanonicalPath(), addedVertex.keySet());
        graphPaths.add(file.getCanonicalPath());
        return addedVertex.keySet();
    }

    private Element[] parseMBeans(File file) throws Exception {
        Document domDocument = null;
        try {
            domDocument = DOMUtil.createDOMBuilder(false, null, null).parse(file);
        } catch (Exception e) {
            throw new Exception("Error reading XML file: " + file.getAbsolutePath(), e);
        }
        Element rootElement = domDocument.getDocumentElement();
        return getChildElements(rootElement, "mbean");
    }

    /**
     * A later element with an equal name replaces an earlier one, and a malformed name aborts with
     * a generic Exception carrying the cause.
     */
    private Map toNameMap(Element[] mbeans) throws Exception {
        Map nameElementMap = new HashMap();
        for (int i = 0; i < mbeans.length; i++) {
            try {
                nameElementMap.put(new ObjectName(mbeans[i].getAttribute("name")), mbeans[i]);
            } catch (MalformedObjectNameException e) {
                throw new Exception("Invalid ObjectName", e);
            }
        }
        return nameElementMap;
    }

    private void addAttributes(ComponentInfo cInfo, Element element) {
        Element[] attributes = getChildElements(element, "attribute");
        for (int i = 0; i < attributes.length; i++) {
            String attribname = attributes[i].getAttribute("name");
            String attribvalue = (getText(attributes[i]));
            cInfo.addAttribute(attribname, attribvalue);
        }
    }

    /**
     * Builds depth first. addedVertex holds this file's vertices, both finished ones and ones
     * still in progress.
     */
    private ComponentInfo buildComponent(Element childs, Map childsMap, Map addedVertex) throws Exception {
        ObjectName oName = new ObjectName(childs.getAttribute("name"));
        ComponentInfo currentlyDeploying = (ComponentInfo) addedVertex.get(oName);
        // Names already in the graph are reused and are never rebuilt or added to addedVertex.
        if (m_nameVertexMap.containsKey(oName))
            return (ComponentInfo) m_nameVertexMap.get(oName);
        // Present but incomplete means the name is on the current recursion path. With A depending
        // on B and B on A, building A sets lastDependent to A, building B sets it to B, and
        // reaching A again throws naming A and B.
        if (currentlyDeploying != null) {
            if (currentlyDeploying.isComplete())
                return currentlyDeploying;
            else
                throw new Exception("Cyclic dependency found between components \n"
                        + "\t1) :: " + oName + "\n" + "\tand\n" + "\t2) ::" + lastDependent + "\n");
        }

        ComponentInfo currentElem = new ComponentInfo();

        currentElem.setName(oName);
        currentElem.setClassName(childs.getAttribute("code"));
        // Registered before its dependencies are built, so that a path back to this name is caught
        // as a cycle.
        addedVertex.put(oName, currentElem);
        Element[] depends = getChildElements(childs, "depends");
        for (int j = 0; j < depends.length; j++) {
            String objectDepends = getText(depends[j]);
            ObjectName objDepName = new ObjectName(objectDepends);

            // Dependencies are looked up in this file first, then among deployed vertices, and a
            // name found in neither aborts the build.
            Element depElem = (Element) childsMap.get(objDepName);
            ComponentInfo depInfo = null;
            if (depElem == null) {
            // if the component has an already deployed parent just add it to the
                // parent list so that child component gets stopped (when parent is removed)
                depInfo = (ComponentInfo) getVertex(objDepName);
                if (depInfo == null)
                    throw new Exception("No deployment info found for: " + objectDepends + " Required by "
                            + oName);
            }

            if (depInfo == null) {
                lastDependent = (ObjectName) currentElem.getName();
                // addParent also records currentElem as the dependency's child, which links both
                // directions.
                currentElem.addParent(buildComponent(depElem, childsMap, addedVertex));
            } else {
                currentElem.addParent(depInfo);
            }

            if(depends[j].hasAttribute("optional-attribute-name")){
                currentElem.addDepends(depends[j].getAttribute("optional-attribute-name"),objectDepends);
            }
        }
        addAttributes(currentElem, childs);
        // Only after this does a revisit of the name return the vertex instead of reporting a
        // cycle.
        currentElem.markComplete();
        return currentElem;
    }


    /**
     * returns the complete path of the file relative to the deploy
     * directory under profile.home
     */
    private String resolvePath(String pathFromHome) {
        // For profile.home=/opt/p and the line a/b.xml, the result is /opt/p/deploy/a/b.xml. If
        // the property is unset, the prefix becomes the text null.
        String profileHome = System.getProperty("profile.home");
        String deployHome = profileHome + File.separatorChar + "deploy";
        return deployHome + File.separatorChar + pathFromHome;
    }

}
