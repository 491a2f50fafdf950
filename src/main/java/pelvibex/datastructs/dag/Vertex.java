/*
 * A graph node keeping two lists: the vertices that depend on it (children) and the vertices it
 * depends on (parents).
 */
package pelvibex.datastructs.dag;

import java.util.ArrayList;
import java.util.List;

public abstract class Vertex {
    protected List m_dependOnMe = new ArrayList();
    protected List m_iDependOn = new ArrayList();
    protected Object m_name;
    protected int m_state;


    public List getChilren() {
        return m_dependOnMe;
    }

    public List getParents() {
        return m_iDependOn;
    }

    public Object getName() {
        return m_name;
    }

    public abstract boolean changeState(int state) throws Exception;
    public abstract boolean isTransitionValid(int state);

    /**
     * Stores the given list itself, not a copy, and setChildren does the same.
     */
    public void setParents(List parents) {
        m_iDependOn = parents;
    }

    public void setChildren(List children) {
        m_dependOnMe = children;
    }

    public void setName(Object name) {
        m_name = name;
    }

    public void addChild(Vertex vertex) {
        m_dependOnMe.add(vertex);
        // as updating out both the sides is little hard
        // implicitly make the reverse add
        if(!vertex.getParents().contains(this))
          vertex.addParent(this);
    }

    /**
     * Adds the link on both sides: parent.addChild(this) then finds this already a parent and
     * stops. Adding the same parent twice duplicates it here but not in the parent's child list.
     */
    public void addParent(Vertex vertex) {
        m_iDependOn.add(vertex);
        if(!vertex.getChilren().contains(this))
          vertex.addChild(this);
    }

    /**
     * Unlinks one side only, so the child's parent list is unchanged.
     */
    public void removeChild(Vertex child) {
        m_dependOnMe.remove(child);
    }
}
