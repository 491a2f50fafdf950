package com.pelvibex.tree;

import com.pelvibex.tree.dispatcher.Dispatcher;
import com.pelvibex.tree.filter.Filter;
import com.pelvibex.tree.navigator.Navigator;
import com.pelvibex.tree.navigator.walker.NoMoreWalkingException;
import com.pelvibex.tree.navigator.walker.PreorderWalker;

import java.util.List;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * This class contains some utility methods
 */

public final class TreePathUtil {
    /**
     * Calculates the IndexedTreePath using the specified TreePath and TreeModel
     * @param path the TreePath
     * @param model the TreeModel containing this path
     * @return the calculated IndexedTreePath
     */
    public static IndexedTreePath toIndexedTreePath(TreePath path, TreeModel model) {
        if(path == null)
            return null;
        // An indexed path is returned as it is, without checking it against the model.
        if(path instanceof IndexedTreePath)
            return (IndexedTreePath)path;
        Object[] p = path.getPath();
        IndexedTreePath res = new IndexedTreePath(p[0]);
        for(int i = 1; i < p.length; i++)
            res = res.pathByAddingChild(p[i], model.getIndexOfChild(res.getLastPathComponent(), p[i]));
        return res;
    }

    /**
     * Converts an IndexedTreePath as a TreePath
     * If the specified path is already a TreePath, the original path
     * is returned.
     * If the specified path is an IndexedTreePath, a new TreePath is
     * returned containing all the elements of the given IndexedTreePath.
     * If the specified path is null, returns null.
     * @param path the TreePath to be converted
     * @return the convereted TreePath
     */
    public static TreePath toTreePath(TreePath path) {
        if(path == null)
            return null;
        // The copy drops the indices, so equality goes back to being based on components.
        if(path instanceof IndexedTreePath)
            return new TreePath(path.getPath());
        return path;
    }

    /**
     * Gets the TreePath containing the leading nodes shared by both
     * given paths
     * @param path the first path
     * @param path2 the second path
     * @return the shared path, or null if the paths share no node
     */
    public static TreePath getSharedAncestor(TreePath path, TreePath path2) {
        Object[] ia = path.getPath();
        Object[] ib = path2.getPath();
        int i = 0;
        // Components are matched by identity, not by equals.
        while(i < ia.length && i < ib.length && ia[i] == ib[i])
            i++;
        if(i == 0)
            return null; // No shared ancestor
        // Cuts path back to its first i components. Example: [r, a, b, c] and [r, a, x] give i =
        // 2, so going two parents up yields [r, a].
        for(int j = ia.length - i; j > 0; j--)
            path = path.getParentPath();
        return path;
    }



    /**
     * Creates a new TreePath containing only the elements of the
     * original path accepted by the given filter
     * @param path the original path
     * @param filter the filter
     * @return the new filtered path, or null if no element is accepted
     */
    public static TreePath filter(TreePath path, Filter filter) {
        // Rejected nodes are dropped wherever they occur, including the root.
        TreePath res = null;
        Object[] a = path.getPath();
        for(int i = 0; i < a.length; i++)
            if(filter.accept(a[i]))
                res = res == null ? new TreePath(a[i]) : res.pathByAddingChild(a[i]);
        return res;
    }


    /**
     * Walk task that matches the filtered path's components in order. Only the next expected node
     * advances the match. Any other node accepted by the filter cannot lie on the path, so start
     * returns false for it. Rejected nodes return true because a match may lie below them.
     */
    static class UnfilterTask implements PreorderWalker.NodeTask, Dispatcher {
         private Filter filter;
         Object[] comp;
         int compIndex = 0;

         UnfilterTask(TreePath path, Filter filter) {
             this.comp = path.getPath();
             this.filter = filter;
         }

         public boolean start(Object node, final List path) throws Exception {
             if(node == comp[compIndex]) {
                 // Once the last component matches, the walk stops and carries the walker's
                 // current path. That path includes the rejected nodes in between.
                 if(++compIndex == comp.length)
                     throw new NoMoreWalkingException(new TreePath(path.toArray()));
             } else if(filter.accept(node))
                 return false;
             return true;
         }


         public void end(Object node, List path) throws Exception {
             // Leaving a matched node steps the match back, so a sibling subtree can be tried from
             // the same point.
             if(compIndex != 0 && comp[compIndex - 1] == node)
                 compIndex--;
         }


         public Object dispatch(Object node) {
             return this;
         }
     }

    /**
     * Creates a new unfiltered TreePath, given a filtered one.
     * In other words, creates a TreePath matching this filtered one
     * that also contains the nodes rejected by the filter.
     * @param path the filtered path
     * @param navigator the navigator
     * @param filter the filter
     * @return the unfiltered path, or null if no matching path is found
     */
    public static TreePath unfilter(TreePath path, Navigator navigator, Filter filter) {
        // The walk starts at the first component of the filtered path, so that component must be
        // the root of the search.
        PreorderWalker walker = new PreorderWalker(path.getPathComponent(0), navigator);
        try {
            walker.delegateTasks(new UnfilterTask(path, filter));
        } catch(NoMoreWalkingException e) {
            return (TreePath)e.getResult();
        } catch(Exception e) {
            // Any other exception from the walk is rethrown unchecked.
            throw new RuntimeException("this should never happen");
        }
        // The walk ended without matching every component.
        return null;
    }

    /**
     * Converts the specified path to be filtered using the oldFilter, to
     * be filtered using the newFilter.
     * In other words, returns a TreePath that keeps only the nodes
     * accepted by newFilter, taken from the unfiltered path matching
     * the given path filtered by oldFilter
     * @param path the original path
     * @param navigator the navigator
     * @param oldFilter the old filter
     * @param newFilter the new filter
     * @return the new tree path
     */
    public static TreePath convert(TreePath path, Navigator navigator,
                                   Filter oldFilter, Filter newFilter) {
        // A last component that newFilter rejects could not end the converted path, so the walk is
        // skipped.
        if(!newFilter.accept(path.getLastPathComponent()))
            return null;
        path = unfilter(path, navigator, oldFilter);
        if(path == null)
            return null;
        return filter(path, newFilter);
    }

}
