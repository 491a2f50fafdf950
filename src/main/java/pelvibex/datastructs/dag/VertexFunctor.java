/*
 * A per-vertex callback; returning false stops act from descending past that vertex.
 */
package pelvibex.datastructs.dag;

public interface VertexFunctor {
    public boolean act(Vertex v)throws Exception;
}
