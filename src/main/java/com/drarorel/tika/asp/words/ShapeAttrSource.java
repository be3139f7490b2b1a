/*
 * Lets a shape's attributes be read by int key as direct, inherited or combined values, and be set
 * or removed by the same key.
 */
package com.drarorel.tika.asp.words;

/**
 * Reads and writes the attributes of a shape by id. The direct value is the one set on the shape
 * itself; the inherited value comes from the defaults of the shape type; fetchShapeAttr gives the
 * direct value when there is one and the inherited value otherwise.
 */
public interface ShapeAttrSource
{
    Object getDirectShapeAttr(int key);

    Object fetchInheritedShapeAttr(int key);

    Object fetchShapeAttr(int key);

    void setShapeAttr(int key, Object value);

    void removeShapeAttr(int key);
}
