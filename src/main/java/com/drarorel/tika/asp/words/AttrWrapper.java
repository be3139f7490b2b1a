/*
 * Wraps a WordAttrCollection so that two wrappers are equal when their collections compare equal
 * over every key, and hash the same as the collection they hold.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CommonUtil;

/* package */ class AttrWrapper {
    AttrWrapper(WordAttrCollection attributes) {
        this.attributes = attributes;
    }

    @Override
    public boolean equals(Object obj) {
        if (NodeUtils.referenceEquals(null, obj))
            return false;
        if (NodeUtils.referenceEquals(this, obj))
            return true;

        // The exact class is compared rather than using instanceof, so an instance of a subclass
        // is never equal to an AttrWrapper.
        if (obj.getClass() != AttrWrapper.class)
            return false;

        return equalsAttributes((AttrWrapper) obj);
    }

    private boolean equalsAttributes(AttrWrapper obj) {
        if (NodeUtils.referenceEquals(null, obj))
            return false;
        if (NodeUtils.referenceEquals(this, obj))
            return true;

        // The attribute collections are compared with no key left out.
        return attributes.equalsExcept(obj.attributes, null);
    }

    @Override
    public int hashCode() {
        // A null collection hashes to 0.
        return attributes != null ? attributes.hashCode() : 0;
    }

    private WordAttrCollection attributes;

    final WordAttrCollection getAttributes() {
        return this.attributes;
    }
}
