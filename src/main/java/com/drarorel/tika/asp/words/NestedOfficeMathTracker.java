/*
 * Keeps a stack of nesting visitors for office math: a math object of type 19 pushes a new visitor
 * on start and, on end, pops it and passes the end to it. Group boundaries are forwarded to the
 * innermost visitor only while the stack is non-empty, and both methods always return 0.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ObjectStack;

final class NestedOfficeMathTracker
{
    NestedOfficeMathTracker(DocumentBase doc)
    {
        mDoc = doc;
    }

    final int visitOfficeMathStart(OfficeMath officeMath)          {
        if (officeMath.getMathObject().getMathObjectType() == 19)
            mStack.push(new OfficeMathNestingVisitor(true, mDoc));
        else if (mStack.size() != 0 && OfficeMathNestingVisitor.isGroupBoundary(officeMath))
            mStack.peek().visitOfficeMathStart(officeMath);
        return 0;
    }

    final int visitOfficeMathEnd(OfficeMath officeMath) throws Exception {
        if (officeMath.getMathObject().getMathObjectType() == 19)
            mStack.pop().visitOfficeMathEnd(officeMath);
        else if (mStack.size() != 0 && OfficeMathNestingVisitor.isGroupBoundary(officeMath))
            mStack.peek().visitOfficeMathEnd(officeMath);
        return 0;
    }

    private DocumentBase mDoc;
    private com.drarorel.tika.asp.words.internal.ObjectStack<OfficeMathNestingVisitor> mStack = new ObjectStack<OfficeMathNestingVisitor>();
}
