/*
 * Flattens two levels of iteration: each object taken from the base visitor is expanded by
 * createVisitor into a visitor over its children, and next() hands out those children one by one
 * before pulling the next base object. The list never holds more than one inner visitor, because a
 * new one is added only when the list is empty.
 */
package com.pelvibex.tree.visitor;

import com.pelvibex.tree.navigator.Navigator;

import java.util.LinkedList;

public class VisitorVisitor implements Visitor {

    private Navigator baseNavigator;

    private Visitor baseVisitor;

    private LinkedList list = new LinkedList();

    public VisitorVisitor(Navigator navigator, Visitor visitor) {
        this.baseNavigator = navigator;
        this.baseVisitor = visitor;
    }

    public Object next() {
        while (true) {
            if (list.size() == 0) {
                Object o = baseVisitor.next();
                if (o == null) {
                    return null;
                } else {
                    list.addLast(createVisitor(baseNavigator, o));
                }
            } else {
                Object o = ((Visitor) list.getLast()).next();
                if (o != null) {
                    return o;
                } else {
                    // An exhausted inner visitor is dropped so the loop pulls the next base
                    // object, which means a base object with no children is skipped rather than
                    // ending the iteration.
                    list.removeLast();
                }
            }
        }
    }

    public Object current() {
        return list.size() > 0 ? ((Visitor) list.getLast()).current() : null;
    }

    public Visitor getAnother() {
        // The copy wraps a fresh copy of the base visitor and starts with an empty list.
        return new VisitorVisitor(baseNavigator, baseVisitor.getAnother());
    }

    public Object clone() {
        return getAnother();
    }

    //to override. creates a visitor of required type over the children of the given object
    public Visitor createVisitor(Navigator navigator, Object obj) {
        return navigator.children(obj);
    }
}
