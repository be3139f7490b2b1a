package tika.words;

import tika.words.internal.BoolHash;
import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;
import tika.words.internal.DateTimeValue;
import tika.words.internal.KeywordTable;
import tika.words.internal.MathUtil;
import tika.words.SeriesData;
import java.util.Iterator;

/**
 * Label for one data point. Settings live in DataLabelOptions under integer keys and fall back to
 * the parent options passed in.
 */
public class ChartDataLabel implements NumberFormatHolder, Cloneable
{
	private int pointIndex;
	private Bounds bounds;
	private DataLabelOptions properties;
	private Run2 formula;
	private Paragraph2 textProperties;
	private ShapeProperties2 extensionList;
	private ChartGroup2 chart;
	private ChartNumberFormat numberFormat;
	private static final KeywordTable keywords;

	ChartDataLabel(DataLabelOptions parentPr, ChartGroup2 chart)
	{
		properties = new DataLabelOptions(parentPr, chart);
		this.chart = chart;
	}

	public void clearFormat()
	{
		// properties.clear() also drops the index under key 3, so it is saved first and restored
		// afterwards.
		int tmpi = getIndex();
		properties.clear();
		setIndex(tmpi);
	}

	final ChartDataLabel copy()
	{
		// Object.clone is shallow. Properties and formula are copied so edits to the clone do not
		// reach the original; the remaining fields stay shared references.
		ChartDataLabel clone = (ChartDataLabel) memberwiseClone();

		if (properties != null)
		{
			clone.properties = properties.copy();
		}

		if (formula != null)
		{
			clone.formula = formula.copy();
		}

		return clone;
	}

	final void setChart(ChartGroup2 value)
	{
		chart = value;
	}

	final void updateText(ChartSeries series)
	{
		// Without a formula the text is built from the show flags and split into lines. With one,
		// only the field runs inside it are refreshed in place.
		if (getFormula() == null)
		{
			formula = ChartRenderUtil.splitLines(buildText(series));
		}
		else
		{
			applyFields(getFormula(), series);
		}
	}

	private void applyFields(Run2 fv, ChartSeries series)
	{
		if (fv == null || fv.getContent() == null)
		{
			return;
		}

		Iterator iterator = fv.getContent().getStyles().iterator();
		while (iterator.hasNext())
		{
			ISection tempVar = (ISection) iterator.next();
			for (EntitySpacingStyle p : tempVar.getStyles())
			{
				TextRun tx;

				if ((tx = CollectionUtil.safeCast(p, TextRun.class)) != null)
				{
					// field type is looked up from the run's alternative text
					switch (keywords.indexOf(tx.getAltText()))
					{
						// Case numbers follow the keyword order in the static block. Runs whose
						// alt text gives any other index keep their text.
						case 0:
							tx.setText(series.getExtensionValues().getPoint(pointIndex).getText());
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

	private Bounds createBounds()
	{
		Bounds parentBounds = (Bounds) properties.getParentProperty(4);
		Bounds localBounds = (Bounds) properties.getLocalProperty(4);
		Bounds result;

		// When both levels carry bounds, the result starts from a copy of the parent bounds and
		// takes only top and left from the local bounds.
		if (parentBounds == null || localBounds == null)
		{
			result = (Bounds) properties.getProperty(4);
		}
		else
		{
			(result = parentBounds.copy()).setTop(localBounds.getTop()); result.setLeft(localBounds.getLeft());
		}

		return result;
	}

	private String buildText(ChartSeries series)
	{
		// Parts appear in this fixed order, joined by the separator plus a space. For example, a
		// series name "Sales", a value 42 and separator ";" give "Sales; 42".
		StringBuilder sb = new StringBuilder();

		if (getShowSeriesName())
		{
			appendPart(sb, series.getName());
		}

		if (getShowCategoryName())
		{
			// Category text always comes from the chart's first series, not from this series.
			appendPart(sb, getCategoryText(series.getChart().getFirstSeries()));
		}

		if (getShowValue())
		{
			appendPart(sb, getValueText(series));
		}

		if (getShowBubbleSize() && chart.isRadarType())
		{
			appendPart(sb, formatValue(series.getBubbleSizes().getPoint(pointIndex)));
		}

		if (getShowPercentage() && chart.isAreaType())
		{
			appendPart(sb, getPercentageText(series));
		}

		if (getShowDataLabelsRange())
		{
			appendPart(sb, series.getExtensionValues().getPoint(pointIndex).getText());
		}

		return sb.toString();
	}

	private void appendPart(StringBuilder sb, String text)
	{
		appendSeparator(sb);
		CollectionUtil.append(sb, text);
	}

	private String getPercentageText(ChartSeries series)
	{
		// With no format set, percentages use "0%".
		String format = getFormat() != null ? getFormat().getFormatCode() : "0%";
		return BoolHash.format(series.getErrorValues().getNormalizedValue(pointIndex, format), format);
	}

	private String getCategoryText(ChartSeries series)
	{
		SeriesData dc = series.getValues().getValues().getValueData();
		// When the category data is hidden, the label's own index is used instead of pointIndex.
		DataPoint category = (DataPoint) dc.get(series.getValues().getValues().isHidden() ? getIndex() : pointIndex);
		String format;
		FormattedNumber2 numericValue;

		// Missing categories and "#N/A" produce an empty label part.
		if (DataPoint.isMissing(category) || "#N/A".equals(category.getText()))
		{
			return "";
		}

		numericValue = CollectionUtil.safeCast(category, FormattedNumber2.class);
		// Format precedence: an unlinked label format, then the point's own format code, then the
		// category data's format code.
		format = (hasCustomFormat())
			? getFormat().getFormatCode()
			: (numericValue == null || numericValue.getFormatCode() == null)
			? series.getValues().getValues().getFormatCode()
			: numericValue.getFormatCode();

		// Non-numeric categories are shown as their text. Blank numeric ones are formatted as a
		// duration.
		if (numericValue == null)
		{
			return category.getText();
		}
		else if (category.isBlank())
		{
			return ChartRenderUtil.formatWithPattern(toDuration(category), format);
		}
		else
		{
			return formatNumber(category, format);
		}
	}

	private void applyNumberFormat(String inheritedFormat, DataPoint cat)
	{
		FormattedNumber2 nd;
		String format;
		ColorValue color;

		if ((nd = CollectionUtil.safeCast(cat, FormattedNumber2.class)) == null)
		{
			return;
		}

		format = (hasCustomFormat())
			? getFormat().getRawFormatCode()
			: (nd.getFormatText() == null)
			? inheritedFormat
			: nd.getFormatCode();

		// A general format, or a format that yields no color, leaves the font untouched.
		if (CellFormat2.isGeneralFormat(format))
		{
			return;
		}

		if ((color = ColorResolver.resolveColor(cat.getValue(), format)).isEmpty())
		{
			return;
		}

		if (hasNumberFormat())
		{
			// Copied before the override so the Paragraph2 stored under key 17 is not modified.
			textProperties = getTextProperties().copy();
		}

		getTextProperties().getFont().setOverrideFormat(new ShadingRenderer(AbstractColor.fromColor(color)));
	}

	private String getValueText(ChartSeries series)
	{
		DataPoint numericValue = series.getErrorValues().getPoint(pointIndex);
		applyNumberFormat(series.getErrorValues().getValues().getFormatText(), numericValue);
		return formatValue(numericValue);
	}

	private String formatValue(DataPoint value)
	{
		if (DataPoint.isMissing(value))
		{
			// A missing point shows its text only when its value is NaN; otherwise it shows
			// nothing.
			return (Double.isNaN(value.getValue())) ? value.getText() : "";
		}

		String format = (hasCustomFormat()) ? getFormat().getFormatCode() : "";

		// When percentages are shown, a percent format is dropped and the value goes on with no
		// format.
		if (getShowPercentage() && ChartRenderUtil.isPercentFormat(format))
		{
			format = null;
		}

		return formatNumber(value, format);
	}

	private DateTimeValue toDuration(DataPoint ts)
	{
		DateTimeValue df = ChartRenderUtil.selectNumberFormat(ts.getValue());
		ChartAxes axes = CollectionUtil.safeCast(chart, ChartAxes.class);
		return (axes == null) ? df : ChartRenderUtil.adjustFormatFraction(df, axes.getPrimaryAxis().getAxis().getBaseTimeUnit());
	}

	private static String formatNumber(DataPoint value, String numberFormat)
	{
		// A general format shows the point's raw text, or "" for a null point. Otherwise the
		// number is formatted, with a null point counted as 0.
		return (CellFormat2.isGeneralFormat(numberFormat)) ? (value == null) ? "" : value.getText() : ChartRenderUtil.formatNumber(getNumericValue(value), numberFormat);
	}

	private static double getNumericValue(DataPoint value)
	{
		return (value != null) ? value.getValue() : 0;
	}

	private void appendSeparator(StringBuilder sb)
	{
		// A separator goes only between parts, never before the first.
		if (sb.length() != 0)
		{
			CollectionUtil.append(sb, getSeparator());
			CollectionUtil.append(sb, " ");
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

	public void setShowBubbleSize(boolean value)
	{
		// Stored only when chart.isRadarType() is true. Otherwise a message is passed to the chart
		// and the value is ignored.
		if (chart.isRadarType())
		{
			properties.setProperty(7, value);
		}
		else
		{
			chart.setText(65536, "ShowBubbleSize is not supported by this type of chart, value will not be set.");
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
		// Unlike the other setters, this writes the parent level and then refreshes the separator
		// text.
		properties.setParentProperty(14, value);
		properties.updateSeparatorText();
	}

	public String getSeparator()
	{
		return properties.getSeparator(chart.isAreaType());
	}

	public void setSeparator(String value)
	{
		properties.setProperty(6, value);
	}

	public boolean isVisible()
	{
		// Leader lines do not count toward visibility.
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
		return (numberFormat == null) ? (numberFormat = new ChartNumberFormat(this, chart)) : numberFormat;
	}

	public boolean isHidden()
	{
		// Once local changes exist, only the local value counts, and an unset local value means
		// not hidden.
		if (properties.hasChanges())
		{
			Object temp;
			return (((temp = properties.getLocalProperty(1)) != null) && ((Boolean) temp));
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

	final int getLabelPosition()
	{
		return (Integer) properties.getProperty(2);
	}

	final Bounds getBounds()
	{
		// Computed on first use and cached; later changes to key 4 are not picked up.
		return (bounds == null) ? (bounds = createBounds()) : bounds;
	}

	final boolean hasBounds()
	{
		return this.getBounds() != null;
	}

	final boolean hasPosition()
	{
		return (this.hasBounds() && (!MathUtil.isFinite(this.getBounds().getLeft()) || !MathUtil.isFinite(this.getBounds().getTop())));
	}

	final boolean hasSize()
	{
		return (this.hasBounds() && (!MathUtil.isFinite(this.getBounds().getWidth()) || !MathUtil.isFinite(this.getBounds().getHeight())));
	}

	final ShapeProperties2 getExtensionList()
	{
		return (extensionList == null) ? (extensionList = (ShapeProperties2) ((properties.getProperty(15) == null) ? new ShapeProperties2() : properties.getProperty(15))) : extensionList;
	}

	final Run2 getFormula()
	{
		return (formula == null) ? (formula = (Run2) properties.getProperty(16)) : formula;
	}

	final boolean isTextValid()
	{
		// False only when a non-empty extension list and a formula are both set and the formula
		// has no run properties.
		return !(properties.isSet(15) && !getExtensionList().isEmpty() && properties.isSet(16) && getFormula().getRunProps() == null);
	}

	private boolean hasNumberFormat()
	{
		return (properties.getProperty(17) != null && isTextValid());
	}

	final Paragraph2 getTextProperties()
	{
		// Cached after the first call. Without a valid stored format, a fresh Paragraph2 is used.
		return (textProperties == null) ? (textProperties = (hasNumberFormat() ? (Paragraph2) properties.getProperty(17) : new Paragraph2())) : textProperties;
	}

	final ShapeProperties2 getOrCreateExtensions()
	{
		if (properties.getProperty(18) == null)
		{
			properties.setProperty(18, new ShapeProperties2());
		}

		return (ShapeProperties2) properties.getProperty(18);
	}

	final DataLabelOptions getProperties()
	{
		return properties;
	}

	final CellFormat2 getFormat()
	{
		return (CellFormat2) properties.getProperty(5);
	}

	private void setFormat(CellFormat2 value)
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

	final boolean isDynamic()
	{
		return properties.hasChanges();
	}

	private boolean hasCustomFormat()
	{
		return (getFormat() != null && !getFormat().isLinked());
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public CellFormat2 getNumFmt_INumberFormatProvider()
	{
		return this.getFormat();
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public void setNumFmt_INumberFormatProvider(CellFormat2 value)
	{
		setFormat(value);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public boolean isInherited()
	{
		// Counts as inherited whenever no local format is stored under key 5.
		return (properties.getLocalProperty(5) == null);
	}

	protected Object memberwiseClone()
	{
		try
		{
			// The class implements Cloneable, so the catch is only reached if that changes; it
			// rethrows unchecked.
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
			// This order defines the case numbers used in applyFields.
			keywords = new KeywordTable("CELLRANGE", "VALUE", "CATEGORYNAME", "SERIESNAME", "PERCENTAGE");
		}
	}
}
