package com.pelvibex.tree.filter;

/**
 * A Filter to accept all objects containing
 * boolean attribute to be set to accept all
 * or reject all
 */
public class AllFilter implements Filter{

		 	/**
		 	 * The constructor is private, so these two shared instances are the only ones. accept
		 	 * ignores its argument.
		 	 */
		 	public static AllFilter ACCEPT_ALL_FILTER = new AllFilter(true);
		 	public static AllFilter REJECT_ALL_FILTER = new AllFilter(false);

		 	boolean accept;
		 	
		 	/**
		 	 * @param accept boolean 
		 	 * Constructor
		 	 * Accepts objects if accept is true else not accepts
		 	 */
			private AllFilter(boolean accept){
					this.accept = accept;
			}

			/**
			 * Whether the filter accepts the object or not
			 * @param obj object
			 * @return true or false
			 */
			public boolean accept(Object obj){
		 		return accept;
		 	}
			
}
