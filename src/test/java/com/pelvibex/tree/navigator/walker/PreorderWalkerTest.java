/*
 * Walks a small tree in preorder, asking a dispatcher for the task of each node, and records the
 * path handed to each task's start call. The navigator turns an item into a visitor over its
 * children from the map, so the tree is root with children a and b, and a has child a1.
 */
package com.pelvibex.tree.navigator.walker;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.pelvibex.tree.dispatcher.Dispatcher;
import com.pelvibex.tree.navigator.Navigator;
import com.pelvibex.tree.visitor.CollectionVisitor;
import com.pelvibex.tree.visitor.Visitor;

import org.junit.Test;

public class PreorderWalkerTest
{
    @Test
    public void nodeWithoutTaskLeavesNoTraceInLaterPaths() throws Exception
    {
        final Map children = new HashMap();
        children.put("root", Arrays.asList("a", "b"));
        children.put("a", Arrays.asList("a1"));
        Navigator navigator = new Navigator() {
            public Visitor children(Object item) {
                List kids = (List)children.get(item);
                // Leaves have no entry in the map, so they get an empty child list instead of
                // null.
                return new CollectionVisitor(kids == null ? new ArrayList() : kids);
            }
        };
        final List paths = new ArrayList();
        final PreorderWalker.NodeTask task = new PreorderWalker.NodeTask() {
            public boolean start(Object object, List currentPath) {
                // The path is copied so each record keeps its contents as they were at this call,
                // whatever later happens to the passed list.
                paths.add(new ArrayList(currentPath));
                return true;
            }
            public void end(Object object, List currentPath) {}
        };
        Dispatcher dispatcher = new Dispatcher() {
            public Object dispatch(Object obj) {
                // Node a gets no task, so neither it nor its child a1 is recorded. The path later
                // given for b must not still contain a.
                return "a".equals(obj) ? null : task;
            }
        };

        new PreorderWalker("root", navigator).delegateTasks(dispatcher);

        assertEquals("[[root], [root, b]]", paths.toString());
    }
}
