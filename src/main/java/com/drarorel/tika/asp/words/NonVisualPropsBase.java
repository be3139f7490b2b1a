/*
 * Base for property sets that hold non-visual drawing properties and shape properties. Its copy
 * duplicates both, so an edited copy leaves the source untouched. Subclasses report their kind
 * through getOptionType.
 */
package com.drarorel.tika.asp.words;

abstract class NonVisualPropsBase implements java.lang.Cloneable {
    /**
     * Each subclass returns its own kind code; copy keeps that code because Object.clone preserves
     * the runtime class.
     */
    abstract int getOptionType();

    /**
     * A shallow clone whose non-visual drawing and shape properties are then replaced by their own
     * copies, so the copy shares neither with the source. Null members stay null.
     */
    final NonVisualPropsBase copy() {
        NonVisualPropsBase result = (NonVisualPropsBase)memberwiseClone();
        // The copies are installed through the setters on the clone, so the source's own
        // references are never altered.
        if (nonVisualDrawingProps != null) result.setNonVisualDrawingProps(nonVisualDrawingProps.copy());
        if (nonVisualShapeProps != null) result.setNonVisualShapeProps(nonVisualShapeProps.copy());
        return result;
    }

    final KindNonVisualDrawingPropsBase getNonVisualShapeProps() {
        return nonVisualShapeProps;
    }
    final void setNonVisualShapeProps(KindNonVisualDrawingPropsBase value) {
        nonVisualShapeProps = value;
    }
    private KindNonVisualDrawingPropsBase nonVisualShapeProps;

    final NonVisualDrawingProps getNonVisualDrawingProps() {
        return nonVisualDrawingProps;
    }
    final void setNonVisualDrawingProps(NonVisualDrawingProps value) {
        nonVisualDrawingProps = value;
    }
    private NonVisualDrawingProps nonVisualDrawingProps;

    /**
     * The class implements Cloneable, so Object.clone does not throw here. The checked exception
     * is only wrapped.
     */
    private Object memberwiseClone() {
        try {
            return clone();
        } catch (java.lang.CloneNotSupportedException e) {
            throw new java.lang.IllegalStateException(e);
        }
    }
}
