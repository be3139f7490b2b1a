/*
 * Holds what every schema item may carry besides its own content: an id, an annotation and a map
 * of foreign attributes; subclasses add the parts specific to each item.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the items of an XML schema (declarations, references, constraints): the id attribute,
 * the annotation child and the attributes the schema language does not define for the item, kept
 * by local name in document order.
 */
public class SchemaObject
{
    public final String getId()
    {
        return id;
    }

    public final void setId(String value)
    {
        id = value;
    }

    public final AnnotationInfo getAnnotation()
    {
        return annotation;
    }

    public final void setAnnotation(AnnotationInfo value)
    {
        annotation = value;
    }

    /**
     * An attribute from outside the schema language; a repeated name keeps the last value.
     */
    public final void setOtherAttribute(String name, String value)
    {
        // The LinkedHashMap keeps the order of first insertion, so setting a name again changes
        // its value but not its position.
        otherAttributes.put(name, value);
    }

    /**
     * The live map is returned, so changes made through it reach this object.
     */
    public final Map<String, String> getOtherAttributes()
    {
        return otherAttributes;
    }

    private String id;
    private AnnotationInfo annotation;
    private final Map<String, String> otherAttributes = new LinkedHashMap<String, String>();
}
