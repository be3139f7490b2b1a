/*
 * Static helpers that chart rendering uses to measure text, build stroke and fill styles, turn
 * number and date format codes into text, and lay out labels, bars and markers. Every text
 * measurement resolves its font from the current run's font key and loads it into the shared
 * MeasureContext font before asking the settings metrics, so that object is overwritten on each
 * call. Stroke and fill building pulls state from RenderState and clears its renderer target
 * before resolving a format source. Format handling strips locale and escape markers, picks a
 * section by the value's sign and normalizes date patterns before they reach the formatter.
 */
package tika.words;

import tika.words.internal.Matcher;
import tika.words.internal.MessageFormatter;
import tika.words.internal.PackedFloatPair;
import tika.words.internal.PackedPoint;
import tika.words.internal.RegexPattern;
import java.util.ArrayList;

final class ChartRenderUtil {
  /**
   * Returns the resolved font's size in points; the measure methods below differ only in which
   * SizedFont metric they read after resolveLayout.
   */
  static float measureSeriesHeight(MeasureContext measure,
                                   RenderContext context) throws Exception {
    tika.words.internal.SizedFont layout = resolveLayout(measure, context);
    return layout.getSizePoints();
  }

  static float measureAscentPoints(MeasureContext measure,
                                   RenderContext context) throws Exception {
    tika.words.internal.SizedFont layout = resolveLayout(measure, context);
    return layout.getAscentPoints();
  }

  static float measureDescentPoints(MeasureContext measure,
                                    RenderContext context) throws Exception {
    tika.words.internal.SizedFont layout = resolveLayout(measure, context);
    return layout.getDescentPoints();
  }

  static float measureLeadingPoints(MeasureContext measure,
                                    RenderContext context) throws Exception {
    tika.words.internal.SizedFont layout = resolveLayout(measure, context);
    return layout.getLineHeightPoints();
  }

  static float measureTextWidth(String text,
                                MeasureContext measure,
                                RenderContext context) throws Exception {
    tika.words.internal.SizedFont layout = resolveLayout(measure, context);
    return layout.measureTextPoints(text);
  }

  /**
   * Adds the same fixed padding amount once per side to the measured text width.
   */
  static float measureLabelWidth(String text,
                                 MeasureContext measure,
                                 RenderContext context) throws Exception {
    return measureTextWidth(text, measure, context) + 91440.0f + 91440.0f;
  }

  /**
   * The font key comes from the run under the context's cursor, so the result follows wherever the
   * cursor is positioned.
   */
  static tika.words.internal.SizedFont resolveLayout(MeasureContext measure,
                                                          RenderContext context) throws Exception {
    FontKey fontKey = context.getCursor().getRun().getFontKey();
    return measureFont(measure, fontKey, context);
  }

  private static tika.words.internal.SizedFont measureFont(MeasureContext measure,
                                                                FontKey fontKey,
                                                                RenderContext context) throws Exception {
    // Copies the key into the MeasureContext's own font object before measuring, so a later call
    // replaces the font this call used.
    measure.getFont().copyFrom(fontKey);
    return context.getSettingsMetrics().measure(measure.getFont());
  }

  /**
   * Measures a caller-given key directly and wraps any checked exception in a RuntimeException, so
   * callers need no throws clause.
   */
  static float measureLineSpacing(FontKey key, RenderContext context) {
    try {
      return context.getSettingsMetrics().measure(key).getLineSpacingPoints();
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }

  static float getLineSpacingPoints2(MeasureContext measure,
                                     RenderContext context) throws Exception {
    tika.words.internal.SizedFont layout = resolveLayout(measure, context);
    return layout.getLineSpacingPoints();
  }

  static tika.words.internal.StrokeStyle createSeriesLine(BorderSource source,
                                                               RenderState state,
                                                               int colorMode) throws Exception {
    return createLineInternal(source.getLine(), state, colorMode, false);
  }

  static tika.words.internal.StrokeStyle createLine(BorderStyle source,
                                                         RenderState state,
                                                         int colorMode) throws Exception {
    return createLineInternal(source, state, colorMode, true);
  }

  private static tika.words.internal.StrokeStyle createLineInternal(BorderStyle source,
                                                                         RenderState state,
                                                                         int colorMode,
                                                                         boolean applyDefaults) throws Exception {
    return createLineWithOptions(source, state, colorMode, applyDefaults, false);
  }

  /**
   * A line source with at least one property is applied to the state and built from itself;
   * otherwise the state's default line for the color mode is used. roundTip is passed through to
   * the source's createShape.
   */
  private static tika.words.internal.StrokeStyle createLineWithOptions(BorderStyle source,
                                                                            RenderState state,
                                                                            int colorMode,
                                                                            boolean applyDefaults,
                                                                            boolean roundTip) throws Exception {
    tika.words.internal.StrokeStyle stroke;
    if (source != null && source.getPropCount() > 0) {
      state.applyLine(source, colorMode);
      // The renderer's target is cleared before the source builds its shape from the renderer.
      state.getRenderer().setTarget(null);
      stroke = source.createShape(state.getRenderer(), roundTip);
    } else {
      stroke = state.createLine(colorMode);
    }

    // A null stroke becomes a black stroke of width 0, so callers and applyLineCaps never get
    // null.
    if (stroke == null) {
      stroke = new tika.words.internal.StrokeStyle(tika.words.internal.ColorValue.BLACK_KEY, 0f);
    }

    if (applyDefaults) {
      applyLineCaps(source, stroke);
    }

    return stroke;
  }

  /**
   * Cap, join and compound values are forced only when the source does not set them itself
   * (property 3 for caps and joins, property 6 for compound). A null source counts as setting
   * neither.
   */
  private static void applyLineCaps(BorderStyle source, tika.words.internal.StrokeStyle stroke) {
    if (source == null || !source.hasProp(3)) {
      stroke.setEndCap(2);
      stroke.setStartCap(2);
      stroke.setJoinType(2);
    }

    if (source == null || !source.hasProp(6)) {
      stroke.setCompoundType(2);
    }
  }

  static tika.words.internal.FillStyle createSeriesFill(BorderSource source,
                                                             RenderState state,
                                                             int colorMode,
                                                             tika.words.internal.Glyph2 fallback) throws Exception {
    return createFill(source.getFill(), state, colorMode, fallback);
  }

  /**
   * Starts from the state's default fill and replaces it with the source's own fill unless the
   * source's fill type is 6.
   */
  private static tika.words.internal.FillStyle createFill(FormatSource source,
                                                               RenderState state,
                                                               int colorMode,
                                                               tika.words.internal.Glyph2 fallback) throws Exception {
    tika.words.internal.FillStyle fill = state.createFill(colorMode, fallback);
    if (source.getFillType() != 6) {
      state.getRenderer().setTarget(null);
      fill = source.resolve(state.getRenderer());
    }

    // Runs on both paths, so a default image fill is offset too.
    applyFillOffset(fill, state.getRenderer().getBounds());
    return fill;
  }

  /**
   * Only fills of kind 2 are treated as images; their transform is moved to the renderer bounds'
   * origin so the picture lines up with the shape. Null fills and other kinds are left as they
   * are.
   */
  private static void applyFillOffset(tika.words.internal.FillStyle fill, tika.words.internal.Rect bounds) {
    if (fill != null && fill.getKind() == 2) {
      tika.words.internal.ImageElement image = (tika.words.internal.ImageElement) fill;
      image.getTransform().translate(bounds.getX(), bounds.getY(), 1);
    }
  }

  /**
   * Copies the shape fill onto its outline, and sets compound type 1, only when an outline exists,
   * its fill is empty and the shape has a fill; any other case leaves the label unchanged.
   */
  static void fixEmptyLabel(tika.words.internal.ShapeElement label) {
    if (label.getGeometry() == null) {
      return;
    }
    if (!label.getGeometry().getFill().isEmpty()) {
      return;
    }
    if (label.getFill() == null) {
      return;
    }
    label.getGeometry().setFill(label.getFill());
    label.getGeometry().setCompoundType(1);
  }

  /**
   * Builds a data point's fill through applyShapeOverride using the point's data format, then its
   * outline. Chart type 8 gets a scaled copy of the line with defaults and a round tip; every
   * other type uses createLine.
   */
  static void renderPointFormat(tika.words.internal.ShapeElement shape,
                                ChartDataPoint point,
                                RenderState state,
                                int colorMode) throws Exception {
    FormatSource fillSource = point.getFill().getFill();
    FormatSource overrideSource = applyShapeOverride(fillSource, point.getDataFormat());
    shape.setFill(createFill(overrideSource, state, colorMode, shape));
    BorderStyle line = point.getFill().getLine();
    if (point.getChart().getChartType() == 8) {
      // Works on a copy so the weight scaling does not change the point's stored line format.
      BorderStyle lineCopy = point.getFill().getLine().copy();
      // With no explosion the weight is scaled by 0.35; otherwise the factor falls off
      // exponentially, e.g. explosion 25 gives 0.3661 * exp(-0.1) ≈ 0.331.
      double weightScale = point.getExplosion() == 0
          ? 0.35f
          : 0.366100013256073d * Math.exp(-0.004d * point.getExplosion());
      lineCopy.setWeight(lineCopy.getWeight() * weightScale);
      shape.setGeometry(createLineWithOptions(lineCopy, state, colorMode, true, true));
    } else {
      shape.setGeometry(createLine(line, state, colorMode));
    }
  }

  /**
   * Same as renderPointFormat without the chart-type branch, and the outline is built without
   * default caps, joins or compound type.
   */
  static void renderSeriesFormat(tika.words.internal.ShapeElement shape,
                                 BorderSource source,
                                 LabelOptions labelOptions,
                                 RenderState state,
                                 int colorMode) throws Exception {
    FormatSource fillSource = source.getFill();
    FormatSource overrideSource = applyShapeOverride(fillSource, labelOptions);
    shape.setFill(createFill(overrideSource, state, colorMode, shape));
    BorderStyle line = source.getLine();
    shape.setGeometry(createLineInternal(line, state, colorMode, false));
  }

  /**
   * Applies the point's fill and outline first, because renderPictureFill reads them back from the
   * shape to decide transparency.
   */
  static void renderPointWithPicture(tika.words.internal.ShapeElement shape,
                                     tika.words.internal.Canvas2 canvas,
                                     ChartDataPoint point,
                                     RenderState state,
                                     int colorMode) throws Exception {
    renderPointFormat(shape, point, state, colorMode);
    renderPictureFill(shape, canvas, point.getFill(), state);
  }

  /**
   * With no usable extra list the shape is drawn plainly; otherwise effects are drawn with the
   * fixed value 12700 and a flag saying whether either of the shape's fills is transparent.
   */
  static void renderPictureFill(tika.words.internal.ShapeElement shape,
                                tika.words.internal.Canvas2 canvas,
                                BorderSource fillSource,
                                RenderState state) throws Exception {
    PropertyList extraList = selectPictureFill(fillSource, state);
    if (extraList == null || extraList.getCount() == 0) {
      canvas.draw(shape);
      return;
    }

    boolean hasVisibleFill = hasVisibleFill(shape);
    EffectRenderer.applyEffectsToShape(extraList, shape, canvas,
        state.getContext().getSettings(), 12700, null, hasVisibleFill);
  }

  /**
   * The series' own extra list wins when it has entries; otherwise the effect style's list is
   * used, which is null when the state has no effect style.
   */
  private static PropertyList selectPictureFill(BorderSource fillSource,
                                                RenderState state) throws Exception {
    PropertyList extraList = fillSource.getExtraList();
    PropertyList effectList = state.getEffectStyle() != null
        ? state.getEffectStyle().getExtraList()
        : null;
    boolean useEffects = extraList == null || extraList.getCount() == 0;
    return useEffects ? effectList : extraList;
  }

  /**
   * Returns true when the outline fill or the shape fill is null or has any alpha below 255; the
   * outline fill is checked only when an outline exists.
   */
  private static boolean hasVisibleFill(tika.words.internal.ShapeElement shape) {
    if (shape.getGeometry() != null) {
      tika.words.internal.FillStyle spPr = shape.getGeometry().getFill();
      if (isTransparentFill(spPr)) {
        return true;
      }
    }
    return isTransparentFill(shape.getFill());
  }

  /**
   * Kind 0 checks its single colour, kinds 3 and 4 return true if any stop is below full alpha,
   * and every other kind counts as opaque. A null fill counts as transparent.
   */
  private static boolean isTransparentFill(tika.words.internal.FillStyle fill) {
    if (fill == null) {
      return true;
    }
    switch (fill.getKind()) {
      case 0: {
        return ((tika.words.internal.ShapeWrapper) fill).getSegment().getAlpha() < 255;
      }
      case 3:
      case 4: {
        tika.words.internal.Outline gradFill = (tika.words.internal.Outline) fill;
        for (tika.words.internal.ColorStop point : gradFill.getContours()) {
          if (point.getColor().getAlpha() < 255) {
            return true;
          }
        }
        return false;
      }
      default:
        return false;
    }
  }

  /**
   * True when the shape has a non-empty fill, or an outline whose own fill is non-empty.
   */
  static boolean hasAnyFormat(tika.words.internal.ShapeElement shape) {
    return hasContent(shape.getFill()) || hasLineContent(shape.getGeometry());
  }

  private static boolean hasContent(tika.words.internal.FillStyle format) {
    return format != null && !format.isEmpty();
  }

  private static boolean hasLineContent(tika.words.internal.StrokeStyle line) {
    return line != null && hasContent(line.getFill());
  }

  /**
   * Returns the format unchanged when there are no label options or the duplicate is not a
   * DecorationFormat. Otherwise the style goes on the duplicate, so the caller's format is not
   * changed.
   */
  private static FormatSource applyShapeOverride(FormatSource format, LabelOptions labelOptions) {
    if (labelOptions == null) {
      return format;
    }

    DecorationFormat shapeFormat = tika.words.internal.CollectionUtil.castTo(format.duplicate(),
        DecorationFormat.class);
    if (shapeFormat == null) {
      return format;
    }

    // Precision 0 or 1 selects DecorationStyleA; any other precision selects DecorationStyleB.
    switch (labelOptions.getPrecision()) {
      case 0:
      case 1:
        shapeFormat.setStyle(new DecorationStyleA());
        break;
      default:
        shapeFormat.setStyle(new DecorationStyleB());
        break;
    }

    return shapeFormat;
  }

  /**
   * Reads segments as (start, length) pairs: {0, 3, 5, 2} yields values[0..2] and values[5..6]. An
   * odd-length array is rejected before any copying.
   */
  static ArrayList<long[]> splitSegments(long[] values, int[] segments) {
    if (segments.length % 2 > 0) {
      throw new IllegalArgumentException("Length of segment indexes array must be even.");
    }

    ArrayList<long[]> items = new ArrayList<>();
    for (int j = 0; j < segments.length; j += 2) {
      long[] segment = new long[segments[j + 1]];
      tika.words.internal.ArrayUtil2.copyRange(values, segments[j], segment, 0, segment.length);
      tika.words.internal.CollectionUtil.addArray(items, segment);
    }

    return items;
  }

  /**
   * Sums, per point index, the absolute values across every series in the group; missing cells add
   * 0. With series values 3 and -5 at index 0 the total is 8.
   */
  static double[] computeSeriesTotals(ChartGroup group) {
    double[] percentages = new double[group.getMaxPointCount()];
    for (ChartSeries series : group.getSeries()) {
      for (int j = 0; j < percentages.length; j++) {
        CellValue pointValue = series.getErrorValues().getValueAt(j);
        percentages[j] += Math.abs(CellValue.isMissing(pointValue) ? 0d : pointValue.getValue());
      }
    }

    // Totals that MathUtil.isInvalid rejects are replaced by 1, so later division by a total stays
    // finite.
    for (int j = 0; j < percentages.length; j++) {
      if (tika.words.internal.MathUtil.isInvalid(percentages[j])) {
        percentages[j] = 1d;
      }
    }

    return percentages;
  }

  /**
   * Uses the ascent rather than the full line height as the line size.
   */
  static int measureLineCount(float availableHeight, MeasureContext measure, RenderContext context) throws Exception {
    tika.words.internal.SizedFont layout = resolveLayout(measure, context);
    float lineSize = layout.getAscentPoints();
    return lineCountFor(availableHeight, lineSize);
  }

  /**
   * Returns 1 when one line fits, else the truncated ratio plus one: height 5 and line size 12
   * give (int)(2.4 + 1) = 3. A height of 0 makes the ratio infinite, which the int cast turns into
   * Integer.MAX_VALUE.
   */
  static int lineCountFor(float availableHeight, float lineSize) {
    if (availableHeight >= lineSize) {
      return 1;
    }

    return (int) (lineSize / availableHeight + 1f);
  }

  /**
   * Lowercase 'm' becomes 'M' first, so month and minute can be told apart afterwards: the M next
   * to an hour token or before a seconds token is turned back into minutes. "h:mm AM/PM" becomes
   * "h:MM AM/PM", then "h:mm AM/PM", then "h:mm tt".
   */
  private static String normalizeDatePattern(String pattern) {
    pattern = MessageFormatter.replaceChars(pattern, 'm', 'M');
    pattern = lowercaseDatePart(pattern, true);
    pattern = lowercaseDatePart(pattern, false);
    pattern = pattern.replace("AM/PM", "tt");
    // The two locale markers replace the whole pattern with the single-letter codes "D" and "T".
    if (DATE_LOCALE_PATTERN.matches(pattern)) {
      return "D";
    }
    if (TIME_LOCALE_PATTERN.matches(pattern)) {
      return "T";
    }
    pattern = pattern.replace("g", "");
    // Without an AM/PM designator, hours are made uppercase 'H'.
    if (!pattern.contains("tt")) {
      pattern = MessageFormatter.replaceChars(pattern, 'h', 'H');
    }
    pattern = stripFormatMarkers(pattern);
    return pattern;
  }

  /**
   * Matches locale markers written as "[$-" followed by word characters and "]".
   */
  private static RegexPattern LOCALE_PATTERN = new RegexPattern("\\[\\$-\\w*\\]");

  /**
   * Removes the locale markers, empty "[$]" markers and the ";@" suffix, leaving the plain
   * pattern.
   */
  private static String stripFormatMarkers(String pattern) {
    pattern = LOCALE_PATTERN.replaceAll(pattern, "");
    pattern = pattern.replace("[$]", "");
    pattern = pattern.replace(";@", "");
    return pattern;
  }

  /**
   * A general primary format, or a forced fallback, selects the given format, or the fixed one
   * when the given format is null.
   */
  static String chooseFormat(String primary, boolean fallbackToSec, String format, String fixed) {
    if (CellFormat2.isGeneralFormat(primary) || fallbackToSec) {
      return format == null ? fixed : format;
    }
    return primary;
  }

  /**
   * Takes the default calendar unless the format has a locale marker whose hex code NodeUtils
   * accepts. For "[$-1F]" the marker becomes "0x1F]" and then "0x1F" before it is parsed with
   * radix 16.
   */
  private static tika.words.internal.CalendarFactory parseNumberFormatColor(String format) {
    tika.words.internal.CalendarFactory locale = tika.words.internal.CalendarFactory.getDefault();
    Matcher localeMatch = LOCALE_PATTERN.matcher(format);
    if (localeMatch.getLength() != 0) {
      String localePart = RegexPattern.replace(localeMatch.getValue(), "\\[\\$(\\w*)-", "0x");
      int lCid = tika.words.internal.CollectionUtil.parseRadix(localePart.replace("]", ""), 16);
      if (NodeUtils.isValidLocale(lCid)) {
        locale = tika.words.internal.CalendarFactory.fromCode(lCid);
      }
    }
    return locale;
  }

  static String formatWithPattern(tika.words.internal.DateTimeValue dtm, String format) {
    tika.words.internal.CalendarFactory cultureInfo = parseNumberFormatColor(format);
    return dtm.format(normalizeDatePattern(format), cultureInfo);
  }

  /**
   * The input is first shifted: 0.5 becomes 2.5, 30 becomes 31, and 61 or more is left as is. The
   * result is then clamped to the MIN_SERIAL and MAX_SERIAL limits.
   */
  static tika.words.internal.DateTimeValue selectNumberFormat(double serial) {
    double value = serial;
    // Serials below 61 are shifted before conversion
    if (serial < 61.0d) {
      value += serial < 1.0d ? 2.0d : 1.0d;
    }

    tika.words.internal.DateTimeValue dtm;
    if (value <= tika.words.internal.DateTimeValue.MIN_SERIAL.toSerial()) {
      dtm = tika.words.internal.DateTimeValue.MIN_SERIAL;
    } else if (value >= tika.words.internal.DateTimeValue.MAX_SERIAL.toSerial()) {
      dtm = tika.words.internal.DateTimeValue.MAX_SERIAL;
    } else {
      dtm = tika.words.internal.DateTimeValue.of(value);
    }
    return dtm;
  }

  /**
   * Sections are separated by ';': positives use the first, negatives the second and zero the
   * third. When a section is missing, the whole format string is used. With "0.0;(0.0)" and -2,
   * the second section formats 2.
   */
  static String formatNumber(double value, String numberFormat) {
    tika.words.internal.CalendarFactory cultureInfo = parseNumberFormatColor(numberFormat);
    numberFormat = stripFormatMarkers(numberFormat);
    String[] formats = MessageFormatter.splitChar(numberFormat, ';');
    String format;
    if (value > 0d) {
      format = formats[0];
    } else if (value < 0d) {
      format = formats.length > 1 ? formats[1] : numberFormat;
    } else {
      format = formats.length > 2 ? formats[2] : numberFormat;
    }

    double formatValue = value;
    // Negatives are made positive only when they have a section of their own, because that section
    // writes the sign itself.
    if (value < 0d && formats.length > 1) {
      formatValue = Math.abs(value);
    }

    // A blank section formats to an empty string.
    String text = MessageFormatter.isBlank(format)
        ? ""
        : tika.words.internal.BoolHash.formatValue(formatValue, format, cultureInfo);
    return text;
  }

  /**
   * Group 5 is the M run that follows an hour token and any separators, quoted text or backslash
   * escapes.
   */
  private static RegexPattern TIME_FORMAT_PATTERN = new RegexPattern(
      "(h{1,2}([-\\$\\+\\(:\\^'\\{<=/\\)!&~}>\\s]|(\".*\")|(\\\\\\S))*)(M{1,2})",
      0);
  /**
   * Group 1 is the M run that is followed, after the same kind of separators, by a seconds token.
   */
  private static RegexPattern MINUTE_FORMAT_PATTERN = new RegexPattern(
      "(M{1,2})(([-\\$\\+\\(:\\^'\\{<=/\\)!&~}>\\s]|(\".*\")|(\\\\\\S))*s{1,2})");

  /**
   * Only the first match is used. Its M run is lowercased inside the matched text, and every copy
   * of that matched text in the format is replaced.
   */
  private static String lowercaseDatePart(String format, boolean timePart) {
    Matcher match = (timePart ? TIME_FORMAT_PATTERN : MINUTE_FORMAT_PATTERN).matcher(format);
    int group = timePart ? 5 : 1;
    if (tika.words.internal.StringUtil.hasText(match.getValue())) {
      String part = match.getGroups().group(group).getValue();
      return format.replace(match.getValue(), match.getValue().replace(part, part.toLowerCase()));
    }
    return format;
  }

  /**
   * Quoted literals and backslash escapes are removed first, so that literal text such as
   * "\"hrs\"" is not taken for a date or time token.
   */
  static boolean isTimeFormat(String format) {
    if (CellFormat2.isGeneralFormat(format)) {
      return false;
    }
    format = ESCAPED_TOKEN_PATTERN.replaceAll(format, "");
    return DATE_TOKEN_PATTERN.matches(format);
  }

  /**
   * Grouping 2 moves back getDayIndex() - 1 days, so a day index of 15 moves back 14. Grouping 3
   * rebuilds the date from its year with both other fields 1. Any other grouping returns the
   * input.
   */
  static tika.words.internal.DateTimeValue adjustFormatFraction(tika.words.internal.DateTimeValue dtm, int groupingType) {
    switch (groupingType) {
      case 2:
        int day = dtm.getDayIndex();
        return dtm.shiftDays(-day + 1);
      case 3:
        return new tika.words.internal.DateTimeValue(dtm.getYear(), 1, 1);
      default:
        return dtm;
    }
  }

  /**
   * The quoted branch is greedy, so it removes everything from the first double quote to the last.
   */
  private static RegexPattern ESCAPED_TOKEN_PATTERN = new RegexPattern(
      "(\".*\")|(\\\\\\S)",
      0);

  private static RegexPattern DATE_TOKEN_PATTERN = new RegexPattern(
      "K|[ghHmst]{1,2}|z{1,3}|[dM]{1,4}|y{1,5}|[fF]{1,7}");

  private static RegexPattern PERCENT_PATTERN = new RegexPattern("%");

  /**
   * Same stripping as isTimeFormat, so a percent sign inside quotes or after a backslash does not
   * count.
   */
  static boolean isPercentFormat(String format) {
    if (CellFormat2.isGeneralFormat(format)) {
      return false;
    }
    format = ESCAPED_TOKEN_PATTERN.replaceAll(format, "");
    return PERCENT_PATTERN.matches(format);
  }

  /**
   * Manual layout values are fractions of the extent packed in context.getPosition(): the low 32
   * bits are the horizontal float and unpackY gives the vertical one. With extent 400 by 300, left
   * 0.1, width 0.5 and left units 0, x = 40 and width = 200 - 40 = 160.
   */
  static tika.words.internal.Rect computeBounds(tika.words.internal.Rect defaultBounds, ChartRect manualLayout, RenderContext context) {
    if (manualLayout != null && !manualLayout.isEmpty()) {
      float x = (float) (Float.intBitsToFloat((int) context.getPosition()) * manualLayout.getLeft());
      float y = (float) (PackedFloatPair.unpackY(context.getPosition()) * manualLayout.getTop());
      float width = (float) (Float.intBitsToFloat((int) context.getPosition()) * manualLayout.getWidth());
      float height = (float) (PackedFloatPair.unpackY(context.getPosition()) * manualLayout.getHeight());
      if (manualLayout.getLeftUnits() == 0) {
        width -= x;
      }

      if (manualLayout.getHeightUnits() == 0) {
        height -= y;
      }

      // A width or height that is not positive is stretched to the rest of the extent past the
      // origin.
      if (width <= 0f) {
        width = Float.intBitsToFloat((int) context.getPosition()) - x;
      }

      if (height <= 0f) {
        height = PackedFloatPair.unpackY(context.getPosition()) - y;
      }

      return new tika.words.internal.Rect(x, y, width, height);
    }

    return defaultBounds;
  }

  /**
   * Each CR LF separated line becomes one paragraph; empty lines are dropped rather than kept as
   * blank paragraphs.
   */
  static Document2 splitLines(String text) {
    Document2 doc = newParagraphDocument();
    for (String line : MessageFormatter.split(text, new String[]{ControlChar.CR_LF},
        tika.words.internal.SplitOptions.REMOVE_EMPTY_ENTRIES)) {
      appendParagraph(doc, line);
    }
    return doc;
  }

  static Document2 buildParagraphs(Iterable<String> lines) {
    Document2 doc = newParagraphDocument();
    for (String line : lines) {
      appendParagraph(doc, line);
    }
    return doc;
  }

  private static Document2 newParagraphDocument() {
    Document2 doc = new Document2();
    doc.setContent(new ContentBlock());
    return doc;
  }

  /**
   * The paragraph is attached to the content block before its run is added, and the run text has
   * its escapes decoded.
   */
  private static void appendParagraph(Document2 doc, String text) {
    ParagraphStyle paragraph = new ParagraphStyle();
    doc.getContent().addChild(paragraph);
    TextElement run = new TextElement();
    paragraph.addText(run);
    run.setText(decodeEscapes(text));
  }

  /**
   * Matches an underscore, "x", four word characters and an underscore.
   */
  private static RegexPattern ESCAPE_PATTERN = new RegexPattern("_x\\w{4}_");

  // Replaces _xHHHH_ escape sequences with their decoded text.
  private static String decodeEscapes(String text) {
    // Text without any escape is returned as the same string.
    if (!ESCAPE_PATTERN.matches(text)) {
      return text;
    }

    for (Matcher match : ESCAPE_PATTERN.findAll(text)) {
      // The text between the leading underscore and the closing one, with "0" in front, is parsed
      // with radix 16, and formatHex turns the number into the replacement string.
      String value = tika.words.internal.CollectionUtil.formatHex(
          tika.words.internal.CollectionUtil.parseRadix("0"
              + match.getValue().substring(1, 1 + (match.getValue().length() - 2)), 16));
      text = RegexPattern.replace(text, match.getValue(), value);
    }

    return text;
  }

  /**
   * A null cell, a cell with zero flags or one with null text yields an empty string.
   */
  static String extractText(CellValue cell, int maxLineLength) {
    if (cell == null || cell.getFlags() == 0 || cell.getText() == null) {
      return "";
    }

    return truncateText(cell.getText(), maxLineLength);
  }

  /**
   * Text longer than the limit is cut only when some word is at least as long as the limit. The
   * cut falls at the smallest of the limit, the longest word and the first word: "Quarterly
   * revenue" with limit 8 gives "Quarterl...". A limit of 0 or less disables cutting.
   */
  private static String truncateText(String text, int maxLineLength) {
    text = decodeEscapes(text);
    if (maxLineLength <= 0 || text.length() <= maxLineLength) {
      return text;
    }

    String[] words = WHITESPACE.split(text);
    int maxWordLength = 0;
    for (String word : words) {
      maxWordLength = Math.max(maxWordLength, word.length());
    }

    int cutoff = Math.min(maxLineLength, maxWordLength);
    int cutoffIndex = Math.min(cutoff, words[0].length());
    if (maxWordLength >= maxLineLength) {
      return ellipsize(text, cutoffIndex);
    }

    return text;
  }

  /**
   * Shortens the text and measures it again until its width is below maxWidth or one character
   * remains. Each pass cuts at the last space, or one character earlier when there is none, and
   * appends "..." through ellipsize, so later passes work on text that already ends in the
   * ellipsis.
   */
  static TextFitResult fitTextToWidth(String text,
                                      float maxWidth,
                                      TextFitResult layout,
                                      TextFitOptions fitOptions,
                                      RenderContext context,
                                      boolean allowStringGuess) throws Exception {
    int lastSpace = text.length();
    while (maxWidth <= layout.getBounds().getWidth() && lastSpace > 1) {
      int nextSpace = text.lastIndexOf(' ');
      lastSpace = nextSpace > 0 ? nextSpace : lastSpace - 1;
      text = ellipsize(text, lastSpace);
      Document2 doc = splitLines(text);
      layout = TextFitResult.measure(doc, fitOptions, context, allowStringGuess);
    }

    return layout;
  }

  /**
   * length must not exceed the text length, or substring throws.
   */
  private static String ellipsize(String text, int length) {
    text = text.substring(0, length + 0);
    return MessageFormatter.format("{0}...", text);
  }

  static tika.words.internal.RegexPattern WHITESPACE = new RegexPattern("\\s");

  /**
   * Puts a space after every hyphen so that line breaking can split there.
   */
  static String stripDashes(String text) {
    return DASH_PATTERN.replaceAll(text, "- ");
  }

  static float measureMaxLineWidth(String text,
                                   MeasureContext measure,
                                   RenderContext context) throws Exception {
    return measureLongestLine(text, measure, context, WHITESPACE);
  }

  /**
   * Each token is normalized and measured with label padding, and the widest is returned; no
   * tokens gives 0.
   */
  static float measureLongestLine(String text,
                                  MeasureContext measure,
                                  RenderContext context,
                                  RegexPattern splitter) throws Exception {
    float maxWidth = 0f;
    for (String token : splitter.split(text)) {
      float width = measureLabelWidth(MessageFormatter.normalize(token), measure, context);
      maxWidth = Math.max(maxWidth, width);
    }
    return maxWidth;
  }

  /**
   * Non-line-like groups get 0. Otherwise the category width is shared over the bar groups plus
   * overlap, then scaled by the width percent and the gap: width 100, 2 groups, overlap 0, 50% and
   * gap 150 give 50 * 0.5 * 2.5 = 62.5.
   */
  static float computeBarWidth(ChartGroup group, float catWidth, int barWidthPercent) {
    if (!group.isLineLike()) {
      return 0f;
    }

    int barGroups = countBarGroups(group);
    int overlapPercent = (int) group.getChartData().getRawProperty(11);
    int gapWidth = (int) group.getChartData().getRawProperty(10);
    float barWidth = catWidth / (barGroups + overlapPercent / 100f);
    return barWidth * (barWidthPercent / 100f) * (1 + gapWidth / 100f);
  }

  /**
   * Chart type 11 with grouping 0 gives one slot per series. Type 11 with grouping 3, type 3, or
   * type 1 that is not stacked gives 2 slots, and anything else gives 1.
   */
  private static int countBarGroups(ChartGroup group) {
    int barGrouping = (int) group.getChartData().getRawProperty(12);
    if (group.getChartType() == 11 && barGrouping == 0) {
      return group.getSeries().size();
    }

    boolean isStackedOrPercentBar = (group.getChartType() == 11 && barGrouping == 3)
        | group.getChartType() == 3;
    boolean isAreaStep = group.getChartType() == 1 && !isStackedChart(group);
    return isStackedOrPercentBar | isAreaStep ? 2 : 1;
  }

  /**
   * Groupings 1 and 2 of raw property 12 count as stacked.
   */
  static boolean isStackedChart(ChartGroup group) {
    int grouping = (int) group.getChartData().getRawProperty(12);
    return grouping == 1 || grouping == 2;
  }

  static boolean isClusteredChart(ChartGroup group) {
    int grouping = (int) group.getChartData().getRawProperty(12);
    return grouping == 1;
  }

  /**
   * Linear interpolation at x = t on the line through two packed points, whose x is the low 32-bit
   * float and whose y comes from unpackY. From (0, 10) and (10, 30) at t = 5 the slope is 2,
   * giving (5, 20). When the x values nearly match, it returns b's y to avoid dividing by near
   * zero.
   */
  static long interpolateColor(long a, long b, float t) {
    if (tika.words.internal.MathUtil.nearlyEquals(Float.intBitsToFloat((int) a), Float.intBitsToFloat((int) b))) {
      return PackedPoint.packFloats(t, PackedPoint.unpackY(a) + (PackedPoint.unpackY(b) - PackedPoint.unpackY(a)));
    }
    float slope = (PackedPoint.unpackY(b) - PackedPoint.unpackY(a)) / (Float.intBitsToFloat((int) b) - Float.intBitsToFloat((int) a));
    return PackedPoint.packFloats(t, slope * (t - Float.intBitsToFloat((int) a)) + PackedPoint.unpackY(a));
  }

  /**
   * Drawing goes into the container pushed from pointAt(16). The pop at the end has to pair with
   * that push, or later drawing would stay in that container.
   */
  static void renderSeriesPoints(long[] segments,
                                 RenderContext context,
                                 ChartSeries series,
                                 boolean renderPrev,
                                 boolean renderNext,
                                 boolean areaContext) throws Exception {
    context.push(context.pointAt(16));

    if (areaContext) {
      LineChartRenderer.drawSeries(
          segments,
          true,
          context,
          series,
          renderPrev,
          series.getSmooth());
    }

    if (renderNext) {
      renderMarkers(segments, context, series);
    }

    context.pop();
  }

  /**
   * Marker i takes its style from the series' point at the same index, so the series needs a point
   * for each segment.
   */
  private static void renderMarkers(long[] segments,
                                    RenderContext context,
                                    ChartSeries series) throws Exception {
    tika.words.internal.ContainerNode parent = selectMarkerStyle(context, series);
    for (int i = 0; i < segments.length; i++) {
      NodeUtils.renderMarker(
          segments[i],
          series.getPointByIndex(i).getMarker(),
          series.getIndex(),
          context,
          parent);
    }
  }

  /**
   * Uses container pointAt(20) when the chart type is not 6 and the default point's property 5 is
   * a non-empty border source whose line or line fill is missing, or whose line fill type is 3;
   * otherwise it uses the current container.
   */
  static tika.words.internal.ContainerNode selectMarkerStyle(RenderContext context, ChartSeries series) {
    BorderSource format = (BorderSource) series.getDefaultDataPoint().getFormat().getRawProperty(5);
    boolean useMarkerStyle = series.getChart().getChartType() != 6
        && format != null
        && !format.isEmpty()
        && (format.getLine() == null || format.getLine().getFill() == null
            || format.getLine().getFill().getFillType() == 3);
    return useMarkerStyle ? context.pointAt(20) : context.current();
  }

  /**
   * The angle is normalized first, so -90 counts as vertical the same way 270 does.
   */
  static boolean isVerticalRotation(double angle) {
    angle = tika.words.internal.MathUtil.normalizeAngle(angle);
    return tika.words.internal.MathUtil.nearlyEquals(angle, 90d)
        || tika.words.internal.MathUtil.nearlyEquals(angle, 270d);
  }

  /**
   * A null document counts as legacy. Otherwise the version's high 16 bits are compared with 12,
   * so 0x000D0000 shifts to 13 and is not legacy.
   */
  static boolean isLegacyDocument(DocumentBase document) {
    if (document == null) {
      return true;
    }

    int version = ((Document) document).getBuiltInDocumentProperties().getVersion();
    version = version >> 16;
    return version <= 12;
  }

  private static RegexPattern DATE_LOCALE_PATTERN = new RegexPattern("\\[\\$-F800]");

  private static RegexPattern TIME_LOCALE_PATTERN = new RegexPattern("\\[\\$-F400]");

  private static RegexPattern DASH_PATTERN = new RegexPattern("[\\-]");
}
