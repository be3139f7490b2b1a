/*
 * Models one chart axis whose settings mostly live in an AxisProperties map addressed by small
 * integer slots, with typed getters and setters that cast the stored objects back. Layout helpers
 * measure tick labels and offsets using the render context, metrics rectangle and text formatting,
 * which are assigned from outside, so setRenderContext and setMetrics must be called before
 * measureLabels, getLineSpacing or getLabelMeasure. Crossing logic reads the partner axis, which
 * is looked up lazily through the document context by cross-axis id. Several results are cached on
 * first use. deepCopy rebuilds properties, title, extensions and axis options and resets the cross
 * axis and number format, while the other caches carry over from the shallow clone.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ExtensionList;
import tika.words.internal.MathUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.PackedFloatPair;
import tika.words.internal.Rect;
import tika.words.internal.SizedFont;
import tika.words.internal.StrokeStyle;

public class ChartAxis
  implements NumberFormatHolder, ExtensionsHolder, ChartTitleHolder, Cloneable
{
  /**
   * Backing store for nearly every setting: each accessor reads or writes one slot and casts, so
   * unboxing a slot that yields null throws NullPointerException.
   */
  private AxisProperties properties;
  private ExtensionList<ElementProperties> extensions;
  private ChartGroup2 chart;
  /**
   * Cached partner axis, filled on demand by getCrossAxis and cleared by deepCopy.
   */
  private ChartAxis crossAxis;
  private int axisType;
  private AxisScale axisOptions;
  /**
   * Used only to resolve the cross axis from getCrossAxisId.
   */
  private ChartGroup documentContext;
  /**
   * Its width is the paragraph width that measureLabels lays each label out in.
   */
  private Rect metrics;
  private RenderContext3 renderContext;
  private boolean autoSpacingEnabled;
  private boolean customLayoutEnabled;
  private boolean valueAxisFlag;
  private boolean spacingFixed;
  /**
   * Cached by getFormatCode; once set it is not refreshed when the number format source changes.
   */
  private String formatCode;

  /**
   * The properties are built against the chart given here; a later setChart replaces the chart
   * field but not the chart the properties were created with.
   */
  ChartAxis(int type, ChartGroup2 chart)
  {
    this.axisType = type;
    this.chart = chart;
    this.properties = new AxisProperties(this.chart);
  }

  public int getType()
  {
    return this.axisType;
  }

  /**
   * Slot 1 wins over slot 2: slot 1 true gives 0 whatever slot 2 holds, otherwise slot 2 true
   * gives 2 and false gives 1.
   */
  public int getCategoryType()
  {
    if (((Boolean)this.properties.get(1)).booleanValue()) return 0;
    return ((Boolean)this.properties.get(2)).booleanValue() ? 2 : 1;
  }

  /**
   * Mirrors getCategoryType. Value 0 sets only slot 1 and leaves slot 2 as it was, which the
   * getter ignores while slot 1 is true; any value other than 0, 1 or 2 throws
   * IllegalArgumentException.
   */
  public void setCategoryType(int value)
  {
    switch (value)
    {
    case 0:
      this.properties.set(1, Boolean.valueOf(true));
      break;
    case 1:
      this.properties.set(1, Boolean.valueOf(false));
      this.properties.set(2, Boolean.valueOf(false));
      break;
    case 2:
      this.properties.set(1, Boolean.valueOf(false));
      this.properties.set(2, Boolean.valueOf(true));
      break;
    default:
      throw new IllegalArgumentException(MessageFormatter.formatMessage("Wrong value is specified: {0}.", new Object[] { Integer.valueOf(value) })); }
  }

  public int getCrosses()
  {
    return ((Integer)this.properties.get(5)).intValue();
  }

  public void setCrosses(int value)
  {
    this.properties.set(5, Integer.valueOf(value));
  }

  public double getCrossesAt()
  {
    return ((Double)this.properties.get(6)).doubleValue();
  }

  public void setCrossesAt(double value)
  {
    this.properties.set(6, Double.valueOf(value));
  }

  /**
   * Reverse order is stored as scaling orientation 0 and normal order as 1, so this needs the
   * scaling in slot 22 to be present.
   */
  public boolean getReverseOrder()
  {
    return getScaling().getOrientation() == 0;
  }

  public void setReverseOrder(boolean value)
  {
    getScaling().setOrientation(value ? 0 : 1);
  }

  public int getMajorTickMark()
  {
    return ((Integer)this.properties.get(16)).intValue();
  }

  public void setMajorTickMark(int value)
  {
    this.properties.set(16, Integer.valueOf(value));
  }

  public int getMinorTickMark()
  {
    return ((Integer)this.properties.get(17)).intValue();
  }

  public void setMinorTickMark(int value)
  {
    this.properties.set(17, Integer.valueOf(value));
  }

  public int getTickLabelPosition()
  {
    return ((Integer)this.properties.get(24)).intValue();
  }

  public void setTickLabelPosition(int value)
  {
    this.properties.set(24, Integer.valueOf(value));
  }

  public double getMajorUnit()
  {
    return getMajorUnitSetting().getValue();
  }

  public void setMajorUnit(double value)
  {
    // The value is checked before it reaches the AutoNumber in slot 12, so a rejected value leaves
    // the stored unit unchanged.
    CollectionUtil.requireValid(value, "value");

    getMajorUnitSetting().setValue(value);
  }

  public boolean getMajorUnitIsAuto()
  {
    return getMajorUnitSetting().isActive();
  }

  public void setMajorUnitIsAuto(boolean value)
  {
    // Goes through the same AutoNumber in slot 12 that holds the unit value, so the value and the
    // auto flag travel together.
    getMajorUnitSetting().isAuto(value);
  }

  public int getMajorUnitScale()
  {
    return ((Integer)this.properties.get(13)).intValue();
  }

  public void setMajorUnitScale(int value)
  {
    this.properties.set(13, Integer.valueOf(value));
  }

  public double getMinorUnit()
  {
    return getMinorUnitSetting().getValue();
  }

  public void setMinorUnit(double value)
  {
    CollectionUtil.requireValid(value, "value");

    getMinorUnitSetting().setValue(value);
  }

  public boolean getMinorUnitIsAuto()
  {
    return getMinorUnitSetting().isActive();
  }

  public void setMinorUnitIsAuto(boolean value)
  {
    getMinorUnitSetting().isAuto(value);
  }

  public int getMinorUnitScale()
  {
    return ((Integer)this.properties.get(15)).intValue();
  }

  public void setMinorUnitScale(int value)
  {
    this.properties.set(15, Integer.valueOf(value));
  }

  public int getBaseTimeUnit()
  {
    return ((Integer)this.properties.get(4)).intValue();
  }

  public void setBaseTimeUnit(int value)
  {
    this.properties.set(4, Integer.valueOf(value));
  }

  public ChartNumberFormat getNumberFormat()
  {
    // Built on first call and bound to this axis and its chart; deepCopy nulls it so each copy
    // builds its own.
    if (this.numberFormat == null) this.numberFormat = new ChartNumberFormat(this, this.chart);

    return this.numberFormat;
  }
  private ChartNumberFormat numberFormat;
  public int getTickLabelOffset() {
    return ((Integer)this.properties.get(11)).intValue();
  }

  public void setTickLabelOffset(int value)
  {
    // Rejected outside 0 to 1000 before storage; getLabelOffsetPoints uses it as a fraction of
    // line spacing over 200, so 100 adds half a line.
    CollectionUtil.requireInRange(value, 0, 1000, "value");

    this.properties.set(11, Integer.valueOf(value));
  }

  public AxisDisplayUnit getDisplayUnit() {
    // The display unit is created on demand, owned by this axis and stored back in slot 9, so
    // later calls return the same instance.
    AxisDisplayUnit du = (AxisDisplayUnit)this.properties.get(9);
    if (du == null)
    {
      du = new AxisDisplayUnit();
      du.setOwner(this);
      this.properties.set(9, du);
    }
    return du;
  }

  public boolean getAxisBetweenCategories()
  {
    // Between categories is stored as axis position 0, and the setter writes 0 or 1 accordingly.
    return getAxisPosition() == 0;
  }

  public void setAxisBetweenCategories(boolean value)
  {
    setAxisPosition(value ? 0 : 1);
  }

  public AxisScaling getScaling()
  {
    return (AxisScaling)this.properties.get(22);
  }

  public int getTickLabelSpacing()
  {
    return ((Integer)this.properties.get(25)).intValue();
  }

  public void setTickLabelSpacing(int value)
  {
    CollectionUtil.requireValid(value, "value");

    this.properties.set(25, Integer.valueOf(value));
    // An explicit spacing turns auto spacing off, so setting a value and then calling
    // setTickLabelSpacingIsAuto(true) is needed to go back to automatic.
    setTickLabelSpacingIsAuto(false);
  }

  public boolean getTickLabelSpacingIsAuto()
  {
    return ((Boolean)this.properties.get(26)).booleanValue();
  }

  public void setTickLabelSpacingIsAuto(boolean value)
  {
    this.properties.set(26, Boolean.valueOf(value));
  }

  public int getTickLabelAlignment()
  {
    // Alignment is read from and written to the paragraph format of the first run of the text
    // formatting in slot 31.
    return getTextFormatting().getFirstRun().getParagraphFormat().getAlignment();
  }

  public void setTickLabelAlignment(int value) {
    getTextFormatting().getFirstRun().getParagraphFormat().setAlignment(value);
  }

  public int getTickMarkSpacing()
  {
    return ((Integer)this.properties.get(28)).intValue();
  }

  public void setTickMarkSpacing(int value)
  {
    CollectionUtil.requireValid(value, "value");

    this.properties.set(28, Integer.valueOf(value));
  }

  public boolean getHidden()
  {
    return ((Boolean)this.properties.get(32)).booleanValue();
  }

  public void setHidden(boolean value)
  {
    this.properties.set(32, Boolean.valueOf(value));
  }

  final boolean isCategoryTextAxis() {
    // True only for type 0 axes whose slot 2 is set, the same slot getCategoryType reports as
    // category type 2.
    return (isCategoryAxis()) && (((Boolean)this.properties.get(2)).booleanValue());
  }

  final boolean isSimpleCategoryAxis() throws Exception {
    // The first major tick is read only after hasPoints has reported points, because the
    // conditions short-circuit.
    return (isCategoryTextAxis()) && (getAxisOptions().hasPoints()) && (getAxisOptions().getMajorTicks()[0].isBlank());
  }

  final AxisProperties getProperties() {
    return this.properties;
  }

  final int getTickLabelMultiple() {
    return ((Integer)this.properties.get(10)).intValue();
  }

  final void setTickLabelMultiple(int value) {
    this.properties.set(10, Integer.valueOf(value));
  }

  final int getAxisGroup() {
    return ((Integer)this.properties.get(0)).intValue();
  }

  final void setAxisGroup(int value) {
    this.properties.set(0, Integer.valueOf(value));
  }

  final int getAxisKind() {
    return ((Integer)this.properties.get(3)).intValue();
  }

  final void setAxisKind(int value) {
    this.properties.set(3, Integer.valueOf(value));
  }

  final int getCrossAxisId() {
    return ((Integer)this.properties.get(7)).intValue();
  }

  final void setCrossAxisId(int value) {
    this.properties.set(7, Integer.valueOf(value));
  }

  final int getAxisPosition() {
    return ((Integer)this.properties.get(8)).intValue();
  }

  final void setAxisPosition(int value) {
    this.properties.set(8, Integer.valueOf(value));
  }

  final FormattedElement getMajorGridlines() {
    // Returns null when slot 18 is empty; getMinorGridlines does the same for slot 19.
    Object obj = this.properties.get(18);
    if (obj != null) return (FormattedElement)obj;

    return null;
  }

  final void setMajorGridlines(FormattedElement gridlines)
  {
    this.properties.set(18, gridlines);
  }

  final FormattedElement getMinorGridlines() {
    Object obj = this.properties.get(19);
    if (obj != null) return (FormattedElement)obj;

    return null;
  }

  final void setMinorGridlines(FormattedElement gridlines)
  {
    this.properties.set(19, gridlines);
  }

  final boolean isAxisDeleted() {
    return ((Boolean)this.properties.get(20)).booleanValue();
  }

  final void setAxisDeleted(boolean deleted) {
    this.properties.set(20, Boolean.valueOf(deleted));
  }

  final ShapeProperties2 getScalingOptions() {
    return (ShapeProperties2)this.properties.get(23);
  }

  final AutoNumber getMajorUnitSetting() {
    return (AutoNumber)this.properties.get(12);
  }

  final AutoNumber getMinorUnitSetting() {
    return (AutoNumber)this.properties.get(14);
  }

  final boolean isTickMarkSpacingAuto() {
    // Spacing counts as automatic only while no raw value is stored, so the first
    // setTickMarkSpacing call makes it fixed.
    return this.properties.getRaw(28) == null;
  }

  final CellFormat2 getNumberFormatSource() {
    Object obj = this.properties.get(21);
    if (obj != null) return (CellFormat2)obj;

    return null;
  }

  final void setNumberFormatSource(CellFormat2 h) {
    this.properties.set(21, h);
  }

  final String getFormatCode() {
    // Computed once: the source's format code, or an empty string when there is no source;
    // setFormatCode overrides the cached value.
    if (this.formatCode == null)
      this.formatCode = (getNumberFormatSource() != null ? getNumberFormatSource().getFormatCode() : "");

    return this.formatCode;
  }

  final void setFormatCode(String value) {
    this.formatCode = value;
  }

  final Paragraph2 getTextFormatting() {
    return (Paragraph2)this.properties.get(31);
  }

  final boolean hasTickLabels() {
    // Position 3 means no tick labels, the same test isTickLabelsNone makes; setTickLabelsShown
    // writes 2 to show them or 3 to hide them.
    return getTickLabelPosition() != 3;
  }

  final void setTickLabelsShown(boolean shown) {
    setTickLabelPosition(shown ? 2 : 3);
  }

  final ExtensionList<ElementProperties> getDataLabels() {
    return (ExtensionList)this.properties.get(27);
  }

  final void setDataLabels(ExtensionList<ElementProperties> labels) {
    this.properties.set(27, labels);
  }

  final ExtensionList<ElementProperties> getFormattingExtensions() {
    return (ExtensionList)this.properties.get(29);
  }

  final ExtensionList<ElementProperties> getTextExtensions() {
    return (ExtensionList)this.properties.get(30);
  }

  @Override
  @ReservedForInternalUse
  @Deprecated
  public Document2 generateAutoTitle(RenderContext3 context)
  {
    Document2 autoTitle = null;
    // Returns null when there is no title, and otherwise the title's document, falling back to the
    // text "Axis Title" split into lines when that document is null.
    if (this.title != null)
    {
      autoTitle = this.title.getTitleDocument() == null ? ChartRenderUtil.splitLines("Axis Title") : this.title.getTitleDocument();
    }

    return autoTitle;
  }

  @Override
  @ReservedForInternalUse
  @Deprecated
  public ChartTitle getTitle() {
    return this.title;
  }

  @Override
  @ReservedForInternalUse
  @Deprecated
  public void setTitle(ChartTitle value) {
    this.title = value;
  }

  @Override
  @ReservedForInternalUse
  @Deprecated
  public int getTitlePosition() {
    // Maps effective crossing positions 0, 1, 2, 3 to title positions 1, 2, 3, 0; any other value
    // gives 0.
    switch (getEffectiveCrossingPosition())
    {
    case 0:
      return 1;
    case 1:
      return 2;
    case 2:
      return 3;
    case 3:
      return 0;
    }

    return 0;
  }

  public DocumentBase getDocument() {
    // Walks the chart's context chain to the document, so the chart must be set.
    return this.chart.getContext().getContext().getDocument();
  }

  @Override
  @ReservedForInternalUse
  @Deprecated
  public boolean getTitleDeleted() {
    return false;
  }

  @Override
  @ReservedForInternalUse
  @Deprecated
  public void setTitleDeleted(boolean value) {
  }

  @Override
  @ReservedForInternalUse
  @Deprecated
  public boolean isVisible() {
    return getTitle() != null;
  }

  @Override
  @ReservedForInternalUse
  @Deprecated
  public CellFormat2 getNumFmt_INumberFormatProvider() {
    return getNumberFormatSource();
  }

  @Override
  @ReservedForInternalUse
  @Deprecated
  public void setNumFmt_INumberFormatProvider(CellFormat2 value) {
    setNumberFormatSource(value);
  }

  @Override
  @ReservedForInternalUse
  @Deprecated
  public boolean isInherited() {
    return false;
  }

  final ChartAxis deepCopy()
  {
    // Starts from a shallow clone, then replaces every reference that must not be shared with this
    // axis.
    ChartAxis am = (ChartAxis)memberwiseClone();

    // Clearing the field makes the copy's getAxisOptions create a scale bound to the copy, and
    // this axis's points are then copied into it.
    am.axisOptions = null;
    getAxisOptions().copyPointsTo(am.getAxisOptions());

    if (this.properties != null)
    {
      am.properties = this.properties.copy();
      // getRaw avoids creating a display unit; an existing one is repointed at the copy so it does
      // not keep reporting to this axis.
      AxisDisplayUnit du = (AxisDisplayUnit)am.properties.getRaw(9);

      if (du != null) du.setOwner(am);
    }
    if (this.title != null)
    {
      am.title = this.title.copy();
      am.title.setOwner(am);
    }
    // The copy resolves its own partner later through its document context.
    am.crossAxis = null;
    am.numberFormat = null;

    if (this.extensions != null)
    {
      am.extensions = AbstractExtensible.deepCopy(this.extensions);
    }

    return am;
  }

  /**
   * Returns the widest and tallest label box packed into one long. Both values start at the line
   * spacing of the text formatting, so the result is never smaller than one line, and hidden
   * points are skipped.
   */
  final long measureLabels(DataPoint[] values, int valueAxisWidth)
    throws Exception
  {
    float height = ChartRenderUtil.resolveLayout(getTextFormatting(), this.renderContext).getLineSpacingPoints();
    float maxWidth = height;
    RunProperties runProps = this.renderContext.getCursor().getCurrentPosition().getRunProperties();
    ParagraphProperties paraProps = this.renderContext.getCursor().getCurrentPosition().getParagraphProperties();
    float paragraphWidth = this.metrics.getWidth();
    PresetAxisLayout layout = this.renderContext.getCursor().getAxisLayout();
    boolean appliesToSimilarPoints = shouldMeasureFixedLabels(values, valueAxisWidth);

    for (DataPoint fp : values)
    {
      if (!fp.isVisible()) {
        continue;
      }
      // Stand-in text measured instead of the actual label values
      String maxLabel = "Arial Narrow".equals(getTextFormatting().getFont().getAsciiFont().getFontName()) ? "0.0\u00a0" : "000.0\u00a0\u00a0\u00a0";

      // When shouldMeasureFixedLabels holds, every visible point is measured with the same string
      // chosen by the ASCII font name, so the result does not depend on each point's own text.
      Document2 label = ChartRenderUtil.splitLines(appliesToSimilarPoints ? maxLabel : fp.getText());

      LayoutResult measure = LayoutResult.fit(label, new ChartStyleContext(getTextFormatting(), getScalingOptions(), runProps, paraProps, layout, paragraphWidth), this.renderContext, true);

      maxWidth = Math.max(measure.getBounds().getWidth(), maxWidth);
      height = Math.max(measure.getBounds().getHeight(), height);
    }

    return PackedFloatPair.packFloats(maxWidth, height);
  }

  private boolean shouldMeasureFixedLabels(DataPoint[] values, int valueAxisWidth) {
    // Fixed measurement is used only when no value-axis width is given, the axis type is 2, the
    // axis kind is neither 1 nor 2, and the first and last points exist and are not blank.
    if (valueAxisWidth > 0) return false;
    if (getType() != 2) return false;
    if (isValueAxisKind()) return false;

    if (values.length == 0) return false;
    DataPoint first = values[0];
    DataPoint last = values[(values.length - 1)];

    if ((first.isBlank()) || (last.isBlank())) return false;
    // For example, first 1 and last 5 is whole and below 10, so the result is false; first 0.5
    // passes on to the last point's FormattedNumber2, which must exist and be no more than 999999
    // for the result to be true.
    if ((!MathUtil.isWholeNumber(first.getValue())) || (!MathUtil.isBelow(last.getValue(), 10.0D)))
    {
      FormattedNumber2 value = (FormattedNumber2)CollectionUtil.findInstance(last, FormattedNumber2.class);

      if ((value == null) || (value.getValue() > 999999.0D)) return false;

      return true;
    }

    return false;
  }

  final void setType(int value) {
    this.axisType = value;
  }

  final void setDisplayUnit(AxisDisplayUnit value) {
    // The owner is set before storing; null is accepted and clears slot 9.
    if (value != null) value.setOwner(this);
    this.properties.set(9, value);
  }

  final void setChart(ChartGroup2 value) {
    this.chart = value;
  }

  final ChartGroup getContext() {
    return this.documentContext;
  }

  final void setDocumentContext(ChartGroup value) {
    this.documentContext = value;
  }

  final Rect getMetrics() {
    return this.metrics;
  }

  final void setMetrics(Rect value) {
    this.metrics = value;
  }

  final RenderContext3 getRenderContext() {
    return this.renderContext;
  }

  final void setRenderContext(RenderContext3 value) {
    this.renderContext = value;
  }

  final float getDefaultLabelHeight() throws Exception {
    // Measures the leading of an empty paragraph, giving a label height that does not depend on
    // this axis's text formatting.
    return ChartRenderUtil.measureLeadingPoints(new Paragraph2(), this.renderContext);
  }

  final AxisScale getAxisOptions() {
    // Created on demand from this axis and kept, so points copied into it stay attached.
    if (this.axisOptions == null) this.axisOptions = AxisScale.create(this);

    return this.axisOptions;
  }

  final void setAxisOptions(AxisScale value) {
    this.axisOptions = value;
  }

  final boolean isValueAxisKind() {
    return (getAxisKind() == 1) || (getAxisKind() == 2);
  }

  final boolean isCategoryAxis()
  {
    return getType() == 0;
  }

  final ChartAxis getCrossAxis() {
    if (this.crossAxis == null)
      this.crossAxis = this.documentContext.getAxis(getCrossAxisId());

    return this.crossAxis;
  }

  final void setCrossAxis(ChartAxis value) {
    this.crossAxis = value;
  }

  final boolean isBetweenCategoryAxis() {
    return (getCrossAxis().getAxisBetweenCategories()) && (isCategoryAxis());
  }

  final boolean isTickLabelsNone() {
    return getTickLabelPosition() == 3;
  }

  final boolean isLabelOffsetNeeded() {
    // With the cross axis in normal order, label position 0 counts as high and 1 as low; reverse
    // order swaps them. For example, effective crossing 1 with label position 2 gives true,
    // because the position is low and the label is not high.
    boolean lowPosition = (getEffectiveCrossingPosition() == 1) || (getEffectiveCrossingPosition() == 0);

    boolean highReversed = getCrossAxis().getReverseOrder() ? getTickLabelPosition() == 1 : getTickLabelPosition() == 0;

    boolean lowReversed = getCrossAxis().getReverseOrder() ? getTickLabelPosition() == 0 : getTickLabelPosition() == 1;

    return ((lowPosition) && (!highReversed)) || (lowReversed);
  }

  final int getEffectiveCrossingPosition() {
    // Combines crosses with the partner's orientation. Crosses 1 with orientation 1, or crosses 2
    // with orientation 0, moves kind 1 to 2 and kind 0 to 3. The opposite pairs move kind 2 to 1
    // and kind 3 to 0. Crosses 0 with kind 2 and orientation 1 gives 1, and every other case
    // returns the axis kind; for example crosses 1, orientation 1 and kind 0 gives 3.
    if (((getCrosses() == 1) && (getCrossAxis().getScaling().getOrientation() == 1)) || ((getCrosses() == 2) && (getCrossAxis().getScaling().getOrientation() == 0)))
    {
      if (getAxisKind() == 1) return 2;

      if (getAxisKind() == 0) return 3;

    }

    if (((getCrosses() == 2) && (getCrossAxis().getScaling().getOrientation() == 1)) || ((getCrosses() == 1) && (getCrossAxis().getScaling().getOrientation() == 0)))
    {
      if (getAxisKind() == 2) return 1;

      if (getAxisKind() == 3) return 0;

    }

    if ((getCrosses() == 0) && (getAxisKind() == 2) && (getCrossAxis().getScaling().getOrientation() == 1))
    {
      return 1;
    }

    return getAxisKind();
  }

  final boolean isTickLabelsHigh() {
    // Reads the raw slot, so an unset position gives false rather than any default value that get
    // might return.
    Object obj = this.properties.getRaw(24);

    return (obj != null) && (((Integer)obj).intValue() == 2);
  }

  final boolean isAutoSpacingEnabled() {
    return this.autoSpacingEnabled;
  }

  final void setAutoSpacingEnabled(boolean value) {
    this.autoSpacingEnabled = value;
  }

  final boolean isValueAxisFlag() {
    return this.valueAxisFlag;
  }

  final void setValueAxisFlag(boolean value) {
    this.valueAxisFlag = value;
  }

  final boolean isSpacingFixed() {
    return this.spacingFixed;
  }

  final void setSpacingFixed(boolean value) {
    this.spacingFixed = value;
  }

  final float getLineSpacing()
    throws Exception
  {
    // NaN marks the value as not yet computed; once filled from the layout metrics it is kept even
    // if the render context changes.
    if (Float.isNaN(this.lineSpacing))
      this.lineSpacing = getLayoutMetrics().getLineSpacingPoints();

    return this.lineSpacing;
  }
  private float lineSpacing = Float.NaN;
  final float getLabelSpacingUnit() throws Exception {
    // For example, line spacing 12 and descent 3 give (12 - 3) / 3 = 3 points.
    return (getLayoutMetrics().getLineSpacingPoints() - getLayoutMetrics().getDescentPoints()) / 3.0F;
  }

  final float getLabelOffsetPoints()
    throws Exception
  {
    // The spacing unit is dropped for axes that are not of a value kind, are on a chart that is
    // missing or not line-like, and need a label offset. For example, unit 3, line spacing 12 and
    // offset 100 give 3 + 12 * 0.5 = 9 points.
    boolean skipOffset = (!isValueAxisKind()) && ((this.chart == null) || (!this.chart.isLineLike())) && (isLabelOffsetNeeded());

    return (skipOffset ? 0.0F : getLabelSpacingUnit()) + getLineSpacing() * (getTickLabelOffset() / 200.0F);
  }

  final StrokeStyle getLabelMeasure()
    throws Exception
  {
    // Built once from the scaling options and the cursor's axis layout, so the render context must
    // already be set.
    if (this.labelMeasure == null)
      this.labelMeasure = ChartRenderUtil.createStrokeStyle(getScalingOptions(), this.renderContext.getCursor().getAxisLayout(), 0);


    return this.labelMeasure;
  }
  private StrokeStyle labelMeasure;
  final double getBaseTimeUnitMinutes() { Angle da = getTextFormatting().getFormat().getLineProperties();
    double days = da.getValue();
    return days / 60000.0D;
  }

  final boolean isDateAxisLabelled() {
    // True only for a type 0 axis that is not a text axis and whose text format reports a date
    // axis.
    return (getTextFormatting().getFormat().isDateAxis()) && (isCategoryAxis()) && (!isCategoryTextAxis());
  }

  final SizedFont getLayoutMetrics()
    throws Exception
  {
    // Resolved once from the text formatting; setRenderContext does not clear it, so a new context
    // keeps the old metrics.
    if (this.layoutMetrics == null)
      this.layoutMetrics = ChartRenderUtil.resolveLayout(getTextFormatting(), this.renderContext);

    return this.layoutMetrics;
  }
  private SizedFont layoutMetrics;

  final boolean isLogarithmic()
  {
    // Logarithmic means scaling type 1.
    return getScaling().getType() == 1;
  }

  final boolean isCustomLayoutEnabled() {
    return this.customLayoutEnabled;
  }

  final void setCustomLayoutEnabled(boolean value) {
    this.customLayoutEnabled = value;
  }

  final ChartGroup2 getChart() {
    return this.chart; } 
  @Override
  @ReservedForInternalUse
  @Deprecated
  public ExtensionList<ElementProperties> getExtensions() { return this.extensions;
  }

  @Override
  @ReservedForInternalUse
  @Deprecated
  public void setExtensions(ExtensionList<ElementProperties> value)
  {
    this.extensions = value;
  }

  /**
   * Object.clone gives a field-by-field shallow copy. Because the class implements Cloneable, the
   * checked exception is wrapped in IllegalStateException instead of being declared.
   */
  protected Object memberwiseClone()
  {
    try {
      return clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Set only through setTitle; deepCopy copies it and makes the copy its owner.
   */
  private ChartTitle title;
}
