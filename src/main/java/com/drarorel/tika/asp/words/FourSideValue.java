/*
 * Holds one term per side, taken from four property values, and writes them back as the shortest
 * list of one to four terms that expands to the same sides.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.Iterator;
import com.drarorel.tika.asp.words.internal.NodeUtils;

final class FourSideValue extends CssPropertyValue {

    private CssValue top;
    private CssValue right;
    private CssValue bottom;
    private CssValue left;

    FourSideValue(CssPropertyValue top, CssPropertyValue right, CssPropertyValue bottom, CssPropertyValue left) {
        // Only the first term of each side's value is kept, both in the base list and in the side
        // fields.
        super(new ValueList(top.getFirstTerm(), right.getFirstTerm(), bottom.getFirstTerm(), left.getFirstTerm()));
        top.getCount();
        right.getCount();
        bottom.getCount();
        left.getCount();
        this.top = top.getFirstTerm();
        this.right = right.getFirstTerm();
        this.bottom = bottom.getFirstTerm();
        this.left = left.getFirstTerm();
    }

    @Override
    protected final void appendTermsTo(StringBuilder builder) {
        ArrayList terms = new ArrayList();
        // The checks mirror the widening in AbstractFourSideShorthand.parseTerms. For example, top
        // 1px, right 2px, bottom 3px, left 2px writes "1px 2px 3px", and 1px 2px 1px 2px writes
        // "1px 2px". Terms are separated by single spaces.
        if (top.matches(this.right) && top.matches(bottom) && top.matches(this.left)) {
            NodeUtils.add(terms, top);
        } else if (top.matches(bottom) && right.matches(left)) {
            NodeUtils.add(terms, top);
            NodeUtils.add(terms, right);
        } else if (right.matches(this.left)) {
            NodeUtils.add(terms, top);
            NodeUtils.add(terms, right);
            NodeUtils.add(terms, bottom);
        } else {
            NodeUtils.add(terms, top);
            NodeUtils.add(terms, right);
            NodeUtils.add(terms, bottom);
            NodeUtils.add(terms, left);
        }

        boolean first = true;
        Iterator iterator = terms.iterator();

        while(iterator.hasNext()) {
            CssValue term = (CssValue)iterator.next();
            if (!first) {
                NodeUtils.append(builder, " ");
            }

            term.appendTo(builder);
            first = false;
        }

    }
}
