/*
 * Measures chart axis tick labels and decides how they are laid out: whether they fit the spacing
 * between ticks as they are, must be wrapped or truncated, or must be rotated to -45 or -90
 * degrees. measureAxisLabels picks up to three representative labels and lays each out through
 * layoutLabel. findMaxExtent folds the results into one long that packs the widest width and the
 * tallest height. resolveLabelOffset, computeFit and computeLabelOffset read such packed extents
 * to choose offsets and line counts. Two mutable fields, fontSize and position, are changed by
 * resolveLabelOffset, fitsWithinSpan and computeWrappedOffset and read by later measurements, so
 * the order of calls on one instance changes the results.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.MathUtil;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.RegexPattern;
import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * Holds per-axis state for one layout pass; secondary selects the alternate factors used
 * throughout, and bounds supplies the plot height and width used for wrap and crowding limits.
 */
final class AxisLabelLayout {

    AxisLabelLayout(ChartBuildContext context, boolean secondary, ChartAxis axis, ChartGroupBase settings, RectF bounds) {
        this.context = context;
        this.secondary = secondary;
        this.axis = axis;
        this.settings = settings;
        this.bounds = bounds;
    }

    /**
     * Returns the packed extent from findMaxExtent; if every label is blank, all candidates stay
     * null and the result packs two zeros.
     */
    final long measureAxisLabels(float baseAvail, boolean applyThinning, ChartAxis axis, float defaultFontSize) throws Exception {
        ChartValuePoint[] points = axis.getFormatting().getPoints();
        ChartDataSource tp = axis.getTextProperties();
        // [0] widest label that fits, [1] label with the most words, [2] widest normalized label
        ChartValuePoint[] candidates = new ChartValuePoint[3];
        float bestNoWrap = 0.0F, bestWrapped = 0.0F, bestWords = 0.0F;
        for (ChartValuePoint point : points) {
            if (MessageFormatter.isBlank(point.getText())) continue;
            // Labels containing a carriage return are measured by their widest word, since they
            // already break onto lines; others are measured whole with padding.
            RegexPattern brPattern = new RegexPattern(ControlChar.CR);
            float cellWidth = brPattern.isMatch(point.getText())
                    ? AxisFormats.maxWordWidth(point.getText(), tp, context, brPattern)
                    : AxisFormats.paddedTextWidth(point.getText(), tp, context);

            // A label narrower than baseAvail only competes for the widest-fitting slot; a wider
            // one competes for the most-words slot and the widest-word slot, so at most three
            // labels are laid out later.
            if (cellWidth < baseAvail) {
                if (cellWidth > bestNoWrap) { bestNoWrap = cellWidth; candidates[0] = point; }
            } else {
                String normalized = AxisFormats.stripDashes(point.getText());
                String[] words = AxisFormats.WHITESPACE.split(normalized);
                if (words.length > bestWords) { bestWords = words.length; candidates[1] = point; }
                float normWidth = AxisFormats.maxWordWidth(normalized, tp, context);
                if (normWidth > bestWrapped) { bestWrapped = normWidth; candidates[2] = point; }
            }
        }
        // applyThinning is passed on as layoutLabel's reflow flag, so thinning switches wrap width
        // to computeLabelSpacing.
        return findMaxExtent(candidates, baseAvail, applyThinning, axis, defaultFontSize);
    }

    /**
     * Chooses the text to wrap, a character limit from computeTruncatedLength, and a wrap width,
     * then hands these to NodeUtils.buildTextFit with the colour-adjusted text properties.
     */
    final TextShapeBuilder layoutLabel(ChartValuePoint cell, float fitAvail, boolean reflow, float lineSpacing, float baseUnit, int fontSize, ChartAxis axis) throws Exception {
        ChartDataSource cellProps = withLabelStyle(cell.getValue(), axis.getTextProperties(), axis.getFormat());
        String wrapText = selectWrapText(cell, axis, fitAvail);
        // selectWrapText returns an empty string when its special date case does not apply, so the
        // cell's own text is the usual input.
        if (MessageFormatter.isBlank(wrapText)) {
            wrapText = cell.getText();
        }
        int measuredLines = computeTruncatedLength(wrapText, fontSize, cellProps, fitAvail, axis);
        float lineHeight = AxisFormats.maxWordWidth(wrapText, cellProps, context);
        // Without reflow the wrap width never drops below the widest word, so no single word is
        // forced onto a line narrower than itself; with reflow it comes from the point-count table
        // in computeLabelSpacing.
        float wrapAvail = reflow ? computeLabelSpacing(axis, baseUnit) : Math.max(fitAvail, lineHeight);

        return NodeUtils.buildTextFit(cell, wrapAvail, lineSpacing, measuredLines, cellProps, axis.getLabelFormat(), context, true);
    }

    /**
     * Works out how much room one rotated label takes along the axis and turns that into a line
     * count against labelSpacing.
     */
    private int computeRotatedFit(long labelDims, float labelSpacing) throws Exception {
        float lineHeight = AxisFormats.lineHeight(axis.getTextProperties(), context);
        float sinAngle = Math.abs((float) Math.sin(Math.toRadians(axis.getBaseUnitMinutes())));
        float cosAngle = Math.abs((float) Math.cos(Math.toRadians(axis.getBaseUnitMinutes())));
        // For a positive angle the low 32 bits of labelDims, read as a float, are scaled by the
        // cosine but kept at least one line height; otherwise the line height is divided by the
        // sine, falling back to the line height itself when the sine is zero.
        float scaledSpacing = axis.getBaseUnitMinutes() > 0.0
                ? Math.max(Float.intBitsToFloat((int) labelDims) * cosAngle, lineHeight)
                : (DoubleUtil.isZero(sinAngle) ? lineHeight : (lineHeight / sinAngle));
        // If the rotated size exceeds the spacing by less than 10 percent, one line is returned;
        // for example spacing 100 and size 105 give a ratio of 0.05 and a result of 1.
        double spacingRatio = (scaledSpacing - labelSpacing) / labelSpacing;
        boolean tightSpacing = (spacingRatio > 0.0) && (spacingRatio < 0.1);
        return tightSpacing ? 1 : AxisFormats.lineCountFor(labelSpacing, scaledSpacing);
    }

    /**
     * Sizes an unrotated label along the axis before converting it to a line count.
     */
    private int computeHorizontalFit(long labelDims, float labelSpacing) throws Exception {
        float overlap = Float.intBitsToFloat((int) labelDims) * 0.095F;
        float effectiveWidth;
        // Category axes whose major unit exceeds 2 grow the label by 9.5 percent on each side, so
        // width 100 becomes 119.
        if (axis.isCategoryAxis() && axis.getFormatting().getMajorUnit() > 2.0) {
            effectiveWidth = Float.intBitsToFloat((int) labelDims) + (2.0F * overlap);
        } else if (Float.intBitsToFloat((int) labelDims) > labelSpacing) {
            effectiveWidth = Math.min(Float.intBitsToFloat((int) labelDims), computeMaxLabelExtent());
        } else {
            effectiveWidth = Float.intBitsToFloat((int) labelDims);
        }
        return AxisFormats.lineCountFor(labelSpacing, effectiveWidth);
    }

    /**
     * Uses the font ascent plus a fixed constant as the size of one label.
     */
    private int computeDiagonalFit(float labelSpacing) throws Exception {
        float lineHeight = AxisFormats.ascent(axis.getTextProperties(), context);
        return AxisFormats.lineCountFor(labelSpacing, (float) (lineHeight + 2116.6666666666665));
    }

    /**
     * Lays out the first or last label that carries nonzero flags, so it can measure how far the
     * end label reaches past the axis; the truncation limit comes from the shared fontSize field.
     */
    final long findEndLabelExtent(boolean fromFront, float extentAvail) throws Exception {
        int pointIndex = fromFront ? 0 : (axis.getFormatting().getPoints().length - 1);
        ChartValuePoint anchorPoint = axis.getFormatting().getPoints()[pointIndex];
        if (fromFront) {
            // Walks inward from the chosen end while the current point's flags are zero.
            while (anchorPoint.getFlags() == 0 && pointIndex < axis.getFormatting().getPoints().length) {
                anchorPoint = axis.getFormatting().getPoints()[pointIndex++];
            }
        } else {
            while (anchorPoint.getFlags() == 0 && pointIndex >= 0) {
                anchorPoint = axis.getFormatting().getPoints()[pointIndex--];
            }
        }
        int fitted = computeTruncatedLength(anchorPoint.getText(), fontSize, axis.getTextProperties(), extentAvail, axis);
        return NodeUtils.computeCellExtent(anchorPoint, extentAvail, fitted, axis.getTextProperties(), context);
    }

    /**
     * Dispatches on the raw text-rotation property (id 8): absent uses the text-axis diagonal rule
     * or a plain line count, zero degrees uses the horizontal rule, and any other angle uses the
     * rotated rule.
     */
    final int computeFit(float labelSpacing, float baseFontSize, long labelDims) throws Exception {
        Angle rotation = (Angle) axis.getTextProperties().getActiveFormat().getRawProperty(8);
        int fitCount;

        if (rotation == null) {
            fitCount = axis.isTextAxisOnly()
                    ? computeDiagonalFit(baseFontSize)
                    : AxisFormats.lineCount(baseFontSize, axis.getTextProperties(), context);
        } else if (DoubleUtil.isZero(rotation.getDegrees())) {
            fitCount = computeHorizontalFit(labelDims, labelSpacing);
        } else {
            fitCount = computeRotatedFit(labelDims, baseFontSize);
        }
        return fitCount;
    }

    /**
     * True only for a date axis with base time unit 1, a major unit scale other than 1 and a
     * placeholder first point whose date does not fall on day 1 of its month.
     */
    private boolean isDateScaleMismatch() throws Exception {
        ChartValuePoint firstPoint = axis.getFormatting().getPoints()[0];
        if (!axis.isDateAxis() || (axis.getFormatting().getBaseTimeUnit() != 1)
                || (axis.getFormatting().getMajorUnitScale() == 1) || !firstPoint.isPlaceholder()) {
            return false;
        }
        // The first point's value is read as an OLE Automation date to get its day of the month.
        DateValue dateValue = DateValue.fromOADate(axis.getFormatting().getPoints()[0].getValue());
        return dateValue.getDay() != 1;
    }

    /**
     * Returns the working label offset and may, as side effects, lower fontSize and write a -45 or
     * -90 degree preferred rotation onto the axis text format.
     */
    final float resolveLabelOffset(float labelSpacing, float baseFontSize, float baseUnit, float extraOffset) throws Exception {
        long combinedExtent;
        // position is reset to the base font size before every pass, because fitsWithinSpan and
        // computeWrappedOffset overwrite it.
        position = baseFontSize;
        combinedExtent = measureAxisLabels(position, false, axis, baseFontSize);

        // When baseUnit is at most two line heights, there is no room to adjust, so the starting
        // position is returned unchanged.
        float fontLineMetric = 2.0F * AxisFormats.lineHeight(axis.getTextProperties(), context);
        if (baseUnit <= fontLineMetric) {
            return position;
        }

        // With auto-rotation set, a nonzero base unit runs fitsWithinSpan only for its effect on
        // position, a right angle returns baseUnit, and any other case wraps.
        if (isAutoRotateEnabled()) {
            if (DoubleUtil.isNonZero(axis.getBaseUnitMinutes())) {
                fitsWithinSpan(combinedExtent, labelSpacing, baseFontSize);
                return position;
            }

            if (AxisFormats.isRightAngle(axis.getBaseUnitMinutes())) {
                return baseUnit;
            }
            return computeWrappedOffset();
        }

        // Without auto-rotation, labels that fit after any of fitsWithinSpan's retries keep that
        // position; otherwise the labels are wrapped and a fixed rotation is chosen.
        if (fitsWithinSpan(combinedExtent, labelSpacing, baseFontSize)) {
            return position;
        }
        position = baseFontSize;
        float extentLimit = Float.intBitsToFloat((int) combinedExtent) + computeSpacingMargin(labelSpacing);
        if (extentLimit >= labelSpacing) {
            position = computeWrappedOffset();
            combinedExtent = measureAxisLabels(position, false, axis, baseFontSize);

            // rotation is stored in 60000ths of a degree
            double rotationAngle = isLabelCrowded(labelSpacing, combinedExtent, baseFontSize, extraOffset) ? -45.0 : -90.0;
            // For example, a crowded axis gets -45 times 60000, which is -2,700,000.
            axis.getTextProperties().getActiveFormat().setPreferredWidth(new Angle(rotationAngle * 60000.0));
        }
        return position;
    }

    /**
     * For the primary axis, returns the slanted length available within half the plot height and
     * lowers fontSize so the text plus an ellipsis fits in it; the secondary axis simply keeps
     * position.
     */
    private float computeWrappedOffset() throws Exception {
        if (secondary) {
            return position;
        }

        float ellipsis = AxisFormats.textWidth("...", axis.getTextProperties(), context);
        float spacingOffset = axis.getLabelOffsetPoints();
        float bandSize = axis.shouldRenderLabelsOutside() ? axis.getSpacingStep() : 0.0F;
        float halfHeight = (bounds.getHeight() / 2.0F) - (spacingOffset + bandSize);
        float rotationWidth = 182880 + com.drarorel.tika.asp.words.internal.NodeUtils.pointsToEmu(4);
        float ascent = AxisFormats.ascent(axis.getTextProperties(), context);
        Angle rotation = axis.getTextProperties().getActiveFormat().getPreferredWidth();
        // With a positive preferred rotation the half height is divided by the sine of that angle;
        // otherwise it is multiplied by the square root of two, so a half height of 100 gives
        // about 141.4.
        float rotatedWidth = rotation != null && rotation.getDegrees() > 0.0
                ? halfHeight / (float) Math.sin(rotation.getRadians())
                : (float) Math.sqrt((halfHeight * halfHeight) * 2.0F);

        float availWidth = rotatedWidth - ascent + rotationWidth;
        float usableWidth = availWidth - ellipsis;
        // fontSize is clamped between 1 and its current value, so repeated calls can only shrink
        // it.
        fontSize = Math.max(1, Math.min((int) MathUtil.floor(usableWidth / measureHalfLineHeight(), 0), fontSize));
        return rotatedWidth;
    }

    /**
     * Returns true only when each non-blank label matches the previous non-blank label under
     * labelsMatch without digit stripping, which compares word counts and word lengths rather than
     * characters.
     */
    private boolean hasNoAdjacentDuplicates() throws Exception {
        String previousText = "";
        ChartValuePoint[] points = axis.getFormatting().getPoints();
        int index = 0;
        int count = points.length;

        while (index < count) {
            ChartValuePoint point = points[index++];
            String formatted = AxisFormats.cellText(point, fontSize);
            if (!MessageFormatter.isBlank(formatted)) {
                if (StringUtil2.isNotEmpty(previousText) && !labelsMatch(formatted, previousText, false)) {
                    return false;
                }
                previousText = formatted;
            }
        }
        return true;
    }

    /**
     * Thinning needs a non-date category axis with more than 10 points, and no auto-rotation or a
     * nonzero base unit; for example 30 points with 10 nonzero gives 30 / 10 = 3, which passes,
     * while 25 points gives the integer 2, which does not.
     */
    final boolean needsLabelThinning() throws Exception {
        boolean shouldThin = (axis.isCategoryAxis() && !axis.isDateAxis())
                && (!isAutoRotateEnabled() || DoubleUtil.isNonZero(axis.getBaseUnitMinutes()))
                && (axis.getFormatting().getPoints().length > 10)
                && (axis.getFormatting().getPoints().length / axis.getFormatting().getNonZeroCount() > 2);
        return shouldThin;
    }

    /**
     * Returns the distance the end label reaches past the axis: a default line width for hidden,
     * high-positioned or vertical labels, a stagger offset for rotated labels, and an edge offset
     * otherwise.
     */
    final float computeLabelOffset(boolean reverseAnchor, float fontSize, float basePadding, float extraPadding) throws Exception {
        // reverseAnchor flips which end of the axis is examined relative to the axis's own
        // reverse-order setting.
        boolean anchorAtEnd = (reverseAnchor ? !axis.getReverseOrder() : axis.getReverseOrder());
        long endExtent = findEndLabelExtent(anchorAtEnd, fontSize);
        double rotationAngle = axis.getTextProperties().getActiveFormat().getPreferredWidth().getDegrees();

        if ((axis.getHidden() || axis.isTickLabelPositionHigh())
                || DoubleUtil.areEqual(Math.abs(rotationAngle), 90.0)) {
            return context.getMetrics().defaultLineWidth;
        }

        if (DoubleUtil.isNonZero(rotationAngle)) {
            return computeStaggerOffset(endExtent, fontSize, basePadding, extraPadding);
        }
        return computeEdgeOffset(reverseAnchor, endExtent, rotationAngle, basePadding);
    }

    /**
     * When the axis crosses between categories, half of basePadding is removed from the extent
     * first, because the label already sits that far in from the edge.
     */
    private float computeEdgeOffset(boolean reverseAnchor, long endExtent, double rotationAngle, float basePadding) {
        float extent = Float.intBitsToFloat((int) endExtent) - (axis.isCrossingBetween() ? (basePadding / 2.0F) : 0.0F);
        // For angles strictly between 0 and 90, the extent applies only when the outside-rendering
        // flag differs from reverseAnchor; for other angles, it applies only when they are equal.
        if ((rotationAngle > 0.0) && (rotationAngle < 90.0)) {
            return (axis.shouldRenderLabelsOutside() == reverseAnchor) ? 0.0F : extent;
        }
        return (axis.shouldRenderLabelsOutside() == reverseAnchor) ? extent : 0.0F;
    }

    /**
     * Takes the smaller of the end-label extent and the general label extent and adds half of it
     * to 1.25 default line widths.
     */
    private float computeStaggerOffset(long endExtent, float fontSize, float basePadding, float extraPadding) throws Exception {
        long centerExtent = measureAxisLabels(fontSize, needsLabelThinning(), axis, extraPadding);
        float combinedExtent = Math.min(Float.intBitsToFloat((int) endExtent), Float.intBitsToFloat((int) centerExtent));
        float padding = context.getMetrics().defaultLineWidth * 1.25F;
        // Between-category crossing first subtracts basePadding and never lets the half go below
        // zero.
        float stagger = axis.isCrossingBetween() ? Math.max(0.0F, (combinedExtent - basePadding) / 2.0F) : (combinedExtent / 2.0F);

        // A date axis with the day-of-month mismatch gets no stagger at all.
        if (axis.isCrossingBetween() && !DoubleUtil.isZero(stagger) && isDateScaleMismatch()) {
            stagger = 0.0F;
        }
        return padding + stagger;
    }

    /**
     * Skips labels that match the previous non-blank label with digits stripped, so a run like "Q1
     * 2020", "Q2 2021" is measured only once.
     */
    private float computeMaxLabelExtent() throws Exception {
        ChartValuePoint[] points = axis.getFormatting().getPoints();
        String previousText = "";
        float maxExtent = 0.0F;
        ChartValuePoint[] iter = points;
        int i = 0;
        int n = points.length;

        while (i < n) {
            ChartValuePoint point = iter[i];
            ++i;
            if (!MessageFormatter.isBlank(point.getText())) {
                if (!labelsMatch(point.getText(), previousText, true)) {
                    maxExtent = Math.max(maxExtent, NodeUtils.measureCell(point, fontSize, axis.getTextProperties(), context));
                }
                previousText = point.getText();
            }
        }

        // If no label is measured, this returns a negative value (0 minus 14.4).
        return maxExtent - 91440.0F / 12700.0F - 91440.0F / 12700.0F;
    }

    /**
     * Only labels of equal length can match; after splitting just after each whitespace, each word
     * must have the same length, and with stripDigits, words containing word characters must also
     * be equal once digits are removed.
     */
    private static boolean labelsMatch(String labelA, String labelB, boolean stripDigits) {
        if (MessageFormatter.areEqual(labelA, labelB)) {
            return true;
        }
        // Without stripDigits, differing labels of the same shape match, so "abc" and "xyz" count
        // as equal.
        if (labelA.length() != labelB.length()) {
            return false;
        }

        // The lookbehind split keeps each trailing space on its word, so "Jan 2020" splits into
        // "Jan " and "2020".
        RegexPattern whitespaceSplitter = new RegexPattern("(?<=\\s)");
        String[] wordsA = whitespaceSplitter.split(labelA);
        String[] wordsB = whitespaceSplitter.split(labelB);
        if (wordsA.length != wordsB.length) {
            return false;
        }

        for (int i = 0; i < wordsA.length; i++) {
            if (wordsA[i].length() != wordsB[i].length()) {
                return false;
            }
            if (stripDigits && RegexPattern.containsPattern(wordsA[i], "\\w")) {
                if (!MessageFormatter.areEqual(
                        RegexPattern.replaceAll(wordsA[i], "\\d", ""),
                        RegexPattern.replaceAll(wordsB[i], "\\d", ""))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Decides between -45 (true) and -90 (false) degree rotation; a non-date axis with spacing
     * below 87 percent of the ascent always gets -90.
     */
    private boolean isLabelCrowded(float labelSpacing, long baseExtent, float baseUnit, float extraOffset) throws Exception {
        float lineHeight = AxisFormats.ascent(axis.getTextProperties(), context);
        if (!axis.isDateAxis() && labelSpacing < lineHeight * 0.87F) {
            return false;
        }

        // The second packed component below 55 percent of the spacing (59 percent on a text-only
        // axis) counts as crowded; for example spacing 1000 and 500 is below 550.
        if (FloatUtil.unpackY(baseExtent) < (axis.isTextAxisOnly() ? 0.59F : 0.55F) * labelSpacing) {
            return true;
        }

        if (axis.isTextAxisOnly() && FloatUtil.unpackY(baseExtent) > lineHeight) {
            return true;
        }

        return exceedsCrowdLimit(extraOffset);
    }

    /**
     * Applies only to a secondary axis whose first point is not a placeholder; a label count of
     * zero makes the divisor zero and the float quotient infinite.
     */
    private boolean exceedsCrowdLimit(float stepSize) throws Exception {
        if (secondary && !axis.getFormatting().getPoints()[0].isPlaceholder()) {
            int labelCount = countNonEmptyLabels();
            if (1.4142F <= bounds.getWidth() / (labelCount / stepSize) / AxisFormats.scaledFont(axis.getTextProperties(), context).getSize()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tries up to four tests and may write position: the measured extent plus margin, a remeasure
     * capped at the spacing plus 14.4, a total over all labels, and a final remeasure at the
     * widened spacing.
     */
    private boolean fitsWithinSpan(long axisLabelExtent, float labelSpacing, float extraSpacing) throws Exception {
        float spacingMargin = computeSpacingMargin(labelSpacing);
        float baseExtent = Float.intBitsToFloat((int) axisLabelExtent) + spacingMargin;
        if (baseExtent <= labelSpacing) {
            return true;
        }

        // Second try: remeasure with the label extent, capped at the spacing plus 14.4. On
        // success, position takes that capped value.
        float extendedSpacing = labelSpacing + 91440.0F / 12700.0F + 91440.0F / 12700.0F;
        // The cap keeps the remeasure width between the label's own extent and the widened
        // spacing.
        float baseUnit = Math.min(Float.intBitsToFloat((int) axisLabelExtent), extendedSpacing);
        long extendedExtent = measureAxisLabels(baseUnit, false, axis, extraSpacing);
        if (Float.intBitsToFloat((int) extendedExtent) + spacingMargin <= labelSpacing) {
            position = baseUnit;
            return true;
        }

        // If all non-empty labels laid end to end still fall short of extraSpacing, the labels are
        // accepted as fitting.
        float counted = countNonEmptyLabels();
        if (counted * (Float.intBitsToFloat((int) axisLabelExtent) + spacingMargin) < extraSpacing) {
            return true;
        }

        // From here position stays at the widened spacing whether or not the final test passes.
        position = extendedSpacing;
        long fallbackExtent = measureAxisLabels(position, false, axis, extraSpacing);
        // Unless labels repeat by shape or the axis is text-only, a fixed extra tolerance is added
        // to the threshold.
        float threshold = hasNoAdjacentDuplicates() || axis.isTextAxisOnly() ? labelSpacing : (labelSpacing + 45720.0F);

        return Float.intBitsToFloat((int) fallbackExtent) + spacingMargin <= threshold;
    }

    /**
     * Counts points whose text, formatted with the current fontSize limit, is non-empty.
     */
    private int countNonEmptyLabels() throws Exception {
        int count = 0;
        for (ChartValuePoint point : axis.getFormatting().getPoints()) {
            String formatted = AxisFormats.cellText(point, fontSize);
            boolean hasText = StringUtil2.isNotEmpty(formatted);
            if (hasText) ++count;
        }
        return count;
    }

    /**
     * The margin is the axis font line spacing times a factor: 3D date axes use 2.1 or 1.3, 3D
     * other axes use the spacing table, 2D date axes use 0.36 or 1.06, and 2D other axes get no
     * margin.
     */
    private float computeSpacingMargin(float labelSpacing) throws Exception {
        float factor;

        if (settings.is3DType()) {
            if (axis.isDateAxis()) {
                factor = secondary ? 2.1F : 1.3F;
            } else {
                factor = spacingAdjustmentFor(labelSpacing);
            }
        } else {
            if (axis.isDateAxis()) {
                factor = secondary ? 0.36F : 1.06F;
            } else {
                factor = 0.0F;
            }
        }
        return axis.measureFontLineSpacing() * factor;
    }

    /**
     * Bands are checked from the largest spacing down; for example 600000 falls in the band above
     * 530000 and gives 0.32, and spacing of 150000 or below gives 0.
     */
    private float spacingAdjustmentFor(float labelSpacing) {
        float factor = 0.0F;
        if (labelSpacing > 1000000.0F) factor = 0.0F;
        else if (labelSpacing > 800000.0F) factor = 0.58F;
        else if (labelSpacing > 745000.0F) factor = 0.26F;
        else if (labelSpacing > 740000.0F) factor = 1.83F;
        else if (labelSpacing > 702000.0F) factor = 0.59F;
        else if (labelSpacing > 660000.0F) factor = 0.46F;
        else if (labelSpacing > 630000.0F) factor = 0.55F;
        else if (labelSpacing > 530000.0F) factor = 0.32F;
        else if (labelSpacing > 515000.0F) factor = 0.1555F;
        else if (labelSpacing > 490000.0F) factor = 0.068F;
        else if (labelSpacing > 350000.0F) factor = -0.053F;
        else if (labelSpacing > 150000.0F) factor = 0.018F;
        // The secondary axis adds 0.8 to whichever band applies, so 600000 yields 1.12.
        return secondary ? (factor + 0.8F) : factor;
    }

    /**
     * Returns dash-stripped text only for a placeholder point on a non-side-aligned date axis that
     * auto-rotates with a nonzero base unit, has property 13 and outline level 0, uses a major
     * unit of 1, and is too wide for fitAvail; otherwise returns an empty string.
     */
    private String selectWrapText(ChartValuePoint cell, ChartAxis axis, float fitAvail) throws Exception {
        boolean shouldProcess = !axis.isSideAligned() && axis.isDateAxis() && cell.isPlaceholder();
        if (!shouldProcess) {
            return "";
        }

        boolean isRotated = isAutoRotateEnabled() && DoubleUtil.isNonZero(axis.getBaseUnitMinutes());
        boolean hasProperty = axis.getTextProperties().getActiveFormat().hasProperty(13);
        boolean isDefaultLevel = (axis.getTextProperties().getActiveFormat().getOutlineLevel() == 0);
        boolean isOneMonthSpan = DoubleUtil.areEqual(1.0, axis.getFormatting().getMajorUnit());
        float labelWidth = AxisFormats.paddedTextWidth(cell.getText(), axis.getTextProperties(), context);

        if (isRotated && hasProperty && isDefaultLevel && isOneMonthSpan && labelWidth > fitAvail) {
            return AxisFormats.stripDashes(cell.getText());
        }
        return "";
    }

    /**
     * The ratio falls as the point count rises; for example 120 points gives 0.106, so a base unit
     * of 1000 yields 106 unless half the "iW" width is larger.
     */
    private float computeLabelSpacing(ChartAxis axis, float baseUnit) throws Exception {
        int pointCount = axis.getFormatting().getPoints().length;
        float ratio = 1.0F;
        if (pointCount > 200) ratio = 0.06F;
        else if (pointCount > 99) ratio = 0.106F;
        else if (pointCount > 66) ratio = 0.12F;
        else if (pointCount > 50) ratio = 0.15F;
        else if (pointCount > 36) ratio = 0.17F;
        else if (pointCount > 35) ratio = 0.186F;
        else if (pointCount > 34) ratio = 0.2F;
        else if (pointCount > 33) ratio = 0.21F;
        else if (pointCount > 28) ratio = 0.22F;
        else if (pointCount > 26) ratio = 0.24F;

        return Math.max(measureHalfLineHeight(), baseUnit * ratio);
    }

    /**
     * Returns a character limit: the unchanged fontSize value when text is blank or no truncation
     * applies, or else how many leading characters of the first word fit.
     */
    private int computeTruncatedLength(String text, int fontSize, ChartDataSource tp, float fitAvail, ChartAxis axis) throws Exception {
        if (MessageFormatter.isBlank(text)) {
            return fontSize;
        }

        float textWidth = AxisFormats.paddedTextWidth(text, tp, context);
        // Truncation applies only to a primary, non-3D axis with a zero base unit whose padded
        // text does not fit fitAvail.
        boolean shouldTruncate = !secondary && !settings.is3DType() && !DoubleUtil.isNonZero(axis.getBaseUnitMinutes()) && !(textWidth < fitAvail);

        if (!shouldTruncate) {
            return fontSize;
        }

        String normalized = AxisFormats.stripDashes(text);
        String[] words = AxisFormats.WHITESPACE.split(normalized);
        String joinedWords = words[0];
        float partialWidth = AxisFormats.paddedTextWidth(joinedWords, tp, context);
        int wordLimit = Math.max(1, joinedWords.length());

        // A hidden axis reserves an extra 7 points, converted to EMU, out of the available width.
        float extra = axis.isVisible() ? 0.0F : com.drarorel.tika.asp.words.internal.NodeUtils.pointsToEmu(7);
        // shorten the first word one character at a time until it fits
        while (partialWidth > fitAvail - extra && wordLimit > 1) {
            --wordLimit;
            partialWidth = AxisFormats.paddedTextWidth(joinedWords.substring(0, wordLimit), tp, context);
        }
        return wordLimit;
    }

    /**
     * Calls layoutLabel for each non-null candidate and keeps the widest bounds width and the
     * tallest bounds height, which may come from different labels.
     */
    private long findMaxExtent(ChartValuePoint[] extremas, float product, boolean barLength, ChartAxis axis, float fontSize) throws Exception {
        float result = 0.0F;
        float result1 = 0.0F;
        ChartValuePoint[] copyExtremas = extremas;

        for (int i = 0; i < 3; i++) {
            ChartValuePoint extrema = copyExtremas[i];
            if (extrema == null) {
                continue;
            }
            TextShapeBuilder fit = layoutLabel(extrema, product, barLength, 0.0F, fontSize, this.fontSize, axis);

            result = Math.max(fit.getBounds().getWidth(), result);
            float labelHeight = fit.getBounds().getHeight();
            // With a tick-label font override, the font's descent and external leading are removed
            // from each height before comparing.
            if (isTickLabelOverride()) {
                labelHeight -= (axis.getFontMetrics().getDescentPoints() + axis.getFontMetrics().getExternalLeading());
            }
            result1 = Math.max(labelHeight, result1);
        }
        // widest width and tallest height packed into one long
        return FloatUtil.packFloats(result, result1);
    }

    /**
     * Returns tp unchanged unless the number format yields a colour for this value; in that case
     * the colour fill is set on a copy, or on a new source when tp is null, so the axis's own
     * properties are not altered.
     */
    private static ChartDataSource withLabelStyle(double value, ChartDataSource tp, FormatCodeHelper labelFormat) {
        Color2 labelColor = labelFormat == null
                ? Color2.EMPTY
                : ColorResolver.pickColor(value, labelFormat.getSourceFormatCode());
        ChartDataSource result = tp;

        if (!labelColor.isEmpty()) {
            if (result == null) {
                result = new ChartDataSource();
            } else {
                result = tp.copy();
            }

            com.drarorel.tika.asp.words.DmlColor colorFill = com.drarorel.tika.asp.words.DmlColor.fromSolid(labelColor);
            result.getFirstParagraph().getEffects().setFill(new ShadingAdapter(colorFill));
        }
        return result;
    }

    /**
     * Character limit shared across methods: starts at 22, is only lowered by
     * computeWrappedOffset, and is passed to cellText, measureCell and layout calls.
     */
    private int fontSize = 22;
    private ChartBuildContext context;
    private boolean secondary;
    private ChartAxis axis;
    private ChartGroupBase settings;
    private RectF bounds;

    /**
     * Half the measured width of "iW", used as a floor for wrap spacing and as the per-character
     * unit for the font-size clamp.
     */
    private float measureHalfLineHeight() throws Exception {
        return (AxisFormats.textWidth("iW", axis.getTextProperties(), context) / 2.0F);
    }

    /**
     * True when the first font has a name and the base unit is nonzero.
     */
    final boolean isTickLabelOverride() {
        return (axis.getTextProperties().getFirstFont().getFontName() != null)
                && DoubleUtil.isNonZero(axis.getBaseUnitMinutes());
    }

    /**
     * Auto-rotation here means the same property 8 that computeFit reads as the rotation angle is
     * present.
     */
    private boolean isAutoRotateEnabled() {
        return axis.getTextProperties().getActiveFormat().hasProperty(8);
    }

    /**
     * Working offset returned by resolveLabelOffset; fitsWithinSpan may replace it with a capped
     * or widened spacing.
     */
    private float position = 0.0F;

}
