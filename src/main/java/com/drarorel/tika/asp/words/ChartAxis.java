package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.EndMarkerMap;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.ScaledFont;
import com.drarorel.tika.asp.words.internal.StrokeStyle;

/// <summary>
/// Represents an axis in a chart.
/// 
/// </summary>
public class ChartAxis implements TitleContainer, NumberFormatHolder, ExtensionsHolder, Cloneable
{
    ChartAxis(int type, ChartGroupBase chart) {
        m_Type = type;
        m_Chart = chart;
        // The property bag keeps the group passed here, and setChart replaces only m_Chart.
        m_Properties = new AxisProperties(m_Chart);
    }
    
    /// <summary>
    /// Returns the type of the axis.
    /// </summary>
    public int getType() {
        return m_Type;
    }
    
    /// <summary>
    /// Gets type of category axis value distribution.
    /// </summary>
    public int getCategoryType() {
        // Property 1 takes precedence: when it is true, the result is 0 whatever property 2 holds.
        // Property 2 decides between 2 and 1 only when property 1 is false.
        if ((Boolean)m_Properties.getProperty(1))
            return 0;
        else if ((Boolean)m_Properties.getProperty(2))
            return 2;
        return 1;
    }
    
    /**
     * Sets type of category axis value distribution.
     */
    public void setCategoryType(int value) {
        switch (value)
		{
            // Only property 1 is written here; property 2 keeps its value but is ignored by the
            // getter.
            case 0:
            	m_Properties.setProperty(1, Boolean.TRUE);
                break;
            case 1:
            	m_Properties.setProperty(1, Boolean.FALSE);
            	m_Properties.setProperty(2, Boolean.FALSE);
                break;
            case 2:
            	m_Properties.setProperty(1, Boolean.FALSE);
            	m_Properties.setProperty(2, Boolean.TRUE);
                break;
            default:
                // Values other than 0, 1 and 2 are rejected, and no property is changed.
                throw new IllegalArgumentException(MessageFormatter.format("Wrong value is specified: {0}.", Integer.valueOf(value)));
        }
    }
    
    /**
     * Returns the perpendicular axis crossing location.
     */
    public int getCrosses() {
    	return (Integer)m_Properties.getProperty(5);
    }
    
    /**
     * Sets the perpendicular axis crossing location.
     */
    public void setCrosses(int value) {
    	m_Properties.setProperty(5, value);
    }
    
    /**
     * Returns a value where this axis crosses the perpendicular axis.
     */
    public double getCrossesAt() {
    	return (Double)m_Properties.getProperty(6);
    }
    
    /**
     * Sets a value where this axis crosses the perpendicular axis.
     */
    public void setCrossesAt(double value) {
    	m_Properties.setProperty(6, value);
    }
    
    /**
     * Indicates the axis is shown in reverse order.
     */
    public boolean getReverseOrder() {
    	// Orientation 0 means reversed and 1 means normal. The setter maps true to 0 and false to
    	// 1.
    	if (getScaling().getOrientation() == 0)
    		return true;
    	return false;
    }
    
    /**
     * Sets the value indicates the axis is shown in reverse order.
     */
    public void setReverseOrder(boolean value) {
    	getScaling().setOrientation(value? 0:1);
    }
    
    /**
     * Returns the kind of major tick to place on the chart's axis.
     */
    public int getMajorTickMark() {
    	return (Integer)m_Properties.getProperty(16);
    }
    
    /**
     * Sets the kind of major tick to place on the chart's axis.
     */
    public void setMajorTickMark(int value) {
    	m_Properties.setProperty(16, value);
    }
    
    /**
     * Returns the kind of minor tick to place on the chart's axis.
     */
    public int getMinorTickMark() {
    	return (Integer)m_Properties.getProperty(17);
    }
    
    /**
     * Sets the kind of minor tick to place on the chart's axis.
     */
    public void setMinorTickMark(int value) {
    	m_Properties.setProperty(17, value);
    }
    
    /**
     * Returns the position of the specific tick-mark labels.
     */
    public int getTickLabelPosition() {
    	return (Integer)m_Properties.getProperty(24);
    }
    
    /**
     * Sets the position of the specific tick-mark labels.
     * 
     */
    public void setTickLabelPosition(int value) {
    	m_Properties.setProperty(24, value);
    }
    
    /**
     * Returns the major unit for this axis.
     */
    public double getMajorUnit() {
    	return getMajorUnitSetting().getValue();
    }
    
    /**
     * Sets the major unit for this axis.
     */
    public void setMajorUnit(double value) {
    	NodeUtils.checkArgument(value, "value");
    	getMajorUnitSetting().setValue(value);
    }
    
    /**
     * Returns whether the major unit for this axis is set to the default value (auto).
     */
    public boolean getMajorUnitIsAuto() {
    	return getMajorUnitSetting().isSet();
    }
    
    /**
     * Sets whether the major unit for this axis is set to the default value (auto).
     */
    public void setMajorUnitIsAuto(boolean value) {
    	getMajorUnitSetting().isAuto(value);
    }
    
    /**
     * Returns the scale value for major units.
     */
    public int getMajorUnitScale() {
    	return (Integer)m_Properties.getProperty(13);
    }
    
    /**
     * Sets the scale value for major units.
     */
    public void setMajorUnitScale(int value) {
    	m_Properties.setProperty(13, value);
    }
    
    /**
     * Returns the minor unit for this axis.
     */
    public double getMinorUnit() {
    	return getMinorUnitSetting().getValue();
    }
    
    /**
     * Sets the minor unit for this axis.
     */
    public void setMinorUnit(double value) {
    	NodeUtils.checkArgument(value, "value");
    	getMinorUnitSetting().setValue(value);
    }
    
    /**
     * Returns whether the minor unit for this axis is set to the default value (auto).
     */
    public boolean getMinorUnitIsAuto() {
    	return getMinorUnitSetting().isSet();
    }
    
    /**
     * Sets whether the minor unit for this axis is set to the default value (auto).
     */
    public void setMinorUnitIsAuto(boolean value) {
    	getMinorUnitSetting().isAuto(value);
    }
    
    /**
     * Returns the scale value for minor units.
     */
    public int getMinorUnitScale() {
    	return (Integer)m_Properties.getProperty(15);
    }
    
    /**
     * Sets the scale value for minor units.
     */
    public void setMinorUnitScale(int value) {
    	m_Properties.setProperty(15, value);
    }
    
    /**
     * Returns the base time unit.
     */
    public int getBaseTimeUnit() {
    	return (Integer)m_Properties.getProperty(4);
    }
    
    /**
     * Sets the base time unit.
     */
    public void setBaseTimeUnit(int value) {
    	m_Properties.setProperty(4, value);
    }
    
    /**
     * Gets an object that represents number formatting for the axis.
     */
    public ChartNumberFormat getNumberFormat() {
        // The number format is created on first access with the chart group current at that time.
        if (numberFormat == null)
            numberFormat = new ChartNumberFormat(this, m_Chart);
        return numberFormat;
    }
    
    /**
     * Returns label offset from the axis (as a percentage of default label distance), i.e. the distance between tick-mark labels and the axis.
     * The value ranges from 0 to 1000.
     */
    public int getTickLabelOffset() {
    	return (Integer)m_Properties.getProperty(11);
    }
    
    /**
     * Sets label offset from the axis (as a percentage of default label distance), i.e. the distance between tick-mark labels and the axis.
     * The value ranges from 0 to 1000.
     */
    public void setTickLabelOffset(int value) {
    	// The range check runs before the value is stored.
    	NodeUtils.checkRange(value, 0, 1000, "value");
    	m_Properties.setProperty(11, value);
    }
    
    /**
     * Gets the display unit of the axis, creating it on first access.
     */
    public AxisDisplayUnit getDisplayUnit() {
    	Object val = null;
    	AxisDisplayUnit du = null;
    	// The display unit is created on first access, bound to this axis and stored, so later
    	// calls return the same instance.
    	if ((val=m_Properties.getProperty(9)) == null)
    	{
    		du = new AxisDisplayUnit();
    		du.setAxis(this);
    		m_Properties.setProperty(9, du);
    	}
    	else
    		du = (AxisDisplayUnit)val;
        return du;
    }
    
    /**
     * If value axis crosses between categories, returns true.
     */
    public boolean getAxisBetweenCategories() {
    	// Cross-between value 0 means between categories; the setter maps true to 0 and false to
    	// 1.
    	if (getCrossBetween() == 0)
    		return true;
        return false;
    }
    
    /**
     * Sets value that indicates whether value axis crosses between categories.
     */
    public void setAxisBetweenCategories(boolean value) {
    	setCrossBetween(value? 0:1);
    }
    
    /**
     * Returns the scaling options of this axis.
     */
    public AxisScaling getScaling() {
    	return (AxisScaling)m_Properties.getProperty(22);
    }
    
    /**
     * Returns ticklabels spacing.
     */
    public int getTickLabelSpacing() {
    	return (Integer)m_Properties.getProperty(25);
    }
    
    /**
     * Sets ticklabels spacing.
     * Setting a value will set the TickLabelSpacingIsAuto property to false.
     */
    public void setTickLabelSpacing(int value) {
    	NodeUtils.checkArgument(value, "value");
    	m_Properties.setProperty(25, value);
    	// One must switch off automatic spacing for this to take effect
    	setTickLabelSpacingIsAuto(false);
    }
    
    /**
     * Returns a value that indicates if tick label spacing is determined automatically.
     */
    public boolean getTickLabelSpacingIsAuto() {
    	return (Boolean)m_Properties.getProperty(26);
    }
    
    /**
     * Sets a value that indicates if tick label spacing is determined automatically.
     */
    public void setTickLabelSpacingIsAuto(boolean value) {
    	m_Properties.setProperty(26, value);
    }
    
    /**
     * Returns the tick label alignment for this axis.
     * Returns the alignment for the first paragraph of the labels.
     */
    public int getTickLabelAlignment() {
    	// Only the first paragraph of the label text is read, and the setter writes only that
    	// paragraph too.
    	return getTextProperties().getFirstParagraph().getProperties().getAlignment();
    }
    
    /**
     * Sets the tick label alignment for this axis.
     * Sets the alignment for the first paragraph of the labels.
     */
    public void setTickLabelAlignment(int value) {
    	getTextProperties().getFirstParagraph().getProperties().setAlignment(value);
    }
    
    /**
     * Returns the distance between tick marks.
     */
    public int getTickMarkSpacing() {
    	return (Integer)m_Properties.getProperty(28);
    }
    
    /**
     * Sets the distance between tick marks.
     */
    public void setTickMarkSpacing(int value) {
    	NodeUtils.checkArgument(value, "value");
    	m_Properties.setProperty(28, value);
    }
    
    /**
     * Returns a value that indicates if axis is to be hidden.
     */
    public boolean getHidden() {
    	return (Boolean)m_Properties.getProperty(32);
    }
    
    /**
     * Sets a value that indicates if axis is to be hidden.
     */
    public void setHidden(boolean value) {
    	m_Properties.setProperty(32, value);
    }
    
    // <summary>
    // Gets a value that indicates whether this axis is a date axis.
    // </summary>
    final boolean isDateAxis() {
    	// A date axis is a category axis (type 0) whose property 2 is set, the same flag that
    	// setCategoryType(2) sets.
    	if (isCategoryAxis() && (Boolean)m_Properties.getProperty(2))
    		return true;
        return false;
    }
    
    final boolean isDateAxisChain() throws Exception {
        // Only the first point is inspected.
        if (isDateAxis() && getFormatting().hasPoints())
        {
            if (getFormatting().getPoints()[0].isPlaceholder())
                return true;
        }
        return false;
    }
    
    final AxisProperties getProperties() {
        return m_Properties;
    }
    
    final int getBaseIndex() {
    	return (Integer)m_Properties.getProperty(10);
    }
    
    final void setBaseIndex(int index) {
    	m_Properties.setProperty(10, index);
    }
    
    final int getLabelIndex() {
    	return (Integer)m_Properties.getProperty(0);
    }
    
    final void setLabelIndex(int index) {
    	m_Properties.setProperty(0, index);
    }
    
    final int getAxisPosition() {
    	return (Integer)m_Properties.getProperty(3);
    }
    
    final void setAxisPosition(int position) {
    	m_Properties.setProperty(3, position);
    }
    
    final int getCrossAxisId() {
    	return (Integer)m_Properties.getProperty(7);
    }
    
    final void setCrossAxisId(int index) {
    	m_Properties.setProperty(7, index);
    }
    
    final int getCrossBetween() {
    	return (Integer)m_Properties.getProperty(8);
    }
    
    final void setCrossBetween(int value) {
    	m_Properties.setProperty(8, value);
    }
    
    final AxisLabelFormat getMajorGridlines() {
    	Object val = null;
    	if (((val=m_Properties.getProperty(18)) != null))
    		return (AxisLabelFormat)val;
    	return null;
    }
    
    final void setMajorGridlines(AxisLabelFormat fmt) {
    	m_Properties.setProperty(18, fmt);
    }
    
    final AxisLabelFormat getMinorGridlines() {
    	Object val = null;
    	if (((val=m_Properties.getProperty(19)) != null))
    		return (AxisLabelFormat)val;
    	return null;
    }
    
    final void setMinorGridlines(AxisLabelFormat fmt) {
    	m_Properties.setProperty(19, fmt);
    }
    
    final boolean isDeleted() {
    	return (Boolean)m_Properties.getProperty(20);
    }
    
    final void setDeleted(boolean deleted) {
    	m_Properties.setProperty(20, deleted);
    }
    
    final ChartShapeProperties getLabelFormat() {
    	return (ChartShapeProperties)m_Properties.getProperty(23);
    }
    
    /**
     * Returns major unit setting object.
     * Major and minor units have a special node that allows setting to Auto value.
     */
    final ScalarSetting getMajorUnitSetting() {
    	return (ScalarSetting)m_Properties.getProperty(12);
    }
    
    /**
     * Returns minor unit setting object.
     * Major and minor units have a special node that allows setting to Auto value.
     */
    final ScalarSetting getMinorUnitSetting() {
    	return (ScalarSetting)m_Properties.getProperty(14);
    }
    
    final boolean isTickMarkSpacingAuto() {
    	// The result is true only when findProperty(28) returns null.
    	if (m_Properties.findProperty(28) == null)
    		return true;
    	return false;
    }
    
    // <summary>
    // Returns a parent object to hold format code string
    // </summary>
    final FormatCodeHelper getFormat() {
    	Object val = null;
    	if (((val=m_Properties.getProperty(21)) != null))
    		return (FormatCodeHelper)val;
    	return null;
    }
    
    final void setFormat(FormatCodeHelper format) {
    	m_Properties.setProperty(21, format);
    }
    
    final String getFormatCode() {
        // The code is computed once, and the empty string stands for no format. A later setFormat
        // does not refresh it. Passing null to setFormatCode makes the next call look the format
        // up again.
        if (formatCode == null)
            formatCode = getFormat() != null ? getFormat().getFormatCode() : "";
        return formatCode;
    }
    
    final void setFormatCode(String value) {
        formatCode = value;
    }
    
    final ChartDataSource getTextProperties() {
    	return (ChartDataSource)m_Properties.getProperty(31);
    }
    
    final boolean hasTickLabels() {
        // Position 3 means no tick labels. setTickLabelsShown maps true to 2 and false to 3.
        return getTickLabelPosition() != 3;
    }
    
    final void setTickLabelsShown(boolean value) {
        setTickLabelPosition(value ? 2 : 3);
    }
    
    final EndMarkerMap<DrawingElement> getAuxiliaryItems() {
    	return (EndMarkerMap<DrawingElement>)m_Properties.getProperty(27);
    }
    
    final void setAuxiliaryItems(EndMarkerMap<DrawingElement> value) {
    	m_Properties.setProperty(27, value);
    }
    
    final EndMarkerMap<DrawingElement> getSupplementaryItems() {
    	return (EndMarkerMap<DrawingElement>)m_Properties.getProperty(29);
    }
    
    final EndMarkerMap<DrawingElement> getExtraItems() {
    	return (EndMarkerMap<DrawingElement>)m_Properties.getProperty(30);
    }
    
    /// <summary>
    /// Generates an automatic title for the axis: the title's own content, or the "Axis Title" literal
    /// if the title has none. Returns null if the axis has no title.
    /// </summary>
    @Override
    @ReservedForInternalUse
    @Deprecated
    public ChartText generateAutoTitle(ChartBuildContext ctx) {
    	ChartText container = null;
    	// The result is null when there is no title. A title without content gets the "Axis Title"
    	// text.
    	if (title != null) {
    		if (title.getContent()==null)
    			container = AxisFormats.toTitle("Axis Title");
    		else
    			container = title.getContent();
    	}
    	return container;
    }
    
    @Override
    @ReservedForInternalUse
    @Deprecated
    public ChartTitle getTitle() {
    	return title;
    }
    
    @Override
    @ReservedForInternalUse
    @Deprecated
    public void setTitle(ChartTitle value) {
    	title = value;
    }
    
    /// <summary>
    /// Gets the title position.
    /// </summary>
    @Override
    @ReservedForInternalUse
    @Deprecated
    public int getTitlePosition() {
    	// Crossing positions 0 to 3 map to 1, 2, 3 and 0; any other value maps to 0.
    	switch (getCrossingPosition())
        {
            case 0: return 1;
            case 1: return 2;
            case 2: return 3;
            case 3: return 0;
            default: return 0;
        }
    }
    
    /// <summary>
    /// Gets the document the axis belongs to.
    /// </summary>
    public DocumentBase getDocument() {
    	// m_Chart and its container chain must be set.
    	return m_Chart.getContainer().getChart().getDocument();
    }
    
    /// <summary>
    /// Always returns false for axis, no 'deleted title' feature.
    /// </summary>
    @Override
    @ReservedForInternalUse
    @Deprecated
    public boolean getTitleDeleted() {
        return false;
    }
    
    /// <summary>
    /// Does nothing for an axis.
    /// </summary>
    @Override
    @ReservedForInternalUse
    @Deprecated
    public void setTitleDeleted(boolean value) {
    	
    }
    
    /// <summary>
    /// Returns true if the axis has a title.
    /// </summary>
    @Override
    @ReservedForInternalUse
    @Deprecated
    public boolean isVisible() {
    	if (getTitle() != null)
    		return true;
        return false;
    }
    
    @Override
    @ReservedForInternalUse
    @Deprecated
    public FormatCodeHelper getNumFmt_INumberFormatProvider() {
    	return getFormat();
    }
    
    @Override
    @ReservedForInternalUse
    @Deprecated
    public void setNumFmt_INumberFormatProvider(FormatCodeHelper helper) {
    	setFormat(helper);
    }
    
    /// <summary>
    /// Always returns false for an axis.
    /// </summary>
    @Override
    @ReservedForInternalUse
    @Deprecated
    public boolean isInherited() {
    	return false;
    }
    
    /// <summary>
    /// Creates a copy of this axis with its own properties, title and extensions.
    /// The cross axis and the number format are not copied.
    /// </summary>
    final ChartAxis copyAxis() {
        // The clone is shallow, so every field starts out shared with this axis. The steps below
        // give the copy its own state where sharing would let it change the original.
        ChartAxis copy = (ChartAxis) memberwiseClone();
        
        // Clearing the field first makes getFormatting() build a new policy bound to the copy.
        // Only then are the points copied into it; otherwise both axes would share one policy.
        copy.formatting = null;
        getFormatting().copyPointsTo(copy.getFormatting());
        
        if (m_Properties != null)
        {
        	// The property bag is replaced so that setters on the copy leave this axis's
        	// properties unchanged.
        	AxisProperties properties = m_Properties.copy();
        	copy.m_Properties = properties;
        	
            // The display unit inside the copied bag is pointed back at the copy, so it does not
            // still refer to this axis.
            AxisDisplayUnit du = (AxisDisplayUnit)copy.m_Properties.findProperty(9);
            if (du != null)
                du.setAxis(copy);
        }
        
        if (title != null)
        {
            // The title is deep-cloned and given the copy as its parent, so the two axes never
            // share a title object.
            copy.title = title.deepClone();
            copy.title.setTitleHolder(copy);
        }
        // The cross axis is cleared so the copy resolves its own through parentContext on first
        // use.
        copy.crossAxis = null;
        // The number format is cleared so getNumberFormat() recreates it with the copy as owner.
        copy.numberFormat = null;
        
        // When this axis has no extensions, the copy keeps null. The cached metrics, formatCode
        // and contexts are carried over by the shallow clone as they are.
        if (extensions != null)
        	copy.extensions = BaseNode.cloneExtensions(extensions);
        
        return copy;
    }
    
    /// Measures the axis tick labels; returns their largest width and line height packed together.
    final long measureLabels(ChartValuePoint[] points, int decimalDigitCount) throws Exception {
        ChartDataSource txt = getTextProperties();
        float fontLineSpacing;
        // Width and height both start at the font line spacing. With no visible points, both
        // packed values are that spacing.
        float adjust = fontLineSpacing = AxisFormats.scaledFont(txt, renderContext).getLineSpacingPoints();
        RunProperties locale = renderContext.getMetrics().getTextBodyStyle().getBaseText();
        ParagraphProperties textOptions = renderContext.getMetrics().getTextBodyStyle().getPrimaryFrame();
        
        // Both layoutContext and renderContext must be set before this is called.
        float layoutWidth = layoutContext.getWidth();
        
        AxisTickFormatter formatter = renderContext.getMetrics().getParagraphStyle();
        boolean shouldUseFixedWidth = shouldUseFixedWidth(points, decimalDigitCount);
       
        for (ChartValuePoint dp :  points)
        {
            if (!dp.isVisible())
                continue;
            
            // A shorter sample string is used when the label font is Arial Narrow.
            String text = "Arial Narrow".equals(getTextProperties().getFirstFont().getFontSource().getFontName()) ? "0.0\u00a0" : "000.0\u00a0\u00a0\u00a0";
            
            String textToCalculate = shouldUseFixedWidth? text: dp.getText();
            TextShapeBuilder fitResult = TextShapeBuilder.build(AxisFormats.toTitle(textToCalculate),
                    new LayoutContext(getTextProperties(), getLabelFormat(), locale, textOptions, formatter, layoutWidth),
                    renderContext, true);
            adjust = Math.max(fitResult.getBounds().getWidth(), adjust);
            fontLineSpacing = Math.max(fitResult.getBounds().getHeight(), fontLineSpacing);
        }
        
        // The largest width and height are packed together in that order.
        return FloatUtil.packFloats(adjust, fontLineSpacing);
    }
    
    /**
     * Fixed-width sample text is used only for axes of type 2 that are not side-aligned and have
     * no decimal digits. The first and last values must be real numbers rather than placeholders.
     */
    private boolean shouldUseFixedWidth(ChartValuePoint[] cellValues, int decimalDigitCount) {
    	if (decimalDigitCount > 0)
            return false;
        if (getType() != 2)
            return false;
        if (isSideAligned())
            return false;
        
        // An empty array has no ends to index, so it keeps measuring the real label text.
        if (cellValues.length == 0)
            return false;
        ChartValuePoint cellValue0 = cellValues[0];
        ChartValuePoint cellValueEnd = cellValues[cellValues.length - 1];
        if (cellValue0.isPlaceholder() || cellValueEnd.isPlaceholder())
            return false;
        // A range from 0 up to below 10, for example 0 to 8, keeps measuring the real label text.
        if (DoubleUtil.isZero(cellValue0.getValue()) && DoubleUtil.isLessThan(cellValueEnd.getValue(), 10.0))
            return false;
        
        NumberFormatValue numValue = NodeUtils.safeCast(cellValueEnd, NumberFormatValue.class);
        // The last value must be a NumberFormatValue no greater than 999999. For example, 500 uses
        // the fixed sample, while 1,000,000 measures the real text.
        if (numValue == null || numValue.getValue() > 999999.0)
            return false;
        
        return true;
    }
    
    final void setType(int value) {
        m_Type = value;
    }
    
    final void setDisplayUnit(AxisDisplayUnit unit) {
        // The unit is pointed back at this axis, and a null unit clears property 9.
        if (unit != null)
            unit.setAxis(this);
        m_Properties.setProperty(9, unit);
    }
    
    final void setChart(ChartGroupBase group) {
        m_Chart = group;
    }
    
    final ChartPlot getParentContext() {
        return parentContext;
    }
    
    final void setParentContext(ChartPlot value) {
        parentContext = value;
    }
    
    final RectF getLayoutContext() {
        return layoutContext;
    }
    
    final void setLayoutContext(RectF value) {
        layoutContext = value;
    }
    
    final ChartBuildContext getRenderContext() {
        return renderContext;
    }
    
    final void setRenderContext(ChartBuildContext value) {
        renderContext = value;
    }
    
    final float measureFontLineSpacing() throws Exception {
    	// This measures a fresh ChartDataSource, not this axis's text properties.
    	ChartDataSource txt = new ChartDataSource();
        return AxisFormats.lineSpacing(txt, renderContext);
    }
    
    final HintingPolicy getFormatting() {
        if (formatting == null)
            formatting = HintingPolicy.create(this);
        return formatting;
    }
    
    final void setFormatting(HintingPolicy value) {
        formatting = value;
    }
    
    final boolean isSideAligned() {
        // Axis positions 1 and 2 count as side-aligned.
        if (getAxisPosition() == 1 || getAxisPosition() == 2)
            return true;
        return false;
    }
    
    /**
     * True when the first series of this axis's chart has values to take categories from.
     */
    final boolean hasCategoryData() {
        return getChart() != null && getChart().getFirstSeries() != null
                && !getChart().getFirstSeries().getValuesSource().isEmpty();
    }

    final boolean isCategoryAxis() {
    	if (getType() == 0)
    		return true;
        return false;
    }
    
    final ChartAxis getCrossAxis() {
        // The cross axis is resolved once through parentContext, which must already be set. Later
        // setCrossAxisId calls do not refresh the cached reference, but setCrossAxis does.
        if (crossAxis == null)
        	crossAxis = parentContext.getAxis(getCrossAxisId());
        return crossAxis;
    }
    
    final void setCrossAxis(ChartAxis value) {
        crossAxis = value;
    }
    
    final boolean isCrossingBetween() {
        // The result is true only for a category axis whose cross axis crosses between categories.
        if (getCrossAxis().getAxisBetweenCategories() && isCategoryAxis())
            return true;
        return false;
    }
    
    final boolean isTickLabelPositionHigh() {
    	if (getTickLabelPosition() == 3)
    		return true;
        return false;
    }
    
    final boolean shouldRenderLabelsOutside() {
        int isTop = (getCrossingPosition() == 1 || getCrossingPosition() == 0) ? 1 : 0; 
        // When the cross axis is reversed, tick label positions 0 and 1 swap their low and high
        // meaning.
        int isLowTickLabelPosition = getCrossAxis().getReverseOrder() ? getTickLabelPosition() == 1 ? 1 : 0 : getTickLabelPosition() == 0 ? 1 : 0;
        int isHighTickLabelPosition = getCrossAxis().getReverseOrder() ? getTickLabelPosition() == 0 ? 1 : 0 : getTickLabelPosition() == 1 ? 1 : 0;
        // The result is true when labels are high. It is also true when the axis crosses at
        // position 0 or 1 and the labels are not low.
        if ((isTop != 0 && isLowTickLabelPosition == 0) || isHighTickLabelPosition != 0)
            return true;
        return false;
    }
    
    final int getCrossingPosition() {
        // The crossing position depends on getCrosses() and on the cross axis orientation, where
        // orientation 0 means reversed. With crosses 1 and a normal cross axis, or crosses 2 and a
        // reversed one, axis position 1 becomes 2 and 0 becomes 3.
        if (getCrosses() == 1 && getCrossAxis().getScaling().getOrientation() == 1 || getCrosses() == 2 && getCrossAxis().getScaling().getOrientation() == 0)
        {
            if (getAxisPosition() == 1)
                return 2;
            if (getAxisPosition() == 0)
                return 3;
        }
        // With crosses 2 and a normal cross axis, or crosses 1 and a reversed one, axis position 2
        // becomes 1 and 3 becomes 0.
        if (getCrosses() == 2 && getCrossAxis().getScaling().getOrientation() == 1 || getCrosses() == 1 && getCrossAxis().getScaling().getOrientation() == 0)
        {
            if (getAxisPosition() == 2)
                return 1;
            if (getAxisPosition() == 3)
                return 0;
        }
        // With crosses 0, position 2 and a normal cross axis, the result is 1. Every other case
        // returns the stored axis position unchanged.
        if (getCrosses() == 0 && getAxisPosition() == 2 && getCrossAxis().getScaling().getOrientation() == 1)
            return 1;
        return getAxisPosition();
    }
    
    final boolean isTickLabelPositionLow() {
    	// The result is true only when property 24 is found and equals 2.
    	Object val = m_Properties.findProperty(24);
    	if (val != null && ((Integer)val).intValue() == 2)
    		return true;
        return false;
    }
    
    final boolean isCrossesDefault() {
        return crossesDefault;
    }
    
    final void setCrossesDefault(boolean value) {
    	crossesDefault = value;
    }
    
    final boolean isTickLabelSpaced() {
        return tickLabelSpaced;
    }
    
    final void setTickLabelSpaced(boolean value) { 
    	tickLabelSpaced = value;
    }
    
    final boolean isLabelsDisplaced() {
        return labelsDisplaced;
    }
    
    final void setLabelsDisplaced(boolean value) {
    	labelsDisplaced = value;
    }
    
    /// Returns the cached line spacing of the label font.
    final float getLineSpacing() throws Exception {
        // NaN marks the value as not yet measured. Once measured, it is never recomputed.
        if (Float.isNaN(cachedLineSpacing))
            cachedLineSpacing = getFontMetrics().getLineSpacingPoints();
        return cachedLineSpacing;
    }
    
    /// <summary>
    /// Gets a third of the label font's line spacing without its descent.
    /// </summary>
    final float getSpacingStep() throws Exception {
        // This value is not cached. For example, a line spacing of 12 with a descent of 3 gives
        // (12 - 3) / 3 = 3 points.
        return (getFontMetrics().getLineSpacingPoints() - getFontMetrics().getDescentPoints()) / 3.0F;
    }
    
    final float getLabelOffsetPoints() throws Exception {
    	// The spacing step is added only for side-aligned axes, 3D groups (is3DType), or labels
    	// rendered inside.
    	boolean canCollapseSpacing = isSideAligned() || (m_Chart!=null && m_Chart.is3DType()) || (!shouldRenderLabelsOutside());
        float offset = (canCollapseSpacing ? getSpacingStep() : 0.0F);
        // The stored offset is halved as a fraction of line spacing. For example, an offset of 100
        // with a spacing of 12 adds 6 points, which makes 9 with the step above.
        offset += getLineSpacing() * ((float)getTickLabelOffset() / 200.0F);
        return offset;
    }
    
    /// <summary>
    /// Caches text metrics to avoid redundant re-measurements.
    /// </summary>
    final StrokeStyle getTextMetrics() throws Exception {
        // The metrics are built once, with a third argument of 0, from the label format and the
        // tick formatter.
        if (cachedTextMetrics == null)
            cachedTextMetrics = AxisFormats.borderStroke(getLabelFormat(), renderContext.getMetrics().getParagraphStyle(), 0);
        return cachedTextMetrics;
    }
    
    final double getBaseUnitMinutes() {
    	Angle k = getTextProperties().getActiveFormat().getPreferredWidth();
    	// The rotation value is divided by 60000. For example, 5400000 gives 90.0.
    	return k.getValue() / 60000.0;
    }
    
    final boolean isTextAxisOnly() {
        if (getTextProperties().getActiveFormat().isVertical() && isCategoryAxis() && !isDateAxis())
            return true;
        return false;
    }
    
    final ScaledFont getFontMetrics() throws Exception {
        // The metrics are measured with the render context current at the first call. Later
        // context changes do not refresh them.
        if (cachedFontMetrics == null)
            cachedFontMetrics = AxisFormats.scaledFont(getTextProperties(), renderContext);
        return cachedFontMetrics;
    }
    
    final boolean isLogScale() {
    	if (getScaling().getType() == 1)
    		return true;
        return false;
    }
    
    final boolean isCustomLayout() {
        return customLayout;
    }
    
    final void setCustomLayout(boolean value) {
    	customLayout = value;
    }
    
    /// <summary>
    /// Gets the axis's parent group.
    /// </summary>
    final ChartGroupBase getChart() {
        return m_Chart;
    }
    
    @Override
    @ReservedForInternalUse
    @Deprecated
    public EndMarkerMap<DrawingElement> getExtensions() {
    	return extensions;
    }
    
    @Override
    @ReservedForInternalUse
    @Deprecated
    public void setExtensions(EndMarkerMap<DrawingElement> value) {
    	extensions = value;
    }
    
    private String formatCode;
    private float cachedLineSpacing = Float.NaN;
    private ChartTitle title;
    private ChartNumberFormat numberFormat;
    private int m_Type;
    private ChartGroupBase m_Chart;
    private ChartPlot parentContext;
    private RectF layoutContext;
    private ChartBuildContext renderContext;
    private HintingPolicy formatting;
    private ChartAxis crossAxis;
    private boolean crossesDefault;
    private boolean tickLabelSpaced;
    private boolean labelsDisplaced;
    private StrokeStyle cachedTextMetrics;
    private ScaledFont cachedFontMetrics;
    private boolean customLayout;
    private EndMarkerMap<DrawingElement> extensions;
    private AxisProperties m_Properties;
    
    protected Object memberwiseClone()
    {
        try
        {
            // ChartAxis implements Cloneable, so the wrapped exception is only a guard against
            // clone() failing.
            return clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
