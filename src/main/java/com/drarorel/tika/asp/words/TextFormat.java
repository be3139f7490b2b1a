/*
 * Holds a shape's paragraph container, run properties and text bounds. The first two are created
 * lazily, so readers can modify them in place without null checks.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.RectF;

/**
 * The text body of a DrawingML shape: its paragraphs, its run properties, both created on first
 * access, and the bounds its text is laid out in.
 */
final class TextFormat implements Cloneable
    {
    /**
     * The clone does not share the paragraphs or the run properties with this text body; the
     * bounds, which do not change in place, are shared.
     */
    final TextFormat deepCopy()
        {
        TextFormat clone = (TextFormat)memberwiseClone();
        // A null container stays null in the clone, so each copy creates its own empty one on
        // first read.
        if (paraProps != null)
            clone.paraProps = paraProps.deepClone();
        if (runProps != null)
            clone.runProps = runProps.copy();
        return clone;
        }

    /**
     * Callers never get null here. A null stored through the setter is replaced by a fresh empty
     * container on the next read.
     */
    final ElementContainer getParaProps()
        {
        // The created container is stored, so later reads and modifications use the same object.
        if (paraProps == null)
            paraProps = new ElementContainer();
        return paraProps;
        }

    final void setParaProps(ElementContainer value)
        {
        paraProps = value;
        }
    private ElementContainer paraProps;

    final ShapeTransform getRunProps()
        {
        if (runProps == null)
            runProps = new ShapeTransform();
        return runProps;
        }

    final void setRunProps(ShapeTransform value)
        {
        runProps = value;
        }
    private ShapeTransform runProps;

    final RectF getBounds() { return bounds; }
    final void setBounds(RectF value) { bounds = value; }
    /**
     * Starts as RectF.EMPTY rather than null, though setBounds can still store null.
     */
    private RectF bounds = RectF.EMPTY;

    /**
     * Object.clone copies every field shallowly; since the class implements Cloneable it does not
     * throw, and the catch only wraps the checked exception.
     */
    private Object memberwiseClone() { try { return clone(); } catch(CloneNotSupportedException exception) { throw new IllegalStateException(exception); } }
    }
