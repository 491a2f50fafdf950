package com.pelvibex.tree.filter;

/**
 * Implementation of Filter which combines two filters 
 * by the binary operators &,|,^,&&,|| etc
 * Suppose two filters filterA and filterB are to
 * be combined to by operator + so that the object
 * is accepted by new filter if it is accepted 
 * by either of the two filters
 * BinaryFilter filterC = new BinaryFilter(filterA,BinaryFilter.LOGICAL_OR,filterB)
 * filterC.accept(obj) here returns true if either filterA 
 * or filterB returns true.
 */

public class BinaryFilter implements Filter
{
	/**
	 * Both logical operators short-circuit, so the second filter may not be called. The bitwise
	 * operators always call both filters, which matters if a filter has side effects.
	 */
	public static final int LOGICAL_AND = 1;
	public static final int LOGICAL_OR = 2;
	public static final int BITWISE_AND = 3;
	public static final int BITWISE_OR = 4;
	public static final int BITWISE_XOR = 5;

	/**
	 * Composing two filter1 & filter2
	 * @link aggregation
	 */
	private Filter firstFilter;
	private Filter secondFilter;
	private int operator;
	
	/**
	 * @param firstFilter
	 * @param operator one of the above constants int
	 * @param secondFilter 
	 * constructor
	 */
  public BinaryFilter(Filter firstFilter,int operator,Filter secondFilter)
  {
  	this.firstFilter = firstFilter;
  	this.operator     = operator;
  	this.secondFilter = secondFilter;
  }

  /**
   * whether the filter accepts the given object or not
   * @param node object
   * @return true or false boolean
   */
	public boolean accept(Object node)
  {
  	// An operator outside these five constants makes every object rejected.
  	switch (operator)
  	{
			case LOGICAL_AND:
			 	return (firstFilter.accept(node) && secondFilter.accept(node));
			case LOGICAL_OR:
  			return (firstFilter.accept(node) || secondFilter.accept(node));
			case BITWISE_AND:
  			return (firstFilter.accept(node) & secondFilter.accept(node));
			case BITWISE_OR:
				return (firstFilter.accept(node) | secondFilter.accept(node));
			// The result is true only when exactly one of the two filters accepts the node.
			case BITWISE_XOR:
				return (firstFilter.accept(node) ^ secondFilter.accept(node));
  	}
  	return false;
  }
}
