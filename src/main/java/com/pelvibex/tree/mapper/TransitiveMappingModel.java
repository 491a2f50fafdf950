package com.pelvibex.tree.mapper;

import com.pelvibex.tree.filter.Filter;
import com.pelvibex.tree.navigator.Navigator;
import com.pelvibex.tree.visitor.FilterVisitor;
import com.pelvibex.tree.visitor.Visitor;
import com.pelvibex.tree.visitor.VisitorUtil;
import com.pelvibex.tree.visitor.VisitorVisitor;

/**
 * Transitive Mapping Model takes two Mapping Models
 * connects every source of first mapping model
 * to every target of the second which intern is
 * connected to accepted by the source of the second model.
 * Clicking a source and unclicking is similar to clicking
 * and unclicking all the targets belonging to the source
 * in the second model. If any source is connected to its
 * target it appears in the first model as a node.
 */
public class TransitiveMappingModel extends AbstractMappingModel{
	MappingModel model1;
	MappingModel model2;

	/**
	 * @param model1 Base Mapping Model
	 * @param model2 Model cascaded to model1
	 * Constructor
	 */
	public TransitiveMappingModel(MappingModel model1,MappingModel model2){
		this.model1 = model1;
		this.model2 = model2;
	}

	/**
	 * A model1 source is listed only if it reaches at least one model2 target. This relies on
	 * next() returning null when nothing is left.
	 */
	Filter sourceFilter = new Filter(){
		public boolean accept(Object obj){
			return getMappingsFrom(obj).next() != null;
		}	
	};

	public Visitor getSourceMappings(){
		return new FilterVisitor(model1.getSourceMappings(),sourceFilter);
	}

	Filter targetFilter = new Filter(){
		public boolean accept(Object obj){
			return getMappingsTo(obj).next() != null;
		}	
	};

	public Visitor getTargetMappings(){
		return new FilterVisitor(model2.getTargetMappings(),targetFilter);
	}

	Navigator fromNavigator = new Navigator(){
		public Visitor children(Object obj){
			// Each intermediate object, a target in model1, is expanded into its targets in
			// model2.
			return model2.getMappingsFrom(obj);
		}
	};
	public Visitor getMappingsFrom(Object selNode){
		return new VisitorVisitor(fromNavigator,model1.getMappingsFrom(selNode));
	}

	Navigator toNavigator = new Navigator(){
		public Visitor children(Object obj){
			return model1.getMappingsTo(obj);
		}
	};
	public Visitor getMappingsTo(Object tgt){
		return new VisitorVisitor(toNavigator,model2.getMappingsTo(tgt));
	}

	/**
	 * Pairs are derived from the two models and not stored here, so the array is empty.
	 */
	public Visitor[] getMappings(){
		return new Visitor[0];
	}

	public boolean isConnected(Object src,Object tar){
		// This walks the whole chained visitor and relies on indexOf returning -1 when tar is
		// absent.
		return VisitorUtil.indexOf(getMappingsFrom(src),tar) != -1;
	}

	public boolean canMapFrom(Object obj){
		return model1.canMapFrom(obj);
	}

	public boolean canMapTo(Object tgt){
		return model2.canMapTo(tgt);
	}

	/**
	 * Pairs come from the two base models, so they cannot be added or removed here directly.
	 */
	public boolean connect(Object src,Object tgt){
		throw new UnsupportedOperationException();
	}
	public boolean disconnect(Object src,Object tgt){
		throw new UnsupportedOperationException();
	}
	/**
	 * This empties both base models. No event is fired from this model itself.
	 */
	public void clearAll(){
		model1.clearAll();
		model2.clearAll();
	}
}
