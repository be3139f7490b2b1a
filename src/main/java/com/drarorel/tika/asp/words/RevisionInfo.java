package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DateValue;

/**
 * Wraps revision formatting properties together with the revision author and date.
 */
class RevisionInfo extends RevisionContainer implements ComplexAttributeHolder, Cloneable {
    /**
     * Creates a wrapper for revision formatting properties.
     */

    RevisionInfo(WordAttrCollection revPr, String author, DateValue date) {
        // Java requires super first, so the base class receives author before the null checks run.
        super(author, date);
        if (revPr == null)
            throw new NullPointerException("revPr");
        if (author == null)
            throw new NullPointerException("author");

        // The collection is stored by reference, so later changes to it show in this revision.
        this.revisionProps = revPr;
    }

    /**
     * Makes a deep copy of the current property.
     */
    @Override
    public ComplexAttributeHolder deepCloneComplexAttr() {
        // Author and date are shared with the original. Only revisionProps gets its own deep
        // clone.
        RevisionInfo clone = (RevisionInfo) this.memberwiseClone();
        clone.revisionProps = (WordAttrCollection)this.revisionProps.deepClone();
        return clone;
    }

    /**
     * Indicates whether the current property is not specified through direct formatting.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public boolean isInheritedComplexAttr() {
        // Revision properties are always treated as direct formatting.
        return false;
    }

    /**
     * Gets new attribute collection carrying values representing attributes of the compare-document.
     *
     * @return The new properties to be recorded as text change.
     */
    final WordAttrCollection getRevisionProps() {
        return revisionProps;
    }

    final void setRevisionProps(WordAttrCollection value) {
        revisionProps = value;
    }

    /** Revision properties. */
    private WordAttrCollection revisionProps;

    private Object memberwiseClone() {
        try {
            return this.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
