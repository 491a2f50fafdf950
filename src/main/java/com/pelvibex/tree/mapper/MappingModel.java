package com.pelvibex.tree.mapper;

import com.pelvibex.tree.visitor.Visitor;

/**
 * Interface Defining a sort of graph
 * whose connected components need not be sorted
 * with an edge connecting some nodes in one set to
 * some nodes in other set
 */
public interface MappingModel {
	/**
	 * Similar semantics of the Model
	 * Will be used as a ModelNavigator of
	 * a tree to view avail options
	 * @return visitor
	 */
	public Visitor getSourceMappings();
	/**
	 * @return visitor
	 */
	public Visitor getTargetMappings();
	/**
	 * @param src object
	 * @return visitor
	 */
	public Visitor getMappingsFrom(Object src);
	/**
	 * @param tgt object
	 * @return visitor
	 */
	public Visitor getMappingsTo(Object tgt);
   /**
    * @return visitor
    */
	public Visitor[] getMappings();
	/**
	 * @param src object
	 * @param tgt object
	 * @return boolean indicating if the connect was succesfull
	 */
	public boolean connect(Object src,Object tgt);
	/**
	 * @param src object
	 * @param tgt object
	 * @return boolean whether disconnected successfully
	 */
	public boolean disconnect(Object src,Object tgt);
	/**
	 * clear all mappings
	 */
	public void clearAll();

	/**
	 * @param src object
	 * @param tgt object
	 * @return boolean 
	 */
	public boolean isConnected(Object src,Object tgt);

	/**
	 * @param src object
	 * @return boolean 
	 */
	public boolean canMapFrom(Object src);
	/**
	 * @param tgt object
	 * @return boolean 
	 */
	public boolean canMapTo(Object tgt);
	/**
	 * @param src object
	 * @param tgt object
	 * @return boolean 
	 */
	public boolean canConnect(Object src,Object tgt);

	/**
	 * Adds a Mapping Model Listener
	 * @param listener
	 */
	public void addMappingModelListener(MappingModelListener listener);
	/**
	 * Removes the mapping model listener
	 * @param listener
	 */
	public void removeMappingModelListener(MappingModelListener listener);
}
