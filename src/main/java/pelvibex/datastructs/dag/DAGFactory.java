/*
 * Creates the DAG reflectively from className, which needs a public no-argument constructor.
 */
package pelvibex.datastructs.dag;

public class DAGFactory {
    private static String className="pelvibex.container.test.PelvibexDeploymentGraph";
    public static DAG newDAG() throws  Exception{
        return (DAG) Class.forName(className).newInstance();
    }

}
