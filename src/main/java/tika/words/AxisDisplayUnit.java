/*
 * Holds a value axis's display unit, which is either a built-in unit code or a custom scale,
 * together with an optional title, extensions and a link back to the owning axis. setUnit checks
 * the value against the owning chart's version once an axis and chart are attached. getUnitScale
 * turns the unit into a divisor, and getUnitLabel and getFormattedValue build the automatic title
 * text when the title has no text body. getTitlePosition and getDocument read the axis, so setAxis
 * must be called before them. copy duplicates the title and extensions, while the axis link stays
 * shared.
 */
package tika.words;

import tika.words.internal.ExtensionList;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;

/**
     Contains information describing a value axis' units and labeling.
*/
public class AxisDisplayUnit implements ExtensionsHolder, ChartTitleHolder, Cloneable
{
	/**
	 * Does a shallow field copy through Object.clone; since the class implements Cloneable, the
	 * checked exception is only rethrown as unchecked.
	 */
	protected Object memberwiseClone()
	{
		try
		{
			return clone();
		}
		catch (CloneNotSupportedException cse)
		{
			throw new IllegalStateException(cse);
		}
	}
	
    /**
Gets the units of the axis.
*/

    public int getUnit()
    {
    	return unit;
    }
    
    /**
 Sets the units of the axis.
*/
    public void setUnit(int value)
    {
        // Validation runs only when an axis with a chart is attached; a detached instance accepts
        // any value.
        if (axis != null && axis.getChart() != null)
        {
            int version = axis.getChart().getVersion();
            // Version 16 charts reject CUSTOM and every other version rejects PERCENTAGE, so
            // PERCENTAGE is stored on an attached axis only when the version is 16.
            if (value == tika.words.AxisBuiltInUnit.CUSTOM && version == 16)
                throw new IllegalArgumentException("The AxisBuiltInUnit.Custom value is not allowed in " +
                    "MS Office 2016 new charts.");

            if (value == tika.words.AxisBuiltInUnit.PERCENTAGE && version != 16)
                throw new IllegalArgumentException(MessageFormatter.format(
                    "The AxisBuiltInUnit.Percentage value is not supported by the {0} chart type.", version));
        }
        unit = value;
    }

    private int unit = tika.words.AxisBuiltInUnit.NONE;

    /**
 Gets the custom unit of the axis.
*/

    public double getCustomUnit()
    {
    	return customUnit;
    }
    
    /**
 Sets the custom unit of the axis and switches the built-in unit to AxisBuiltInUnit.CUSTOM.
 */
    public void setCustomUnit(double value)
    {
        // This path skips the version checks in setUnit, so it can store CUSTOM even on a version
        // 16 chart.
        unit = tika.words.AxisBuiltInUnit.CUSTOM;
        customUnit = value;
    }

    /**
     * Starts at 1, so a CUSTOM unit set through setUnit scales by 1 until a custom value is given.
     */
    private double customUnit = 1;

    /**
 Gets the title for this units label.
*/

    @Override
    @ReservedForInternalUse
    @Deprecated
    public ChartTitle getTitle()
    {
        return title;
    }
    
    /**
 Does nothing; the title cannot be replaced.
*/
    @Override
    @ReservedForInternalUse
    @Deprecated
    public void setTitle(ChartTitle value)
    {
    }

    /**
 Gets title position.
*/

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int getTitlePosition()
    {
        // Maps each axis kind to a fixed title position code; kinds other than 0, 1 and 2 all give
        // 4.
        switch (axis.getAxisKind())
        {
            case 0:
                return 5;
            case 1:
                return 6;
            case 2:
                return 7;
            case 3:
                return 4;
            default:
                return 4;
        }
    }

    /**
 A document.
*/

    public DocumentBase getDocument()
    {
        return axis.getDocument();
    }


    @Override
    @ReservedForInternalUse
    @Deprecated
    public boolean getTitleDeleted()
    {
        return false;
    }
    
    /**
 Does nothing.
*/
    @Override
    @ReservedForInternalUse
    @Deprecated
    public void setTitleDeleted(boolean value)
    {
    }

    /**
 Gets a value indicating whether this title is visible.
*/

    @Override
    @ReservedForInternalUse
    @Deprecated
    public boolean isVisible()
    {
        return title != null;
    }

    /**
 Returns a collection of extensions belonging to this element.
*/

    @Override
    @ReservedForInternalUse
    @Deprecated
    public ExtensionList<ElementProperties> getExtensions()
    {
    	return extensions;
    }
    
    /**
 Sets the collection of extensions belonging to this element.
*/
    	@Override
    	@ReservedForInternalUse
    	@Deprecated
    	public void setExtensions(ExtensionList<ElementProperties> value)
    	{
    		extensions = value;
    	}
    	
    private ExtensionList<ElementProperties> extensions;
    private ChartTitleCopy title;
    private ChartAxis axis;

    final ChartTitle getTitleInternal()
    {
    	return title;
    }
    
    final void setTitleInternal(ChartTitleCopy value)
    {
    	title = value;
    }
    
    final void setAxis(ChartAxis value)
    {
    	axis = value;
    }

    /**
 Returns the title text, or a text generated from the unit label when the title has no text.
 Returns null when there is no title.
*/

    @Override
    @ReservedForInternalUse
    @Deprecated
    public Document2 generateAutoTitle(RenderContext context)
    {
        // A title with no text body gets text generated from the unit label, for example
        // "Thousands" for THOUSANDS.
        return title != null
            ? title.getTextBody() == null ? ChartRenderUtil.splitLines(getUnitLabel()) : title.getTextBody()
            : null;
    }

    final boolean hasContent()
    {
        // A custom scale alone does not count here, but setCustomUnit always sets unit to CUSTOM,
        // so it is still caught.
        return unit != tika.words.AxisBuiltInUnit.NONE || title != null ||
            (extensions != null && extensions.getCount() > 0);
    }

    final double getUnitScale()
    {
        // NONE, PERCENTAGE and unknown codes fall through to 1.0; for example, TEN_THOUSANDS
        // divides by 10000.
        switch (unit)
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
                return customUnit;
        }

        return 1.0;
    }

    final AxisDisplayUnit copy()
    {
        // The clone shares title, extensions and axis with the source; the next steps replace the
        // first two.
        AxisDisplayUnit copyUU = (AxisDisplayUnit)memberwiseClone();

        if (title != null)
        {
            copyUU.title = (ChartTitleCopy)title.cloneTitle();
            // Points the cloned title back at the copy, not at the original.
            copyUU.title.setTitleInternal(copyUU);
        }

        if (extensions != null)
            copyUU.extensions = AbstractExtensible.deepCopy(extensions);
        
        return copyUU;
    }
    
    private String getUnitLabel()
    {
        // Only these five units have word labels; TEN_THOUSANDS, for instance, gives "x " followed
        // by 10000 as formatted by getFormattedValue.
        switch (unit)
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
            default:
                return MessageFormatter.format("x {0}", getFormattedValue());
        }
    }

    private String getFormattedValue()
    {
        double value = getUnitScale();
        // Scales below 1e-9 or above 99999999999 use scientific form; TRILLIONS exceeds this but
        // has its own word label, so only CUSTOM values can reach scientific form.
        return value < 1e-9 || value > 99999999999d
            ? NumberParser.formatScientific(value)
            : NumberParser.formatPlain(value);
    }
}
