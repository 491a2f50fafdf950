package com.pelvibex.tree.navigator.walker;

import com.pelvibex.tree.dispatcher.Dispatcher;
import com.pelvibex.tree.navigator.Navigator;
import com.pelvibex.tree.visitor.Visitor;

/**


The Gang of Four did not consider walking as much of a compelling case for Iterator's cause, thus walker are better handled as a Strategy.

@htmlonly
&lt;img<BR/>
  src="Walker.Breadth.gif" height="401" width="661"&gt;
&lt;/img&gt;
@endhtmlonly

and {@link com.pelvibex.tree.visitor.Visitor} is rather a simple iterator over sequence of nodes.

*/
public interface Walker extends Visitor {
    Navigator getNavigator();
    void skip();
    /**
     * After addBreakPoint, next() returns null with isBreakPoint() true once the marked node's
     * part of the walk is done. resume() clears the mark and lets next() continue.
     */
    void addBreakPoint();
    void resume();
    boolean isBreakPoint();

    /**
	Iterate thru each node and dispatches to Task and returns the result of task delegation.
	@param dispatcher this maps each item to its associated task
	@throws Exception if a task fails
    */
    Object delegateTasks(Dispatcher dispatcher) throws Exception;
}
