package com.pelvibex.tree.filter;

/**
 * filter which acts as a not operator for the filter given
 * accepts all objects which are not accepted by the filter given
 */
public class NotFilter implements Filter
{
	/**
	 * Base Filter on which the compliment is built
	 * @link aggregationByValue
	 */
	protected Filter baseFilter;

	/**
	 * constructor
	 * @param baseFilter filter to be negated
	 */
	public NotFilter(Filter baseFilter)
	{
		this.baseFilter = baseFilter;
	}
	
	/**
   * whether the filter accepts the given object or not
   * @param node object
   * @return true or false boolean
   */
	public boolean accept(Object node)
	{
		// This inverts the base filter for every input, so whatever the base filter rejects,
		// including null, is accepted here.
		return !baseFilter.accept(node);
	}
}
