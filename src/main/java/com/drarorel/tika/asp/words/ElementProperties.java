/*
 * Holds the properties of one chart element: label options, lazily created chart shape properties,
 * and an index. deepCopy gives the copy its own label options and shape properties when they are
 * present. The index is copied by clone.
 */
package com.drarorel.tika.asp.words;

final class ElementProperties extends BaseNode implements Cloneable {
    final ElementProperties deepCopy() {
        ElementProperties r = (ElementProperties) memberwiseClone();
        // Reads the field directly rather than calling getLayoutInfo, so copying does not create
        // shape properties that were never set.
        if (layoutInfo != null) {
            r.layoutInfo = layoutInfo.copy();
        }
        if (shapeData != null) {
            r.shapeData = shapeData.copy();
        }
        r.setExtensions(getExtensions());
        return r;
    }

    /**
     * Turns clone's checked exception into an unchecked IllegalStateException.
     */
    private Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    private LabelOptions shapeData;
    private ChartShapeProperties layoutInfo;
    private int index;

    final LabelOptions getShapeData() {
        return shapeData;
    }

    final void setShapeData(LabelOptions value) {
        shapeData = value;
    }

    /**
     * Creates an empty ChartShapeProperties on first access, so this getter never returns null.
     */
    final ChartShapeProperties getLayoutInfo() {
        if (layoutInfo == null) {
            layoutInfo = new ChartShapeProperties();
        }

        return layoutInfo;
    }

    final int getIndex() {
        return index;
    }

    final void setIndex(int value) {
        index = value;
    }
}
