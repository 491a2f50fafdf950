package pelvibex.datastructs.dag;

import java.io.File;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface DAG {

    public Vertex getVertex(Object name);
    public boolean hasVertex(Object name);
    public Vertex removeVertex(Object name);
    public void act(Vertex v, VertexFunctor functor) throws Exception;
    /**
     * Visits all children before the vertex itself.
     */
    public void actOpposite(Vertex v, VertexFunctor adaptor) throws Exception;
    public Collection getVertices();
    public Map getNameVertexMap();
    /**
     * use this method to remove all the deployment
     */
    public Set remove(File file) throws Exception;

    /**
     * Adds the deployment file to the deployment DAG and returns
     * the names deployed
     */
    public Set add(File file) throws Exception;

    /**
     * checks if the file is already part of the deployment
     */
    public boolean hasGraph(File f);

    /**
     * Canonical paths of deployed files in the order they were added.
     */
    public String[] listGraphs();
}
