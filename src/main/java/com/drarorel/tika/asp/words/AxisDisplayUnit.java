/*
 * Holds the display-unit setting of a value axis: a built-in unit code or a custom scale, an
 * optional label and extension elements. getScale turns the unit into the divisor for axis values.
 * getUnitName turns it into default label text, which generateAutoTitle returns when the label has
 * no content of its own. The class also serves as a TitleContainer, so the label can be handled
 * like a title, with visibility and deletion both following whether unitsLabel is null. copy gives
 * an instance whose label and extensions are duplicated and whose axis reference is shared.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.EndMarkerMap;

/**
 * The display units of a value axis: values are shown divided by the unit's scale, and a label
 * such as "Thousands" can name the unit.
 */
public class AxisDisplayUnit implements ExtensionsHolder, TitleContainer, Cloneable
{
    /**
     * Starts as NONE, so a new instance is neither enabled nor present and scales by 1.
     */
    private int unit = AxisBuiltInUnit.NONE;
    /**
     * Read by getScale only while unit is CUSTOM; the default of 1 leaves values unchanged if
     * setUnit(CUSTOM) is called without a scale.
     */
    private double customUnit = 1;
    private ChartTitle unitsLabel;
    private ChartAxis axis;
    private EndMarkerMap<DrawingElement> extensions;

    /**
     * The built-in unit, an AxisBuiltInUnit value.
     */
    public int getUnit()
    {
        return this.unit;
    }

    public void setUnit(int value)
    {
        this.unit = value;
    }

    /**
     * The scale of the custom unit.
     */
    public double getCustomUnit()
    {
        return this.customUnit;
    }

    /**
     * Sets the scale and switches the unit to AxisBuiltInUnit.CUSTOM.
     */
    public void setCustomUnit(double value)
    {
        // Storing the scale alone would have no effect, because getScale reads customUnit only
        // under CUSTOM. A later setUnit with a built-in code hides the stored scale again without
        // clearing it.
        this.unit = AxisBuiltInUnit.CUSTOM;
        this.customUnit = value;
    }

    /**
     * The label shown for the unit; null when none is shown.
     */
    final ChartTitle getUnitsLabel()
    {
        return this.unitsLabel;
    }

    final void setUnitsLabel(ChartTitle value)
    {
        this.unitsLabel = value;
    }

    @Override
    public EndMarkerMap<DrawingElement> getExtensions()
    {
        return this.extensions;
    }

    @Override
    public void setExtensions(EndMarkerMap<DrawingElement> value)
    {
        this.extensions = value;
    }

    final void setAxis(ChartAxis value)
    {
        this.axis = value;
    }

    final ChartAxis getAxis()
    {
        return this.axis;
    }

    /**
     * The axis values are divided by a unit other than 1.
     */
    final boolean isEnabled()
    {
        return this.unit != AxisBuiltInUnit.NONE;
    }

    /**
     * Something is set: a unit, a label or extensions. A custom scale alone does not count, but
     * setCustomUnit also sets the unit.
     */
    final boolean isPresent()
    {
        // For example, unit NONE with no label and an empty extension map gives false, while the
        // same setting with one extension gives true.
        return this.unit != AxisBuiltInUnit.NONE || this.unitsLabel != null
            || (this.extensions != null && this.extensions.getCount() > 0);
    }

    /**
     * The number the axis values are divided by. NONE and PERCENTAGE scale by 1.
     */
    final double getScale()
    {
        // For example, THOUSANDS turns an axis value of 25000 into 25, and a CUSTOM scale of 250
        // turns it into 100; any code without its own case falls to the default of 1.
        switch (this.unit)
        {
            case AxisBuiltInUnit.HUNDREDS:
                return 100d;
            case AxisBuiltInUnit.THOUSANDS:
                return 1000d;
            case AxisBuiltInUnit.TEN_THOUSANDS:
                return 10000d;
            case AxisBuiltInUnit.HUNDRED_THOUSANDS:
                return 100000d;
            case AxisBuiltInUnit.MILLIONS:
                return 1000000d;
            case AxisBuiltInUnit.TEN_MILLIONS:
                return 10000000d;
            case AxisBuiltInUnit.HUNDRED_MILLIONS:
                return 100000000d;
            case AxisBuiltInUnit.BILLIONS:
                return 1000000000d;
            case AxisBuiltInUnit.TRILLIONS:
                return 1000000000000d;
            case AxisBuiltInUnit.CUSTOM:
                return this.customUnit;
            default:
                return 1.0;
        }
    }

    /**
     * A copy for another axis: the label and the extensions are copied, the axis is shared until
     * setAxis is called on the copy.
     */
    final AxisDisplayUnit copy()
    {
        AxisDisplayUnit result;
        try
        {
            // The shallow clone already carries unit, customUnit and the axis reference; only the
            // label and the extension map are replaced below.
            result = (AxisDisplayUnit)clone();
        }
        catch (CloneNotSupportedException e)
        {
            // Never reached in practice, because the class implements Cloneable; this only turns
            // the checked exception into an unchecked one.
            throw new IllegalStateException(e);
        }
        // Without these replacements the copy would share the label object and the extension map
        // with the original, so an edit to one would show in the other.
        if (this.unitsLabel != null)
        {
            result.unitsLabel = this.unitsLabel.deepClone();
        }
        if (this.extensions != null)
        {
            result.extensions = new EndMarkerMap<DrawingElement>(this.extensions, true);
        }
        return result;
    }

    // The display units label is the title of the display units: it is laid out as a title
    // beside its axis (ChartLayout).

    /**
     * The label is laid out only when one is set.
     */
    @Override
    public boolean isVisible()
    {
        return this.unitsLabel != null;
    }

    @Override
    public ChartTitle getTitle()
    {
        return this.unitsLabel;
    }

    @Override
    public void setTitle(ChartTitle value)
    {
        this.unitsLabel = value;
    }

    /**
     * The display units show no label.
     */
    @Override
    public boolean getTitleDeleted()
    {
        // Always the inverse of isVisible, since both test the same field.
        return this.unitsLabel == null;
    }

    /**
     * Deleting the title removes the label; clearing the flag leaves the label as it is.
     */
    @Override
    public void setTitleDeleted(boolean value)
    {
        // Passing false does nothing, so a deleted label cannot be brought back here; a new one
        // has to come through setTitle or setUnitsLabel.
        if (value)
            this.unitsLabel = null;
    }

    /**
     * The label's own text, or the name of the unit when the label has no text of its own. Null
     * when no label is set.
     */
    @Override
    public ChartText generateAutoTitle(ChartBuildContext context)
    {
        if (this.unitsLabel == null)
            return null;
        // A label with content of its own keeps that text when the unit changes; only a label
        // without content follows the unit.
        if (this.unitsLabel.getContent() != null)
            return this.unitsLabel.getContent();
        return AxisFormats.toTitle(getUnitName());
    }

    /**
     * The label goes on the side of its axis.
     */
    @Override
    public int getTitlePosition()
    {
        // An instance not yet attached to an axis, such as a fresh copy before setAxis, reports 0
        // instead of failing on the null axis.
        return this.axis != null ? this.axis.getTitlePosition() : 0;
    }

    /**
     * The default text of the label: the name of a built-in unit, or the factor of the others.
     */
    private String getUnitName()
    {
        switch (this.unit)
        {
            case AxisBuiltInUnit.HUNDREDS:
                return "Hundreds";
            case AxisBuiltInUnit.THOUSANDS:
                return "Thousands";
            case AxisBuiltInUnit.MILLIONS:
                return "Millions";
            case AxisBuiltInUnit.BILLIONS:
                return "Billions";
            case AxisBuiltInUnit.TRILLIONS:
                return "Trillions";
            case AxisBuiltInUnit.PERCENTAGE:
                return "Percentage";
            case AxisBuiltInUnit.NONE:
                return "";
            default:
                // Reached for CUSTOM and for built-in units without a name. For example,
                // TEN_THOUSANDS has scale 10000.0, which stripTrailingZeros turns into 1E+4;
                // toPlainString then prints "10000", giving "x 10000". A custom scale of 2.50
                // gives "x 2.5".
                return "x " + java.math.BigDecimal.valueOf(getScale()).stripTrailingZeros().toPlainString();
        }
    }
}
