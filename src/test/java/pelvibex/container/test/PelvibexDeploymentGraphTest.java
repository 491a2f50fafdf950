/*
 * Generates small service files whose mbeans may name one dependency each, then loads them into a
 * DAG. One test checks the visiting order starting from a vertex with no dependencies; the other
 * checks that a two-way dependency is refused while the file is added.
 */
package pelvibex.container.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.management.ObjectName;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pelvibex.datastructs.dag.DAG;
import pelvibex.datastructs.dag.DAGFactory;
import pelvibex.datastructs.dag.Vertex;
import pelvibex.datastructs.dag.VertexFunctor;

public class PelvibexDeploymentGraphTest
{
    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    /**
     * The file name is fixed, and TemporaryFolder.newFile throws if the file exists, so each test
     * can call this once.
     */
    private File serviceFile(String mbeans) throws Exception
    {
        File file = m_folder.newFile("test-service.xml");
        FileWriter writer = new FileWriter(file);
        writer.write("<server>" + mbeans + "</server>");
        writer.close();
        return file;
    }

    private static String mbean(String name, String dependency)
    {
        // mbean("Queue", "Store") yields an mbean named Test:Name=Queue with a depends on
        // Test:Name=Store; a null dependency leaves out the depends element.
        return "<mbean code=\"x.Component\" name=\"Test:Name=" + name + "\">"
            + (dependency == null ? "" : "<depends>Test:Name=" + dependency + "</depends>") + "</mbean>";
    }

    @Test
    public void dependenciesComeFirst() throws Exception
    {
        DAG graph = DAGFactory.newDAG();
        graph.add(serviceFile(mbean("Queue", "Store") + mbean("Store", "Log") + mbean("Log", null)));

        Vertex log = graph.getVertex(new ObjectName("Test:Name=Log"));
        final List order = new ArrayList();
        // Starting at Log, act reaches Log, then Store, which depends on Log, then Queue, which
        // depends on Store. The functor records each vertex name and returns true.
        graph.act(log, new VertexFunctor()
        {
            public boolean act(Vertex v)
            {
                order.add(v.getName().toString());
                return true;
            }
        });
        assertEquals(Arrays.asList("Test:Name=Log", "Test:Name=Store", "Test:Name=Queue"), order);
        // Log depends on nothing yet has dependents, and its parent set is empty, so parents are
        // what a vertex depends on.
        assertTrue(log.getParents().isEmpty());
    }

    @Test
    public void cycleIsRefused() throws Exception
    {
        DAG graph = DAGFactory.newDAG();
        try
        {
            graph.add(serviceFile(mbean("A", "B") + mbean("B", "A")));
            fail("a cycle was deployed");
        }
        catch (Exception e)
        {
            // The cycle A→B→A is caught inside add, before any traversal, with a message starting
            // "Cyclic dependency found".
            assertTrue(e.getMessage(), e.getMessage().startsWith("Cyclic dependency found"));
        }
    }
}
