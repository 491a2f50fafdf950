package com.pelvibex.tree.mapper;

import com.pelvibex.tree.visitor.CollectionVisitor;
import com.pelvibex.tree.visitor.MapVisitor;
import com.pelvibex.tree.visitor.Visitor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Default Mapping Model
 */
public class DefaultMappingModel extends AbstractMappingModel{

	/**
	 * sources and targets are parallel lists: index i of each forms one mapping. Every add and
	 * remove must touch both at the same index.
	 */
	protected ArrayList sources = new ArrayList();

	protected ArrayList targets = new ArrayList();

	protected boolean inSortable = false;
	protected boolean outSortable = false;

	protected Comparator inComparator;
	protected Comparator outComparator;
	/**
	 * constructor
	 * @param inSortable
	 * @param inComparator
	 * @param outSortable
	 * @param outComparator
	 */
	public DefaultMappingModel(	boolean inSortable,Comparator inComparator,
															boolean outSortable,Comparator outComparator){
		this.inComparator = inComparator;
		this.inSortable = inSortable;
		this.outComparator = outComparator;
		this.outSortable = outSortable;
	}

	/**
	 * Copying into a set lists each object once, however many mappings it takes part in. With a
	 * null cmp the TreeSet uses natural ordering, so the items must be Comparable. The HashSet
	 * order is unspecified.
	 */
	protected Visitor getMappings(List items,boolean sortable,Comparator cmp){
			Set src;
			if(sortable){
				if(cmp == null)
					src = new TreeSet(items);
				else{
					src = new TreeSet(cmp);
					src.addAll(items);
				}
			}
			else{
				src = new HashSet(items);
			}
			return new CollectionVisitor(src);
	}
	/**
	 * returns source mappings as a visitor
	 * @return Visitor
	 */
	public Visitor getSourceMappings(){
		return getMappings(sources,inSortable,inComparator);
	}
	/**
	 * returns target mappings as a visitor
	 * @return Visitor
	 */
	public Visitor getTargetMappings(){
		return getMappings(targets,outSortable,outComparator);
	}
	/**
	 * returns visitor which visits all objects that are mapped
	 * @return Visitor
	 */
	public Visitor[] getMappings(){
		// Unlike the source and target mappings, these keep list order and duplicates, so position
		// i in both visitors is one pair.
		return new Visitor[]{	new CollectionVisitor(sources),
													new CollectionVisitor(targets)};
	}
	/**
	 * @param obj Object
	 * @return Visitor which visits targets to which this object is mapped
	 */
	public Visitor getMappingsFrom(Object obj){
		return new MapVisitor(obj,new CollectionVisitor(sources),new CollectionVisitor(targets));

	}
	/**
	 * @param obj Object
	 * @return Visitor which visits sources mapped to this object
	 */
	public Visitor getMappingsTo(Object obj){
		return new MapVisitor(obj,new CollectionVisitor(targets),new CollectionVisitor(sources));
	}

	/**
	 * Connect source to target with this mapping
	 * @param src object
	 * @param tgt  object
	 * @return boolean result
	 */
	public boolean connect(Object src,Object tgt){
		// No existing pair is checked for. Connecting the same pair twice stores two entries, and
		// it then takes two disconnects to remove them.
		if(canConnect(src,tgt)){
			sources.add(src);
			targets.add(tgt);
			fireMapAdded(src,tgt);
			return true;
		}
		return false;
	}
   /**
    * Disconnect source from target removing the mapping
    * @param src object
    * @param tgt object
    * @return boolean result
    */
	public boolean disconnect(Object src,Object tgt){
		for(int i=0;i<sources.size();i++){
			// equals is called on the stored element, so a stored null throws here. Only the first
			// matching pair is removed.
			if(sources.get(i).equals(src) && targets.get(i).equals(tgt)){
				sources.remove(i);
				targets.remove(i);
				fireMapRemoved(src,tgt);
				return true;
			}
		}
		return false;
	}
   /**
    * clear all mappings
    */
	public void clearAll(){
		sources.clear();
		targets.clear();
		// A single modelChanged event is fired rather than one mapRemoved per pair.
		fireModelChanged();
	}

	/**
	 * @param src object
	 * @return boolean result
	 */
	public boolean canMapFrom(Object src){
		return true;
	}
	/**
	 * @param src object
	 * @return boolean result
	 */
	public boolean canMapTo(Object src){
		return true;
	}
	/**
	 * Can provide capabilities for which combination to
	 * be not connected here any combination is possible
	 * @param src object
	 * @param tgt object
	 * @return boolean result
	 */
	public boolean canConnect(Object src,Object tgt){
		return true;
	}	
	/**
	 * @param src object
	 * @param tgt object
	 * @return boolean result
	 */
	public boolean isConnected(Object src,Object tgt){
		for(int i=0;i<sources.size();i++){
			if(sources.get(i).equals(src) && targets.get(i).equals(tgt)){
				return true;
			}
		}
		return false;
	}
}
