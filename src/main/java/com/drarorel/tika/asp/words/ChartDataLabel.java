/*
 * Holds the settings of one chart data label and builds the label's text from a series. Most
 * settings live in a DataLabelProperties store keyed by small integers, read with getProperty and
 * written with setProperty. A few derived objects (frame, text source, label store, extension list
 * and number format) are cached in fields the first time they are read. refreshText is the entry
 * point: with no stored text source it joins the enabled parts into a new title, and otherwise it
 * fills the field runs of the stored text. Formatting a value can also set a font fill colour on
 * the label store.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BooleanHasher;
import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.SeriesValues;
import java.util.Iterator;

public class ChartDataLabel implements NumberFormatHolder, Cloneable
{
	/**
	 * Position of the point in the series data, used to look up value, bubble size, percentage and
	 * cell-range text; it is kept apart from the stored index under key 3.
	 */
	private int pointIndex;
	/**
	 * Frame cached by getFrame; once built it is not rebuilt when the properties change.
	 */
	private ChartRect bounds;
	private DataLabelProperties properties;
	/**
	 * Text source read from key 16, or the title generated by refreshText.
	 */
	private ChartText formula;
	/**
	 * Label store cached by getLabelStore; applyNumberFormat may replace it with a copy.
	 */
	private ChartDataSource textProperties;
	private ChartShapeProperties extensionList;
	private ChartGroupBase chart;
	private ChartNumberFormat numberFormat;
	private static final KeywordTable keywords;

	ChartDataLabel(DataLabelProperties parentPr, ChartGroupBase chart)
	{
		properties = new DataLabelProperties(parentPr, chart);
		this.chart = chart;
	}

	/**
	 * The index under key 3 is saved and written back so it survives the reset, while every other
	 * setting is cleared.
	 */
	public void clearFormat()
	{
		int tmpi = getIndex();
		properties.clear();
		setIndex(tmpi);
	}

	/**
	 * memberwiseClone copies fields shallowly. Only properties and formula get their own copies
	 * here, so bounds, textProperties, extensionList, numberFormat and chart stay shared with the
	 * original.
	 */
	final ChartDataLabel deepClone()
	{
		ChartDataLabel clone = (ChartDataLabel) memberwiseClone();

		if (properties != null)
		{
			clone.properties = properties.copyDeep();
		}

		if (formula != null)
		{
			clone.formula = formula.copy();
		}

		return clone;
	}

	final void setChart(ChartGroupBase value)
	{
		chart = value;
	}

	/**
	 * getDataSource caches any non-null result in formula, and this method stores the generated
	 * title there too. After one call with no source, later calls therefore take the applyFields
	 * branch and work on the generated title.
	 */
	final void refreshText(ChartSeries series)
	{
		if (getDataSource() == null)
		{
			formula = AxisFormats.toTitle(buildText(series));
		}
		else
		{
			applyFields(getDataSource(), series);
		}
	}

	/**
	 * Walks two levels of children. Each TextElement whose label is found in keywords gets its
	 * text replaced; labels not in the table match no case and are left unchanged.
	 */
	private void applyFields(ChartText fv, ChartSeries series)
	{
		if (fv == null || fv.getContent() == null)
		{
			return;
		}

		Iterator iterator = fv.getContent().getChildren().iterator();
		while (iterator.hasNext())
		{
			ShapeGroup tempVar = (ShapeGroup) iterator.next();
			for (ShapeNode p : tempVar.getChildren())
			{
				TextElement tx;

				if ((tx = NodeUtils.safeCast(p, TextElement.class)) != null)
				{
					// the field type is looked up from the field run's label
					switch (keywords.indexOf(tx.getLabel()))
					{
						case 0:
							tx.setText(series.getExtendedData().getPoint(pointIndex).getText());
							break;
						case 1:
							tx.setText(getValueText(series));
							break;
						case 2:
							tx.setText(getCategoryText(series));
							break;
						case 3:
							tx.setText(series.getName());
							break;
						case 4:
							tx.setText(getPercentageText(series));
							break;
					}
				}
			}
		}
	}

	/**
	 * When both the linked and the local frame under key 4 exist, the result is a copy of the
	 * linked frame with the local top and left, so width and height come from the linked frame.
	 * Otherwise the resolved property is returned as is, and it may be null.
	 */
	private ChartRect createBounds()
	{
		ChartRect parentBounds = (ChartRect) properties.getLinkedProperty(4);
		ChartRect localBounds = (ChartRect) properties.getPropertyValue(4);
		ChartRect result;

		if (parentBounds == null || localBounds == null)
		{
			result = (ChartRect) properties.getProperty(4);
		}
		else
		{
			(result = parentBounds.deepClone()).setTop(localBounds.getTop()); result.setLeft(localBounds.getLeft());
		}

		return result;
	}

	/**
	 * Parts are added in a fixed order. For example, with the series name "Sales" and value "12"
	 * shown and separator ",", the result is "Sales, 12". Category text comes from the chart's
	 * first series, not from this one.
	 */
	private String buildText(ChartSeries series)
	{
		StringBuilder sb = new StringBuilder();

		if (getShowSeriesName())
		{
			appendPart(sb, series.getName());
		}

		if (getShowCategoryName())
		{
			appendPart(sb, getCategoryText(series.getChart().getFirstSeries()));
		}

		if (getShowValue())
		{
			appendPart(sb, getValueText(series));
		}

		// Bubble size is added only on bubble charts and percentage only when chart.is3DType() is
		// true, whatever the flags say.
		if (getShowBubbleSize() && chart.isBubbleType())
		{
			appendPart(sb, formatValue(series.getBubbleSource().getPoint(pointIndex)));
		}

		if (getShowPercentage() && chart.is3DType())
		{
			appendPart(sb, getPercentageText(series));
		}

		if (getShowDataLabelsRange())
		{
			appendPart(sb, series.getExtendedData().getPoint(pointIndex).getText());
		}

		return sb.toString();
	}

	private void appendPart(StringBuilder sb, String text)
	{
		appendSeparator(sb);
		NodeUtils.append(sb, text);
	}

	/**
	 * Uses "0%" when no format provider is set; the number is the adjusted value that the format
	 * source gives for this point.
	 */
	private String getPercentageText(ChartSeries series)
	{
		String format = getFormatProvider() != null ? getFormatProvider().getFormatCode() : "0%";
		return AxisFormats.formatNumber(series.getFormatSource().getAdjustedValue(pointIndex, format), format);
	}

	private String getCategoryText(ChartSeries series)
	{
		com.drarorel.tika.asp.words.internal.IdMap2<ChartValuePoint> dc = series.getValuesSource().getData().getPoints();
		// Compacted category data hands back its points under their source indexes, so the label's own
		// index is used instead of pointIndex.
		ChartValuePoint category = dc.get(series.getValuesSource().getData().isHidden() ? getIndex() : pointIndex);
		String format;
		NumberFormatValue numericValue;

		// NaN points and the text "#N/A" give an empty category.
		if (ChartValuePoint.isNaNPoint(category) || "#N/A".equals(category.getText()))
		{
			return "";
		}

		numericValue = NodeUtils.safeCast(category, NumberFormatValue.class);
		// Priority: a custom label format, then the point's own format code, then the format code
		// of the whole data set.
		format = (hasCustomFormat())
			? getFormatProvider().getFormatCode()
			: (numericValue == null || numericValue.getFormatCode() == null)
			? series.getValuesSource().getData().getFormatCode()
			: numericValue.getFormatCode();

		// Non-numeric categories are shown as their text. Numeric ones with a date format are
		// formatted as a date.
		if (numericValue == null)
		{
			return category.getText();
		}
		else if (AxisFormats.isDateFormat(FormatCodeHelper.normalizeFormatCode(format)))
		{
			return AxisFormats.formatDate(toDuration(category), format);
		}
		else
		{
			return formatNumber(category, format);
		}
	}

	/**
	 * Picks the colour that the format code assigns to the value. It returns early for a
	 * non-numeric point, a General format or an empty colour; otherwise only the first font's fill
	 * changes.
	 */
	private void applyNumberFormat(String inheritedFormat, ChartValuePoint cat)
	{
		NumberFormatValue nd;
		String format;
		Color2 color;

		if ((nd = NodeUtils.safeCast(cat, NumberFormatValue.class)) == null)
		{
			return;
		}

		format = (hasCustomFormat())
			? getFormatProvider().getSourceFormatCode()
			: (nd.getFormatCode() == null)
			? inheritedFormat
			: nd.getFormatCode();

		if (FormatCodeHelper.isGeneralFormat(format))
		{
			return;
		}

		if ((color = ColorResolver.pickColor(cat.getValue(), format)).isEmpty())
		{
			return;
		}

		if (hasNumberFormat())
		{
			// Copied before the override so the ChartDataSource stored under key 17 is not modified.
			textProperties = getLabelStore().copy();
		}

		getLabelStore().getFirstFont().setFill(new ShadingAdapter(HexColorSpec.fromColor(color)));
	}

	private String getValueText(ChartSeries series)
	{
		// The colour is applied before the text is formatted, so one call updates both the label
		// store and the returned text.
		ChartValuePoint numericValue = series.getFormatSource().getPoint(pointIndex);
		applyNumberFormat(series.getFormatSource().getData().getFormatCode(), numericValue);
		return formatValue(numericValue);
	}

	private String formatValue(ChartValuePoint value)
	{
		// For a NaN point, the point's text is returned only when its value is NaN; otherwise the
		// result is empty.
		if (ChartValuePoint.isNaNPoint(value))
		{
			return (Double.isNaN(value.getValue())) ? value.getText() : "";
		}

		// Without a custom format the format is an empty string, which formatNumber passes to
		// isGeneralFormat.
		String format = (hasCustomFormat()) ? getFormatProvider().getFormatCode() : "";

		// A custom percent format is dropped to null while the percentage part is shown.
		if (getShowPercentage() && AxisFormats.isPercentFormat(format))
		{
			format = null;
		}

		return formatNumber(value, format);
	}

	/**
	 * Converts the serial number to a date; when the chart is a ChartAxisPair, the date is shifted
	 * by the primary axis's base time unit.
	 */
	private DateValue toDuration(ChartValuePoint ts)
	{
		DateValue df = AxisFormats.dateFromSerial(ts.getValue());
		ChartAxisPair axes = NodeUtils.safeCast(chart, ChartAxisPair.class);
		return (axes == null) ? df : AxisFormats.applyDateShift(df, axes.getPrimaryAxis().getBaseTimeUnit());
	}

	private static String formatNumber(ChartValuePoint value, String numberFormat)
	{
		// A General format returns the point's raw text ("" for null); any other format formats
		// the number, with a null point counted as 0.
		return (FormatCodeHelper.isGeneralFormat(numberFormat)) ? (value == null) ? "" : value.getText() : AxisFormats.formatNumber(getNumericValue(value), numberFormat);
	}

	private static double getNumericValue(ChartValuePoint value)
	{
		return (value != null) ? value.getValue() : 0;
	}

	private void appendSeparator(StringBuilder sb)
	{
		if (sb.length() != 0)
		{
			NodeUtils.append(sb, getSeparator());
			NodeUtils.append(sb, " ");
		}
	}

	public int getIndex()
	{
		return (Integer) properties.getProperty(3);
	}

	final void setIndex(int value)
	{
		properties.setProperty(3, value);
	}

	public boolean getShowCategoryName()
	{
		return (Boolean) properties.getProperty(8);
	}

	public void setShowCategoryName(boolean value)
	{
		properties.setProperty(8, value);
	}

	public boolean getShowBubbleSize()
	{
		return (Boolean) properties.getProperty(7);
	}

	/**
	 * Unlike the other show flags, the value is kept only when the chart accepts it.
	 */
	public void setShowBubbleSize(boolean value)
	{
		// Stored only on a bubble chart (chart.isBubbleType()). Otherwise a message is passed to the
		// chart and the value is ignored.
		if (chart.isBubbleType())
		{
			properties.setProperty(7, value);
		}
		else
		{
			chart.getContainer().addWarning(65536, "ShowBubbleSize is not supported by this type of chart, value will not be set.");
		}
	}

	public boolean getShowLegendKey()
	{
		return (Boolean) properties.getProperty(9);
	}

	public void setShowLegendKey(boolean value)
	{
		properties.setProperty(9, value);
	}

	public boolean getShowPercentage()
	{
		return (Boolean) properties.getProperty(10);
	}

	public void setShowPercentage(boolean value)
	{
		properties.setProperty(10, value);
	}

	public boolean getShowSeriesName()
	{
		return (Boolean) properties.getProperty(11);
	}

	public void setShowSeriesName(boolean value)
	{
		properties.setProperty(11, value);
	}

	public boolean getShowValue()
	{
		return (Boolean) properties.getProperty(12);
	}

	public void setShowValue(boolean value)
	{
		properties.setProperty(12, value);
	}

	public boolean getShowLeaderLines()
	{
		return (Boolean) properties.getProperty(13);
	}

	public void setShowLeaderLines(boolean value)
	{
		properties.setProperty(13, value);
	}

	public boolean getShowDataLabelsRange()
	{
		return (Boolean) properties.getProperty(14);
	}

	public void setShowDataLabelsRange(boolean value)
	{
		// Written as a linked property, and the separator text is updated to match.
		properties.setLinkedProperty(14, value);
		properties.updateLabelSeparatorText();
	}

	public String getSeparator()
	{
		// The separator depends on whether the chart is 3D.
		return properties.getSeparator(chart.is3DType());
	}

	public void setSeparator(String value)
	{
		properties.setProperty(6, value);
	}

	/**
	 * ShowLeaderLines is not counted; any one of the seven other flags makes the label visible.
	 */
	public boolean isVisible()
	{
		return (
			getShowBubbleSize() ||
			getShowCategoryName() ||
			getShowLegendKey() ||
			getShowPercentage() ||
			getShowSeriesName() ||
			getShowValue() ||
			getShowDataLabelsRange()
		);
	}

	public ChartNumberFormat getNumberFormat()
	{
		// Created on first call, bound to this label and its chart.
		return (numberFormat == null) ? (numberFormat = new ChartNumberFormat(this, chart)) : numberFormat;
	}

	/**
	 * Once the properties are modified, only the locally stored value counts and an absent value
	 * means false; otherwise the resolved, possibly inherited, value is returned.
	 */
	public boolean isHidden()
	{
		if (properties.isModified())
		{
			Object temp;
			return (((temp = properties.getPropertyValue(1)) != null) && ((Boolean) temp));
		}
		else
		{
			return (Boolean) properties.getProperty(1);
		}
	}

	public void isHidden(boolean value)
	{
		properties.setProperty(1, value);
	}

	final int getType()
	{
		return (Integer) properties.getProperty(2);
	}

	final ChartRect getFrame()
	{
		// Only a non-null frame is cached, so a null result is rebuilt on each call.
		return (bounds == null) ? (bounds = createBounds()) : bounds;
	}

	final boolean hasFrame()
	{
		return this.getFrame() != null;
	}

	final boolean hasPosition()
	{
		return (this.hasFrame() && (!Double.isFinite(this.getFrame().getLeft()) || !Double.isFinite(this.getFrame().getTop())));
	}

	final boolean hasSize()
	{
		return (this.hasFrame() && (!Double.isFinite(this.getFrame().getWidth()) || !Double.isFinite(this.getFrame().getHeight())));
	}

	final ChartShapeProperties getLabelCollection()
	{
		// Uses the list under key 15 or a new empty one, cached in extensionList; a new list is
		// not written back to properties.
		return (extensionList == null) ? (extensionList = (ChartShapeProperties) ((properties.getProperty(15) == null) ? new ChartShapeProperties() : properties.getProperty(15))) : extensionList;
	}

	final ChartText getDataSource()
	{
		// Only a non-null source is cached; a null one is read again on the next call.
		return (formula == null) ? (formula = (ChartText) properties.getProperty(16)) : formula;
	}

	final boolean hasValidSource()
	{
		// Returns false only when key 15 holds a non-empty list, key 16 is set and that source has
		// no body.
		return !(properties.hasProperty(15) && !getLabelCollection().isEmpty() && properties.hasProperty(16) && getDataSource().getBody() == null);
	}

	private boolean hasNumberFormat()
	{
		return (properties.getProperty(17) != null && hasValidSource());
	}

	final ChartDataSource getLabelStore()
	{
		// Cached after the first call. Without a valid stored format, a fresh ChartDataSource is used.
		return (textProperties == null) ? (textProperties = (hasNumberFormat() ? (ChartDataSource) properties.getProperty(17) : new ChartDataSource())) : textProperties;
	}

	final ChartShapeProperties getOrCreateExtensions()
	{
		// Unlike getLabelCollection, a new list is stored in properties under key 18, so later
		// reads see the same object.
		if (properties.getProperty(18) == null)
		{
			properties.setProperty(18, new ChartShapeProperties());
		}

		return (ChartShapeProperties) properties.getProperty(18);
	}

	final DataLabelProperties getAttributes()
	{
		return properties;
	}

	final FormatCodeHelper getFormatProvider()
	{
		return (FormatCodeHelper) properties.getProperty(5);
	}

	private void setFormat(FormatCodeHelper value)
	{
		properties.setProperty(5, value);
	}

	final int getPointIndex()
	{
		return pointIndex;
	}

	final void setPointIndex(int value)
	{
		pointIndex = value;
	}

	final boolean isLinked()
	{
		return properties.isModified();
	}

	private boolean hasCustomFormat()
	{
		// True when a format provider exists and is not linked to the source data.
		return (getFormatProvider() != null && !getFormatProvider().isSourceLinked());
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public FormatCodeHelper getNumFmt_INumberFormatProvider()
	{
		return this.getFormatProvider();
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public void setNumFmt_INumberFormatProvider(FormatCodeHelper value)
	{
		setFormat(value);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public boolean isInherited()
	{
		// True whenever no local value is stored under key 5, even if a linked one exists.
		return (properties.getPropertyValue(5) == null);
	}

	/**
	 * Wraps the checked exception from Object.clone in an unchecked IllegalStateException.
	 */
	protected Object memberwiseClone()
	{
		try
		{
			return clone();
		}
		catch(CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}

	static
	{
		{
			// The order of entries sets the case numbers in applyFields: 0 cell range, 1 value, 2
			// category name, 3 series name, 4 percentage.
			keywords = new KeywordTable("CELLRANGE", "VALUE", "CATEGORYNAME", "SERIESNAME", "PERCENTAGE");
		}
	}
}
