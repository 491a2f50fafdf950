/*
 * A vertex functor that moves a vertex through two states in order; the second change is attempted
 * only if the first returns true.
 */
package pelvibex.container;

import pelvibex.datastructs.dag.Vertex;
import pelvibex.datastructs.dag.VertexFunctor;

class DoubleStateChangeVertexFunctor implements VertexFunctor
{
	private final int firstState;
	private final int secondState;

	public DoubleStateChangeVertexFunctor( int firstState, int secondState )
	{
		this.firstState=firstState;
		this.secondState=secondState;
	}

	public boolean act( Vertex vertex ) throws Exception
	{
		return vertex.changeState( firstState ) && vertex.changeState( secondState ); 
	}
}
