package com.pelvibex.tree.mapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Base Mapping Model keeping the listeners
 */
public abstract class AbstractMappingModel implements MappingModel{

	/**
	 * Listeners in order of registration. A listener added twice is notified twice.
	 */
	protected List listeners = new ArrayList();

	public void addMappingModelListener(MappingModelListener listener){
		listeners.add(listener);
	}

	public void removeMappingModelListener(MappingModelListener listener){
		// Removes only the first registration of the listener.
		listeners.remove(listener);
	}

	/**
	 * @param src object
	 * @param tgt object
	 * @return whether src can be mapped from and tgt mapped to
	 */
	public boolean canConnect(Object src,Object tgt){
		return canMapFrom(src) && canMapTo(tgt);
	}

	protected void fireMapAdded(Object src,Object tgt){
		// Works on a copy, so a listener may add or remove listeners while being notified without
		// disturbing the loop.
		Object[] l = listeners.toArray();
		for(int i=0;i<l.length;i++)
			((MappingModelListener)l[i]).mapAdded(src,tgt);
	}

	protected void fireMapRemoved(Object src,Object tgt){
		Object[] l = listeners.toArray();
		for(int i=0;i<l.length;i++)
			((MappingModelListener)l[i]).mapRemoved(src,tgt);
	}

	protected void fireModelChanged(){
		Object[] l = listeners.toArray();
		for(int i=0;i<l.length;i++)
			((MappingModelListener)l[i]).modelChanged();
	}
}
