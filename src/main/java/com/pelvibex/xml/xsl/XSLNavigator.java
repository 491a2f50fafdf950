/*
 * Finds the children of compiled stylesheet objects by choosing a Navigator per object type
 * through a DefaultDispatcher. Instructions use an inline navigator that reads their child
 * instruction array. CallTemplate, Choose, Executable, Template and any unmapped type go to a
 * shared SaxonNavigator. children() asks the dispatcher for a navigator and delegates to it.
 */
package com.pelvibex.xml.xsl;

import com.pelvibex.tree.dispatcher.DefaultDispatcher;
import com.pelvibex.tree.navigator.Navigator;
import com.pelvibex.tree.visitor.ArrayVisitor;
import com.pelvibex.tree.visitor.EmptyVisitor;
import com.pelvibex.tree.visitor.Visitor;
import com.pelvibex.xml.saxon.SaxonNavigator;

import net.sf.saxon.instruct.CallTemplate;
import net.sf.saxon.instruct.Choose;
import net.sf.saxon.instruct.Executable;
import net.sf.saxon.instruct.Instruction;
import net.sf.saxon.instruct.Template;

public class XSLNavigator implements Navigator {
    DefaultDispatcher dispatcher = new DefaultDispatcher();

    Navigator saxonNavigator = new SaxonNavigator();

    /**
     * instructionNavigator is declared below but is an instance field initializer, so Java sets it
     * before this constructor body runs. CallTemplate and Choose, both Instruction subtypes, get
     * their own entries pointing to saxonNavigator instead of instructionNavigator.
     */
    public XSLNavigator() {
        dispatcher.setDefaultTask(saxonNavigator);
        dispatcher.mapObject(Instruction.class, instructionNavigator);
        dispatcher.mapObject(CallTemplate.class, saxonNavigator);
        dispatcher.mapObject(Choose.class, saxonNavigator);
        dispatcher.mapObject(Executable.class, saxonNavigator);
        dispatcher.mapObject(Template.class, saxonNavigator);
    }

    /**
     * The cast assumes the dispatcher always yields a Navigator, which holds because every mapped
     * value and the default task are navigators.
     */
    public com.pelvibex.tree.visitor.Visitor children(Object object) {
        return ((Navigator)dispatcher.dispatch(object)).children(object);
    }

    /**
     * A null child array is turned into an empty visitor, so callers never receive null.
     */
    Navigator instructionNavigator = new Navigator() {
           public Visitor children(Object object) {
               Instruction[] children = ((Instruction) object).getChildren();

               return children != null ? (Visitor) new ArrayVisitor(children) : EmptyVisitor.getInstance();
           }
       };
}
