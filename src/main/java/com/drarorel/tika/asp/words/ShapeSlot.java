/*
 * Slot through which a single Shape is read, added or removed.
 */
package com.drarorel.tika.asp.words;

interface ShapeSlot {
    Shape get();

    void add(Shape shape) throws Exception;

    void remove();
}
