/*
 * Holds a shape's custom 3D settings: top and bottom bevels, contour and extrusion colors, depth,
 * contour width, extrusion height, a preset material code and a preserveRaw flag. equals and
 * hashCode use the same eight fields, and neither uses preserveRaw or the extensions. copy starts
 * from a shallow clone and replaces the bevel and color objects with their own copies.
 * Scene3DReader fills instances from the parsed attributes and children.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.HashUtil;

/// <summary>
/// Represents custom 3d shape effects.
/// </summary>
final class Shape3DProperties extends BaseNode implements Cloneable {
    Shape3DProperties() {
        this(false);
    }

    /**
     * preserveRaw is set only here; there is no setter.
     */
    Shape3DProperties(boolean preserveRaw) {
        this.preserveRaw = preserveRaw;
    }

    /// <summary>
    /// Determines whether the specified <see cref="T:System.Object"/> is equal to the current <see cref="T:System.Object"/>.
    /// </summary>
    ///
    /// <param name="obj">The <see cref="T:System.Object"/> to compare with the current <see cref="T:System.Object"/>. </param><filterpriority>2</filterpriority>
    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!NodeUtils.isSameClass(this, obj)) {
            return false;
        }

        final Shape3DProperties sp3D = (Shape3DProperties) obj;
        // The material code is compared with ==, the three doubles with DoubleUtil.areEqual, and
        // the bevels and colors with NodeUtils.areEqual. preserveRaw and extensions are left out,
        // so two instances that differ only in those are equal.
        return sp3D.presetMaterial == this.presetMaterial
                && DoubleUtil.areEqual(sp3D.depth, this.depth)
                && DoubleUtil.areEqual(sp3D.contourWidth, this.contourWidth)
                && DoubleUtil.areEqual(sp3D.extrusionHeight, this.extrusionHeight)
                && NodeUtils.areEqual(sp3D.bevelTop, this.bevelTop)
                && NodeUtils.areEqual(sp3D.bevelBottom, this.bevelBottom)
                && NodeUtils.areEqual(sp3D.contourColor, this.contourColor)
                && NodeUtils.areEqual(sp3D.extrusionColor, this.extrusionColor);
    }

    /// <summary>
    /// Serves as a hash function for a particular type.
    /// </summary>
    ///
    /// <returns>
    /// A hash code for the current <see cref="T:System.Object"/>.
    /// </returns>
    ///
    /// <filterpriority>2</filterpriority>
    @Override
    public final int hashCode() {
        // The result is an XOR of the field hashes, with null references adding 0. Because XOR
        // ignores order, swapping the top and bottom bevels between two instances gives the same
        // hash, even though equals tells them apart.
        int hash = 0;
        hash ^= (this.bevelTop != null ? this.bevelTop.hashCode() : 0);
        hash ^= (this.bevelBottom != null ? this.bevelBottom.hashCode() : 0);
        hash ^= (this.contourColor != null ? this.contourColor.hashCode() : 0);
        hash ^= (this.extrusionColor != null ? this.extrusionColor.hashCode() : 0);
        hash ^= HashUtil.hashDouble(this.depth);
        hash ^= HashUtil.hashDouble(this.contourWidth);
        hash ^= HashUtil.hashDouble(this.extrusionHeight);
        hash ^= this.presetMaterial;

        return hash;
    }

    /**
     * Makes a deep copy of this instance.
     */
    final Shape3DProperties copy() {
        // The clone starts as a shallow copy. The non-null Extent and DmlColor fields are then
        // replaced with their own copies, and null fields stay null.
        final Shape3DProperties sp3D = (Shape3DProperties) this.memberwiseClone();

        // Bevels and colors are copied only when present. A null field stays null in the clone
        // instead of being created.
        if (this.bevelTop != null) {
            sp3D.bevelTop = this.bevelTop.copy();
        }

        if (this.bevelBottom != null) {
            sp3D.bevelBottom = this.bevelBottom.copy();
        }

        if (this.contourColor != null) {
            sp3D.contourColor = this.contourColor.copy();
        }

        if (this.extrusionColor != null) {
            sp3D.extrusionColor = this.extrusionColor.copy();
        }

        sp3D.depth = this.depth;
        sp3D.contourWidth = this.contourWidth;
        sp3D.extrusionHeight = this.extrusionHeight;
        sp3D.presetMaterial = this.presetMaterial;

        sp3D.setExtensions(this.getExtensions());

        return sp3D;
    }

    /**
     * Stays null until the reader finds a "bevelT" child.
     */
    private Extent bevelTop;

    final Extent getBevelTop() {
        return this.bevelTop;
    }

    final void setBevelTop(Extent value) {
        this.bevelTop = value;
    }

    private Extent bevelBottom;

    final Extent getBevelBottom() {
        return this.bevelBottom;
    }

    final void setBevelBottom(Extent value) {
        this.bevelBottom = value;
    }

    private DmlColor contourColor;

    final DmlColor getContourColor() {
        return this.contourColor;
    }

    final void setContourColor(DmlColor value) {
        this.contourColor = value;
    }

    private DmlColor extrusionColor;

    final DmlColor getExtrusionColor() {
        return this.extrusionColor;
    }

    final void setExtrusionColor(DmlColor value) {
        this.extrusionColor = value;
    }

    /**
     * Filled by the reader from the "z" attribute, read as an EMU value.
     */
    private double depth;

    final double getDepth() {
        return this.depth;
    }

    final void setDepth(double value) {
        this.depth = value;
    }

    private double contourWidth;

    final double getContourWidth() {
        return this.contourWidth;
    }

    final void setContourWidth(double value) {
        this.contourWidth = value;
    }

    private double extrusionHeight;

    final double getExtrusionHeight() {
        return this.extrusionHeight;
    }

    final void setExtrusionHeight(double value) {
        this.extrusionHeight = value;
    }

    /**
     * New instances start at 7, so a shape parsed without a prstMaterial attribute keeps 7.
     */
    private int presetMaterial = 7;

    final int getPresetMaterial() {
        return this.presetMaterial;
    }

    final void setPresetMaterial(int value) {
        this.presetMaterial = value;
    }

    private boolean preserveRaw;

    final boolean isPreserveRaw() {
        return this.preserveRaw;
    }

    /**
     * The class implements Cloneable, so Object.clone does not throw here. The checked exception
     * is rethrown unchecked so that copy does not need a throws clause.
     */
    private Object memberwiseClone() {
        try {
            return clone();
        } catch (final CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
