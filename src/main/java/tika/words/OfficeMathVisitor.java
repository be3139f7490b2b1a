/*
 * Tracks nesting of math objects of type 19 with a stack of MathNestingFixer objects, forwarding
 * group or run nodes inside them to the innermost fixer.
 */
package tika.words;

import tika.words.internal.ObjectStack;

final class OfficeMathVisitor {
    private DocumentBase document;
    private ObjectStack<MathNestingFixer> stack;

    OfficeMathVisitor(DocumentBase document) {
        this.document = document;
        this.stack = new ObjectStack<>();
    }

    final int visitOfficeMathStart(OfficeMath node) {
        if (node.getMathObject().getMathObjectType() == 19) {
            this.stack.push(new MathNestingFixer(true, this.document));
        } else if (this.stack.size() != 0 && MathNestingFixer.isGroupOrRun(node)) {
            this.stack.peek().visitOfficeMathStart(node);
        }
        return 0;
    }

    final int visitOfficeMathEnd(OfficeMath node) throws Exception {
        if (node.getMathObject().getMathObjectType() == 19) {
            // An end of type 19 pops and finishes the innermost fixer, so start and end calls must
            // be balanced.
            this.stack.pop().visitOfficeMathEnd(node);
        } else if (this.stack.size() != 0 && MathNestingFixer.isGroupOrRun(node)) {
            this.stack.peek().visitOfficeMathEnd(node);
        }
        return 0;
    }
}
