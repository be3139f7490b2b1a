/*
 * Holds the space-separated terms of one CSS property value and compares them with single terms,
 * term lists, term arrays or other property values. Every constructor computes two flags about the
 * terms once, and toCssString writes either a single keyword or the terms joined by spaces. Only
 * the constructors change the private term list, so the cached flags stay valid.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import java.util.Iterator;

class CssPropertyValue {
    @Override
    public int hashCode() {
        return this.terms.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // The comparison used depends on the argument's runtime type; any other type, and also
        // null, is unequal.
        if (obj instanceof CssValue) {
            return matchesSingle((CssValue) obj);
        } else if (obj instanceof CssPropertyValue) {
            return sameAs((CssPropertyValue) obj);
        } else if (obj instanceof ValueList) {
            return matchesTerms((ValueList) obj);
        } else if (obj instanceof CssValue[]) {
            return matchesAll((CssValue[]) obj);
        } else {
            return false;
        }
    }

    final boolean sameAs(CssPropertyValue t) {
        if (NodeUtils.isSame(null, t)) {
            return false;
        } else {
            return NodeUtils.isSame((Object) this, (Object) t) ? true : this.terms.equalsList(t.terms);
        }
    }

    private boolean matchesTerms(ValueList values) {
        return this.terms.equalsList(values);
    }

    private boolean matchesAll(CssValue... terms) {
        return this.terms.equalsValues(terms);
    }

    final boolean matchesSingle(CssValue checkTerm) {
        // Only a one-term value can match a single term, so "1px solid" never equals either of its
        // own terms.
        return this.terms.getCount() == 1 && this.terms.get(0).matches(checkTerm);
    }

    final String toCssString() {
        StringBuilder sb = new StringBuilder();
        appendTo(sb);
        return sb.toString();
    }

    void appendTo(StringBuilder sb) {
        // When every term equals IDENT_TYPE, it is written once instead of each term; an empty
        // term list also takes this path.
        if (identList) {
            CssValue.INHERIT.appendTo(sb);//写入IDENT
        } else {
            appendTermsTo(sb);
        }
    }

    protected void appendTermsTo(StringBuilder sb) {
        // Terms are separated by a single space, so three terms give "a b c".
        for (int i = 0; i < this.terms.getCount(); ++i) {
            if (i != 0) {
                NodeUtils.append(sb, " ");
            }
            terms.get(i).appendTo(sb);

        }
    }

    final boolean contains(CssValue checkTerm) {
        return terms.containsValue(checkTerm);
    }

    /**
     * Flags are cached at construction; any code that changes terms must call this again.
     */
    private void computeFlags() {
        // Starts true so that an empty list counts as an ident list.
        identList = true;
        Iterator iterator = terms.iterator();

        while (iterator.hasNext()) {
            // The scan goes on after the flag turns false, but the flag cannot turn true again.
            CssValue term = (CssValue) iterator.next();
            if (identList && !term.matches(CssValue.INHERIT)) {
                identList = false;
            }
        }

        // True only for exactly one term equal to INHERIT_TYPE.
        singleKeyword = this.terms.getCount() == 1 && this.terms.get(0).matches(CssValue.INHERIT);
    }

    final boolean isIdentList() {
        return identList;
    }

    final boolean isSingleKeyword() {
        return singleKeyword;
    }

    final int getCount() {
        return terms.getCount();
    }

    final CssValue getTerm(int index) {
        return terms.get(index);
    }

    final CssValue getFirstTerm() {
        return terms.get(0);
    }

    /**
     * Builds the term list from one term; the flags are computed right after, as every constructor
     * must do.
     */
    CssPropertyValue(CssValue cssValue) {
        terms = new ValueList(cssValue);
        computeFlags();
    }

    CssPropertyValue(ValueList source) {
        // fails on a null list
        source.getCount();
        terms = new ValueList(source);
        computeFlags();
    }

    /**
     * The copy gets its own list, so adding terms to one value leaves the other unchanged.
     */
    CssPropertyValue(CssPropertyValue copy) {
        terms = new ValueList();

        // The new list holds the same term objects as the source; only the list itself is new.
        for (int i = 0; i < copy.terms.getCount(); ++i) {
            terms.add(copy.getTerm(i));
        }

        computeFlags();
    }

    private ValueList terms;
    /**
     * identList and singleKeyword are set only by computeFlags.
     */
    private boolean identList;
    private boolean singleKeyword;
}
