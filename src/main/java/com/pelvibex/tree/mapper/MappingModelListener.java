package com.pelvibex.tree.mapper;

import java.util.EventListener;

/**
 * Listener implementing for mapping model listener
 */
public interface MappingModelListener extends EventListener{

	/**
	 * Called when a map is added - if there is no source and target node present in
	 * mapping model, the source and/or the target passed is null.
	 * @param src source object
	 * @param tgt target object
	 */
	public void mapAdded(Object src,Object tgt);
	/**
	 * Called when a map is removed. - if there is no source and target node present in
	 * mapping model, the source and/or the target passed is null.
	 * @param src source object
	 * @param tgt target object
	 */
	public void mapRemoved(Object src,Object tgt);
	/**
	 * Called when the model is heavily modified 
	 * and a refresh is required. No parameter is passed.
	 */
	public void modelChanged();
}
