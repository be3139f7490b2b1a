package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.EndMarkerMap;

/**
 * The display units of a value axis: values are shown divided by the unit's scale, and a label
 * such as "Thousands" can name the unit.
 */
public class AxisDisplayUnit implements ExtensionsHolder, Cloneable
{
    private int unit = AxisBuiltInUnit.NONE;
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
        return this.unit != AxisBuiltInUnit.NONE || this.unitsLabel != null
            || (this.extensions != null && this.extensions.getCount() > 0);
    }

    /**
     * The number the axis values are divided by. NONE and PERCENTAGE scale by 1.
     */
    final double getScale()
    {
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
            result = (AxisDisplayUnit)clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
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
}
