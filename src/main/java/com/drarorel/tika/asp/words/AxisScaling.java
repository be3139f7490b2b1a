package com.drarorel.tika.asp.words;

/**
 Represents the scaling options of an axis.
 */
public class AxisScaling implements ExtensionsHolder, Cloneable {
    /**
     * The class implements Cloneable, so clone() is not expected to throw here. The checked
     * exception is rethrown unchecked so that callers need no throws clause.
     */
    protected Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts from a field-by-field clone, then gives the copy its own crossAt and extensions.
     * minimum and maximum stay shared with the original.
     */
    final AxisScaling deepCopy() {
        final AxisScaling copy = (AxisScaling) memberwiseClone();
        copy.crossAt = this.crossAt.copy();
        copy.extensions = BaseNode.cloneExtensions(this.extensions);
        return copy;
    }

    // Sets the logarithmic base without range validation and switches the type to logarithmic.
    final void setLogBaseRaw(double value) {
        logBase = value;
        type = 1;
    }

    /**
     Represents the type of the value for axis scaling.
     */
    public int getType() {
        return this.type;
    }

    public void setType(int value) {
        this.type = value;
    }

    /**
     Represents the base of the logarithmic value for axis scaling. Valid values are 2 to 1000.
     */
    public double getLogBase() {
        return this.logBase;
    }

    /**
     * The range is checked before either field is written. A successful call always switches type
     * to 1, the same as setLogBaseRaw.
     */
    public void setLogBase(double value) {
        com.drarorel.tika.asp.words.internal.NodeUtils.checkRange(value, 2.0, 1000.0, "value");

        logBase = value;
        type = 1;
    }

    /**
     Represents the minimum value. This property can be automatic or set to a fixed number.
     */
    public AxisBound getMinimum() {
        // An unset minimum reads as AxisBound.AUTO, so this never returns null. Use hasMinimum to
        // tell an unset minimum from one explicitly set to AUTO.
        return this.minimum != null
                ? this.minimum
                : AxisBound.AUTO;
    }

    public void setMinimum(AxisBound value) {
        // Null is refused, so once a minimum is set, hasMinimum stays true.
        com.drarorel.tika.asp.words.internal.NodeUtils.checkNotNull(value, "value");

        this.minimum = value;
    }

    /**
     Represents the maximum value. This property can be automatic or set to a fixed number.
     */
    public AxisBound getMaximum() {
        return this.maximum != null
                ? this.maximum
                : AxisBound.AUTO;
    }

    public void setMaximum(AxisBound value) {
        com.drarorel.tika.asp.words.internal.NodeUtils.checkNotNull(value, "value");

        this.maximum = value;
    }

    final boolean hasMinimum() {
        return this.minimum != null;
    }

    final boolean hasMaximum() {
        return this.maximum != null;
    }

    /**
     Indicates where the other axis crosses this one.
     */
    final ScalarSetting getCrossAt() {
        return this.crossAt;
    }

    /**
     Specifies the orientation of the axis scale.
     */
    final int getOrientation() {
        return this.orientation;
    }

    final void setOrientation(int value) {
        this.orientation = value;
    }

    /** Returns the collection of extension elements.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public com.drarorel.tika.asp.words.internal.EndMarkerMap<DrawingElement> getExtensions() {
        return this.extensions;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public void setExtensions(com.drarorel.tika.asp.words.internal.EndMarkerMap<DrawingElement> value) {
        this.extensions = value;
    }

    /**
     * Defaults: type 0 with log base 10, crossAt 0.0 and orientation 1. Both bounds start unset.
     */
    private int type = 0;
    private double logBase = 10.0;
    private AxisBound minimum;
    private AxisBound maximum;
    private ScalarSetting crossAt = ScalarSetting.ofValue(0.0);
    private int orientation = 1;
    private com.drarorel.tika.asp.words.internal.EndMarkerMap<DrawingElement> extensions;

}
