package net.sf.saxon.instruct;

import net.sf.saxon.Controller;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.NamePool;

import javax.xml.transform.TransformerException;

/**
 * One branch of a Choose: its test and the instruction (the only child) it runs.
 * Saxon keeps them in two arrays of the Choose; the navigators present each pair as a When.
 */
public class When extends Instruction {
    /**
     * Held by reference: equals and hashCode compare it by identity.
     */
    public Expression test;

    public When(Expression test, Instruction action) {
        this.test = test;
        setChildren(new Instruction[]{action});
    }

    /**
     * Two Whens built for the same test and action of a Choose are equal, even as separate
     * objects.
     */
    public boolean equals(Object o) {
        return o instanceof When && ((When)o).test == test && ((When)o).children[0] == children[0];
    }

    /**
     * Hashes the test alone, which stays consistent with equals.
     */
    public int hashCode() {
        return System.identityHashCode(test);
    }

    public void setInstructionDetails(Controller controller, NamePool namePool, InstructionDetails details) {
        details.setInstructionName("when");
    }

    public TailCall processLeavingTail(XPathContext context) throws TransformerException {
        // A null tail call runs nothing when the test is false.
        return test.effectiveBooleanValue(context) ? children[0].processLeavingTail(context) : null;
    }
}
