/*
 * Rebuilds a chart series' values, categories and optional bubble sizes one point at a time.
 * createForShape pairs each chart series of a shape with a flag and makes formatters only for
 * nonzero flags. Calls are expected in the order apply, then setValues once per point or setColor,
 * then commit: apply swaps each source for an empty cache that keeps its format code and detaches
 * the external source, setValues appends one slot per call, and commit compacts the caches and
 * re-adds a point saved by apply. Colors are painted onto fill, line and marker parts that match
 * the first color found, ignoring transforms.
 */
package com.drarorel.tika.asp.words;

import java.awt.Color;
import java.util.ArrayList;

final class PointFormatter
{
	/**
	 * Flags are matched to series by position, so the array needs an entry for every series;
	 * positions with flag 0 stay null in the result.
	 */
	static PointFormatter[] createForShape(Shape shape, final int[] flags) 
	{
		PointFormatter[] formatters = new PointFormatter[flags.length];
		
		ChartSeries[] series;
		int i = 0;
		
		series = NodeUtils.getChartSeries(shape);
		for (ChartSeries _series : series)
		{
			int flag = flags[i];
			if (flag != 0)
			{
				formatters[i] = new PointFormatter(_series, flag);
			}
			
			i++;
		}
		
		return formatters;
	}
	
	private ChartSeries series;
    private int flags;
	/**
	 * On type-12 charts, a deep copy of the point at the index just past the last value, taken
	 * before the reset and re-added after the rebuilt points in commit.
	 */
	private ChartDataPoint savedPoint;
	private boolean modified;
	
	private PointFormatter(ChartSeries series, int flags)
    {
        this.series = series;
        this.flags = flags;
    }
	
	final void apply()
    {
        // Must run before the values are reset, because the saved index is the current values
        // length.
        savedPoint = findPoint();
        resetSeriesValues(series.getValuesSource(), getTargetType());
        resetSeriesValues(series.getCategorySource(), 2);
        if (series.isBubbleType())
        {
            resetSeriesValues(series.getBubbleSource(), 2);
        }
        // The format source shares the new category cache and loses its external source.
        series.getFormatSource().setData((series.getCategorySource().getData()));
        series.getFormatSource().setSource(null);

        copyFirstPointFormat();
    }

	private ChartDataPoint findPoint()
    {
        if (series.getChart().getChartType() != 12)
        {
            return null;
        }

        int minIndex = series.getValuesSource().getData().getLength();
        if (!series.getDataPoints().hasPoint(minIndex))
        {
            return null;
        }

        return series.getDataPointByIndex(series.getValuesSource().getData().getLength()).cloneDeep();
    }
	
	/**
	 * Flag bit 2 selects type 2, stored as doubles, and bit 1 selects type 1, stored as strings;
	 * flags 3 or 0 throw. For example, flags 2 gives 2 and flags 1 gives 1.
	 */
	private int getTargetType()
    {
        boolean x = (flags & 2) != 0;
        boolean y = (flags & 1) != 0;

        if (x && !y)
        {
            return 2;
        }
        else if (y && !x)
        {
            return 1;
        }
        else
        {
            throw new IllegalStateException();
        }
    }

	private static void resetSeriesValues(SeriesValues values, int valueType)
    {
        // The format code is read before the data is replaced, since the new cache starts without
        // it.
        String formatCode = getFormatCode(values);
        values.setData(new ChartValueCache(valueType, false));
        values.getData().setFormatCode(formatCode);
        values.setSource(null);
    }

    /**
     * Prefers the local cache, then the source's cache, and falls back to an empty code.
     */
    private static String getFormatCode(SeriesValues values)
    {
        if (values.getData() != null)
        {
            return values.getData().getRawFormatCode();
        }
        else if (values.getSource() != null && values.getSource().getValueCache() != null)
        {
            return values.getSource().getValueCache().getRawFormatCode();
        }
        else
        {
            return "";
        }
    }

    /**
     * For pie series with an empty series-level format, copies point 0's format without its fill
     * to the series level; it returns early when point 0 does not exist.
     */
    private void copyFirstPointFormat()
    {
        boolean pieType = series.isPieType();
        if (!pieType)
        {
        	return;
        }

        if (!series.getDataPointInternal().getFormat().isEmpty())
        {
            return;
        }

        if (!series.getDataPoints().hasPoint(0))
        {
            return;
        }

        ChartDataPoint point = series.getDataPoints().get(0);
        ChartShapeProperties format = point.getFormat().copy();
        format.setFillFormat((FormatSource)null);
        series.getDataPointInternal().setFormat(format);
    }

    final void setValues(Object x, Object y, Object size, Color color)
    {
        setValue(series.getValuesSource(), getTargetType(), x);
        setValue(series.getCategorySource(), 2, y);
        if (series.isBubbleType())
        {
            setValue(series.getBubbleSource(), 2, size);
        }
        // A color whose ARGB value is 0 is treated as no color and leaves the point unpainted.
        if (color.getRGB() != 0)
        {
            applyColorToPoint(color);
        }
    }

    /**
     * Length grows by one even for a null value, so a missing value leaves a gap and later points
     * stay aligned; with length 3 the new value goes to index 3 and the length becomes 4.
     */
    private static void setValue(SeriesValues values, int valueType, Object x)
    {
        ChartValueCache data = values.getData();
        int lastElementIdx = data.getLength();
        data.setLength(lastElementIdx + 1);

        if (x == null)
        {
            return;
        }

        switch (valueType)
        {
            case 1:
            	// Type 1 expects a String and type 2 a boxed double.
            	data.addPoint(new NumberedLabel(lastElementIdx, (String)x));
                break;
            case 2:
            	data.addPoint(new NumberFormatValue(lastElementIdx, (double)x,
                    data.getRawFormatCode()));
                break;
            default:
            	throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: valueType");
        }
    }

    /**
     * Must follow setValue, because the new point's index is the last slot of the values cache;
     * the template is point 0 for pie series and the series-level point otherwise.
     */
    private void applyColorToPoint(Color color)
    {
        boolean isPieType = series.isPieType();
        ChartDataPoint originalPoint = (isPieType)?series.getDataPointByIndex(0):series.getDataPointInternal();
        ChartDataPoint point = originalPoint.cloneDeep();

        int lastidx = series.getValuesSource().getData().getLength() - 1;
        point.setIndex(lastidx);

        paintPoint(point, color);
        series.getDataPoints().addPoint(point);

        // When the first point of a non-pie series is colored, the series-level point is painted
        // as well.
        if (!isPieType && point.getIndex() == 0)
        {
            paintPoint(series.getDataPointInternal(), color);
        }

        modified = true;
    }

	/**
	 * Colors the whole series: per-point formats are cleared and the series-level point is
	 * painted. For pie series without a series fill, point 0's fill is first copied up to the
	 * series level.
	 */
	final void setColor(Color color)
    {
        if (color.getRGB() == 0)
        {
            return;
        }

        if (series.isPieType() && series.getDataPointInternal().getFormat().getFillFormatOrNull() == null)
        {
            if (series.getDataPoints().hasPoint(0))
            {
                ChartDataPoint point = series.getDataPoints().get(0);
                if (point.getFormat().getFillFormatOrNull() != null)
                {
                    series.getDataPointInternal().getFormat().setFillFormat(
                    		point.getFormat().getFillFormatOrNull().copy());
                }
            }
        }

        series.getDataPoints().clearFormat();
        ChartDataPoint point;
        point = series.getDataPointInternal();
        paintPoint(point, color);
        modified = true;
    }

    /**
     * Parts are visited in the order fill, line, marker fill, marker line. The first part present
     * sets the reference color, and later parts are recolored only if they match the last
     * recolored one; with a red fill, a red line and a blue marker fill, only the fill and line
     * change.
     */
    private static void paintPoint(ChartDataPoint point, Color color)
    {
        DmlColor newFormat = DmlColor.fromSolid(
        		com.drarorel.tika.asp.words.internal.Color2.fromColor(color));
        
        DmlColor sourceFormat = null;
        
        // elements whose color matches the first found one get the new color
        for (int element = 0; element <= 3; element++)
        {
            DmlColor currentFormat = getFormatAt(point, element);
            if (currentFormat == null)
            {
                continue;
            }

            if (sourceFormat == null ||
            		isSameFormat(sourceFormat, currentFormat))
            {
                setFormatAt(point, element, newFormat);
                sourceFormat = currentFormat;
            }
        }
    }

    private static DmlColor getFormatAt(ChartDataPoint point, int element)
    {
        switch (element)
        {
            case 0:
                return getFirstFormat(point.getFormat().getFillFormatOrNull());
            case 1:
                return getElementFormat(point.getFormat().getLineFormatOrNull());
            case 2:
                return point.hasMarker() ? getFirstFormat(
                		point.getMarker().getBorder().getFillFormatOrNull()) : null;
            case 3:
                return point.hasMarker() ? getElementFormat(
                		point.getMarker().getBorder().getLineFormatOrNull()) : null;
            default:
            	throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: element");
        }
    }

    private static DmlColor getElementFormat(LineFormat format)
    {
        return format != null ? getFirstFormat((FormatSource)format.getProperty(9)) :
        	null;
    }

    /**
     * Fill type 1 is handled as a gradient and yields its first stop's color, or null when it has
     * no stops.
     */
    private static DmlColor getFirstFormat(FormatSource source)
    {
        if (source == null)
        {
            return null;
        }

        if (source.getFillType() != 1)
        {
            return source.getActiveFill();
        }

        ArrayList<PositionedEntry> entries = ((GradientFillFormat)source).getStops();
        return entries.size() != 0 ? entries.get(0).getShapeFormat() : null;
    }

    private static void setFormatAt(ChartDataPoint point, int element, DmlColor format)
    {
        switch (element)
        {
            case 0:
                setFormat(point.getFormat().getFillFormat(), format);
                break;
            case 1:
            	setFormat(point.getFormat().getLineFormat().getGeometry(), format);
                break;
            case 2:
            	setFormat(point.getMarker().getBorder().getFillFormat(), format);
                break;
            case 3:
            	setFormat(point.getMarker().getBorder().getLineFormat().getGeometry(), format);
                break;
            default:
            	throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: element");
        }
    }

    /**
     * In a gradient, only stops matching the first stop's color, compared in sequence, are
     * replaced, so other stops keep their colors.
     */
    private static void setFormat(FormatSource source, DmlColor format)
    {
        if (source.getFillType() != 1)
        {
            source.applyFill(format);
            return;
        }

        DmlColor sourceFormat = null;
        for (PositionedEntry entry : ((GradientFillFormat)source).getStops())
        {
            if (sourceFormat == null ||
            		isSameFormat(sourceFormat, entry.getShapeFormat()))
            {
                sourceFormat = entry.getShapeFormat();
                entry.setShapeFormat(format);
            }
        }
    }

    /**
     * Temporarily swaps both transform lists for the shared empty list so colors that differ only
     * in transforms compare equal, then restores them because the objects are changed in place.
     */
    private static boolean isSameFormat(DmlColor sourceFormat,
    		DmlColor currentFormat)
    {
        ArrayList<ElementContext> sourceFormats = sourceFormat.getTransforms();
        ArrayList<ElementContext> currentFormats = currentFormat.getTransforms();
        sourceFormat.setTransforms(noFormats);
        currentFormat.setTransforms(noFormats);
        boolean result = sourceFormat.equals(currentFormat);
        sourceFormat.setTransforms(sourceFormats);
        currentFormat.setTransforms(currentFormats);
        return result;
    }

    /**
     * Compacts the rebuilt caches and, only when a color was applied, puts the saved point right
     * after the last rebuilt value; the state is then cleared.
     */
    final void commit()
    {
        series.getValuesSource().getData().compact();
        series.getCategorySource().getData().compact();
        if (series.isBubbleType())
        {
            series.getBubbleSource().getData().compact();
        }

        if (modified && savedPoint != null)
        {
            savedPoint.setIndex(series.getValuesSource().getData().getLength());
            series.getDataPoints().addPoint(savedPoint);

        }

        savedPoint = null;
        modified = false;
    }
	
	/**
	 * Shared by every isSameFormat call, so it must stay empty.
	 */
	private static ArrayList<ElementContext> noFormats = new ArrayList<ElementContext>();
}
