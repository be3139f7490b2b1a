/*
 * Orders XmlAttribute objects for sorting by casting both arguments and delegating to
 * XmlAttribute.compareTo, so the canonical ordering rule lives in one place.
 */
package com.drarorel.tika.asp.words;

import java.util.Comparator;

/**
 * Used to sort XML attributes.
 */

final class AttributeComparator implements Comparator {
    @Override
    public final int compare(Object x, Object y) {
        XmlAttribute a = (XmlAttribute) x;
        XmlAttribute b = (XmlAttribute) y;
        return a.compareTo(b);
    }
}
