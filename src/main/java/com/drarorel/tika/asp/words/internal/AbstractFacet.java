/*
 * Holds the data shared by all schema facets; subclasses supply only getKind, and a reader fills
 * in the rest through the setters. Every field starts empty: id, value and annotation are null,
 * fixed is false, and there are no other attributes.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.LinkedHashMap;

/**
 * A constraining facet of a simple type in an XML schema (xs:length, xs:pattern, xs:enumeration
 * and so on): its value, whether the value is fixed for derived types, its id, its annotation and
 * any other attributes. The kind tells the facets apart.
 */
public abstract class AbstractFacet {
    public abstract int getKind();

    public final String getId() {
        return id;
    }

    public final void setId(String value) {
        id = value;
    }

    /**
     * True when types derived from this one may not change the facet.
     */
    public final boolean isFixed() {
        return fixed;
    }

    public final void setFixed(boolean value) {
        fixed = value;
    }

    /**
     * The value attribute as written in the schema.
     */
    public final String getValue() {
        return value;
    }

    /**
     * Unlike the other setters this one is not final, so a kind of facet may override it.
     */
    public void setValue(String value) {
        this.value = value;
    }

    public final AnnotationInfo getAnnotation() {
        return annotation;
    }

    public final void setAnnotation(AnnotationInfo value) {
        annotation = value;
    }

    /**
     * Attributes other than id, fixed and value, by local name.
     */
    public final LinkedHashMap<String, String> getOtherAttributes() {
        // Returns the map itself, so changes the caller makes to it change the facet.
        return otherAttributes;
    }

    /**
     * Setting the same name again replaces its value but keeps its first position in the order.
     */
    public final void setOtherAttribute(String name, String value) {
        otherAttributes.put(name, value);
    }

    private String id;
    private boolean fixed;
    private String value;
    private AnnotationInfo annotation;
    private final LinkedHashMap<String, String> otherAttributes = new LinkedHashMap<String, String>();
}
