/*
 * Holds what a schema parser reads from one annotation element. The lists and the attribute map
 * are created with the object and are filled through their getters and setter, never replaced.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The annotation of a schema component (xs:annotation): the texts of its appinfo and
 * documentation children, in document order, with its id and any other attributes.
 */
public final class AnnotationInfo {
    public final String getId() {
        return id;
    }

    public final void setId(String value) {
        id = value;
    }

    /**
     * Attributes other than id, by local name.
     */
    public final LinkedHashMap<String, String> getOtherAttributes() {
        return otherAttributes;
    }

    public final void setOtherAttribute(String name, String value) {
        // A repeated name overwrites the earlier value but keeps its first position in the map's
        // order.
        otherAttributes.put(name, value);
    }

    /**
     * The text content of each appinfo child.
     */
    public final ArrayList<String> getAppInfo() {
        return appInfo;
    }

    /**
     * The text content of each documentation child.
     */
    public final ArrayList<String> getDocumentation() {
        return documentation;
    }

    private String id;
    private final LinkedHashMap<String, String> otherAttributes = new LinkedHashMap<String, String>();
    /**
     * Each child appends one string, so an annotation with two documentation children yields two
     * entries.
     */
    private final ArrayList<String> appInfo = new ArrayList<String>();
    private final ArrayList<String> documentation = new ArrayList<String>();
}
