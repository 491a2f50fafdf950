/*
 * Pairs a source vertex and a target vertex in two public fields.
 */
package pelvibex.datastructs.dag;

public class Edge {
    public Object sourceName, targetName;

    public Edge(Vertex source, Vertex target) {
        this.sourceName = source;
        this.targetName = target;
    }
}
