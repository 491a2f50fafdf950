package pelvibex.datastructs.dag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class VertexTest
{
    private static Vertex vertex(String name)
    {
        Vertex vertex = new Vertex()
        {
            public boolean changeState(int state)
            {
                return true;
            }

            public boolean isTransitionValid(int state)
            {
                return true;
            }
        };
        vertex.setName(name);
        return vertex;
    }

    @Test
    public void dependencyIsLinkedBothWays()
    {
        Vertex logger = vertex("log");
        Vertex queue = vertex("queue");
        queue.addParent(logger);
        assertEquals(Arrays.asList(queue), logger.getChilren());
        assertEquals(Arrays.asList(logger), queue.getParents());
        assertTrue(logger.getParents().isEmpty());
    }

    @Test
    public void cycleIsRecordedWithoutLooping()
    {
        Vertex a = vertex("a");
        Vertex b = vertex("b");
        a.addParent(b);
        b.addParent(a);
        assertEquals(Arrays.asList(b), a.getParents());
        assertEquals(Arrays.asList(b), a.getChilren());
        assertEquals(Arrays.asList(a), b.getChilren());
    }
}
