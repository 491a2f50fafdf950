/*
 * Holds vertices by name in m_nameVertexMap and provides two recursive walks over child links.
 */
package pelvibex.datastructs.dag;

import pelvibex.container.Server;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class DAGSupport implements DAG {
    protected Map m_nameVertexMap = new HashMap();

    public Vertex getVertex(Object name) {
        return (Vertex) m_nameVertexMap.get(name);
    }

    public Collection getVertices() {
        return m_nameVertexMap.values();
    }

    public Map getNameVertexMap() {
        return m_nameVertexMap;
    }

    public Vertex removeVertex(Object name) {
        return (Vertex) m_nameVertexMap.remove(name);
    }

    /**
     * Pre-order walk: acts on v, then on its children unless act returned false or the server is
     * shutting down. There is no visited set, so a vertex shared by several paths is acted on once
     * per path.
     */
    public void act(Vertex v, VertexFunctor functor) throws Exception {
        if (!functor.act(v))
            return;
        if (Server.isShuttingDown) {
            return;
        }
        for (Iterator iter = v.getChilren().iterator(); iter.hasNext();) {
            Vertex child = (Vertex) iter.next();
            act(child, functor);
        }
    }

    /**
     * Post-order walk: all children are handled before v, and the functor's result is ignored.
     */
    public void actOpposite(Vertex v, VertexFunctor adaptor) throws Exception {
        for (Iterator iter = v.getChilren().iterator(); iter.hasNext();) {
            Vertex child = (Vertex) iter.next();
            actOpposite(child, adaptor);
        }
        adaptor.act(v);
    }

    public boolean hasVertex(Object name) {
        return m_nameVertexMap.containsKey(name);
    }
}
