package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;
import tika.words.internal.DateTimeValue;
import tika.words.internal.MathUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberUtil;
import tika.words.internal.PackedFloatPair;
import tika.words.internal.Rect;
import tika.words.internal.RegexPattern;
import tika.words.internal.StringUtil;

final class AxisLabelLayout
{
    AxisLabelLayout(RenderContext ct, boolean altPlotArea, ChartAxis axis,
                    ChartGroup variant, Rect plotArea)
    {
        this.metrics = ct;
        this.narrow = altPlotArea;
        this.axis = axis;
        this.options = variant;
        this.plotArea = plotArea;
    }

    /**
     * Picks up to three representative labels (the widest one that fits, the one with most words and
     * the one with the widest line) and returns their packed maximum width and height.
     */
    final long chooseLabelPoints(float distanceBetweenLabels, boolean isRtl, ChartAxis axis1, float text)
            throws Exception
    {
        CellValue[] textPlotArea = axis1.getAxisOptions().getValues();
        MeasureContext available = axis1.getTextFormatting();
        CellValue candidate = null;
        CellValue val = null;
        CellValue bestMaxLineLabel = null;
        float bestWidth = 0f;
        float bestMaxLineWidth = 0f;
        float bestWordCount = 0f;
        for (CellValue repr : textPlotArea)
        {
            if (MessageFormatter.isNullOrEmpty(repr.getText()))
                continue;

            RegexPattern lineBreak = new RegexPattern(ControlChar.CR);
            float px = lineBreak.containsMatch(repr.getText())
                    ? ChartRenderUtil.measureLongestLine(repr.getText(), available, metrics, lineBreak)
                    : ChartRenderUtil.measureLabelWidth(repr.getText(), available, metrics);
            // A label narrower than the distance competes on width only. Wider labels compete on
            // word count and on widest line, after dashes are removed.
            if (px < distanceBetweenLabels)
            {
                if (px > bestWidth)
                {
                    candidate = repr;
                    bestWidth = px;
                }
            }
            else
            {
                String ay = ChartRenderUtil.stripDashes(repr.getText());
                String[] bq = ChartRenderUtil.WORD_PATTERN.split(ay);
                if (bq.length > bestWordCount)
                {
                    val = repr;
                    bestWordCount = bq.length;
                }
                float be;
                if ((be = ChartRenderUtil.measureMaxLineWidth(ay, available, metrics)) > bestMaxLineWidth)
                {
                    bestMaxLineWidth = be;
                    bestMaxLineLabel = repr;
                }
            }
        }
        // Unfilled candidate slots stay null and are skipped. With no usable labels the packed
        // result is width 0 and height 0.
        return layoutLabels(new CellValue[]{candidate, val, bestMaxLineLabel}, distanceBetweenLabels, isRtl, axis1, text);
    }

    final TextFitResult layoutLabel(CellValue label, float maxHeight, boolean avail, float plotPos, float labelOffsetAmt, int available, ChartAxis textPlotArea)
            throws Exception
    {
        MeasureContext available1 = applyTextFormat(label.getValue(), textPlotArea.getTextFormatting(), textPlotArea.getNumberFormatSource());
        String label1;
        if (MessageFormatter.isNullOrEmpty(label1 = this.pickLabelText(label, textPlotArea, maxHeight)))
                label1 = label.getText();

        // measure label and get max spacing large enough for max label text (cutting length applied)
        int iPlotArea = fitLabelLength(label1, available, available1, maxHeight, textPlotArea);
        float bw = ChartRenderUtil.measureMaxLineWidth(label1, available1, metrics);
        return NodeUtils.fitLabel(label, avail ? computeMinSpacing(textPlotArea, labelOffsetAmt) : Math.max(maxHeight, bw), plotPos, iPlotArea, available1, textPlotArea.getScalingOptions(), metrics, true
        );
    }

    /**
     * Returns the label interval needed so that rotated labels do not overlap.
     */
    private int computeAngledStep(long pixels, float maxLabelHeight) throws Exception
    {
        float labelTextHeight = ChartRenderUtil.measureLeadingPoints(axis.getTextFormatting(), metrics);
        double rad = MathUtil.toRadians(axis.getBaseTimeUnitMinutes());
        float sin = Math.abs((float) Math.sin(rad));
        float cos = Math.abs((float) Math.cos(rad));
        float requiredWidth;
        if (axis.getBaseTimeUnitMinutes() > 0.0)
            requiredWidth = Math.max(Float.intBitsToFloat((int) (pixels)) * cos, labelTextHeight);
        else
            requiredWidth = MathUtil.isNearlyZero(sin) ? labelTextHeight : (labelTextHeight / sin);

        // a required width less than 10% above the available space still shows every label
        double ratio = (requiredWidth - maxLabelHeight) / maxLabelHeight;
        if (ratio > 0 && ratio < 0.1)
        {
            return 1;
        }
        return ChartRenderUtil.lineCountFor(maxLabelHeight, requiredWidth);
    }

    /**
     * The width sits in the low 32 bits of the packed long, so intBitsToFloat((int) pixels) reads
     * it back; the height comes from PackedFloatPair.unpackSecond.
     */
    private int computeLabelInterval(long pixels, float maxLabelHeight) throws Exception
    {
        float padding = .095f * Float.intBitsToFloat((int) (pixels));
        float labelWidth;
        // On a simple category axis with label scale above 2, 9.5% padding goes on each side, so a
        // width of 100 becomes 119.
        if (axis.isSimpleCategoryAxis() && axis.getAxisOptions().getLabelScale() > 2.0)
            labelWidth = Float.intBitsToFloat((int) (pixels)) + padding * 2f;
        else if (Float.intBitsToFloat((int) (pixels)) > maxLabelHeight)
            labelWidth = Math.min(Float.intBitsToFloat((int) (pixels)), maxLabelExtent());
        else
            labelWidth = Float.intBitsToFloat((int) (pixels));

        return ChartRenderUtil.lineCountFor(maxLabelHeight, labelWidth);
    }

    private int computeFallbackInterval(float maxLabelHeight) throws Exception
    {
        return ChartRenderUtil.lineCountFor(maxLabelHeight, (float) (ChartRenderUtil.getLineSpacingPoints2(axis.getTextFormatting(), metrics) + 2116.6666666666665));
    }

    final boolean hasCustomLabelOffset()
    {
        return axis.getTextFormatting().getFont().getFontOverride() != null
                && MathUtil.isZero(axis.getBaseTimeUnitMinutes());
    }

    private boolean usesStaggeredLayout()
    {
        return axis.getTextFormatting().getFormat().hasProperty(8);
    }

    final float fitAxisLabelOffset(float remainingSpace, float localDiff, float tickOffset, float j) throws Exception
    {
        currentPosition = localDiff;

        long pixels = chooseLabelPoints(currentPosition, false, axis, localDiff);

        // Very small tick spacing, up to two text lines, keeps the offset as given.
        if (tickOffset <= ChartRenderUtil.measureLeadingPoints(axis.getTextFormatting(), metrics) * 2f)
        {
            return currentPosition;
        }

        if (usesStaggeredLayout())
        {
            if (MathUtil.isZero(axis.getBaseTimeUnitMinutes()))
            {
                // may update currentPosition
                canFitLabels(pixels, remainingSpace, localDiff);
                return currentPosition;
            }
            if (ChartRenderUtil.isVerticalRotation(axis.getBaseTimeUnitMinutes()))
                return tickOffset;
            return computeLabelOffset();
        }
        if (canFitLabels(pixels, remainingSpace, localDiff))
            return currentPosition;

        // Reset because canFitLabels may have moved currentPosition before it failed.
        currentPosition = localDiff;
        float spacing = computeExtraSpacing(remainingSpace);
        if (Float.intBitsToFloat((int) (pixels)) + spacing >= remainingSpace)
        {
            currentPosition = computeLabelOffset();
            long pos = chooseLabelPoints(currentPosition, false, axis, localDiff);
            boolean tight = isCrowded(remainingSpace, pos, localDiff, j);
            // rotate the labels by -45 degrees when crowded, else by -90 degrees
            double angle = tight ? -45.0 : -90.0;
            axis.getTextFormatting().getFormat().setTabs(new LineProperties(angle * 60000.0));
            return currentPosition;
        }
        return currentPosition;
    }

    /**
     * Tries progressively looser fits and may overwrite currentPosition. First, the width as
     * measured. Second, the width capped at the distance plus two 91440 margins. Third, all
     * non-empty labels laid end to end within seriesAxis. Last, a remeasure at maxSeriesHeight.
     */
    private boolean canFitLabels(long pixels, float distanceBetweenLabels, float seriesAxis) throws Exception
    {
        float extraSpacing = computeExtraSpacing(distanceBetweenLabels);

        if (Float.intBitsToFloat((int) (pixels)) + extraSpacing <= distanceBetweenLabels)
            return true;
        float maxSeriesHeight = distanceBetweenLabels + 91440f + 91440f;
        float truncSeriesAxis = Math.min(Float.intBitsToFloat((int) (pixels)), maxSeriesHeight);
        long seriesValue = chooseLabelPoints(truncSeriesAxis, false, axis, seriesAxis);
        if (Float.intBitsToFloat((int) (seriesValue)) + extraSpacing <= distanceBetweenLabels)
        {
            currentPosition = truncSeriesAxis;
            return true;
        }
        float numLabels = countNonEmptyLabels();
        if (numLabels * (Float.intBitsToFloat((int) (pixels)) + extraSpacing) < seriesAxis)
            return true;
        currentPosition = maxSeriesHeight;
        seriesValue = chooseLabelPoints(currentPosition, false, axis, seriesAxis);
        // When some consecutive labels differ and the axis is not a labelled date axis, a further
        // 45720 of overflow is tolerated.
        float limit = !labelsDistinct() && !axis.isDateAxisLabelled() ? distanceBetweenLabels + 45720f : distanceBetweenLabels;
        return Float.intBitsToFloat((int) (seriesValue)) + extraSpacing <= limit;
    }

    private int countNonEmptyLabels() throws Exception
    {
        int result = 0;
        for (CellValue l : axis.getAxisOptions().getValues())
            if (StringUtil.hasText(ChartRenderUtil.extractText(l, labelSpacing)))
                result++;
        return result;
    }

    private float computeExtraSpacing(float ratio) throws Exception
    {
        float extraSpace;
        if (options.isLineLike())
        {
            if (axis.isCategoryTextAxis())
                extraSpace = narrow ? 2.1f : 1.3f;
            else
                extraSpace = lookupSpacingAdjust(ratio);
        } else
            extraSpace = axis.isCategoryTextAxis() ? narrow ? 0.36f : 1.06f : 0f;

        // The factor scales the default label height. Non-line charts on other than category text
        // axes get no extra space.
        return axis.getDefaultLabelHeight() * extraSpace;
    }

    /**
     * Thresholds are checked from the top, and the first one the ratio exceeds wins. A ratio at or
     * below 150000 gives 0. Narrow adds 0.8 on top, so 600000 gives .32, or 1.12 when narrow.
     */
    private float lookupSpacingAdjust(float ratio)
    {
        float extraSpace = 0;
        if (ratio > 1E06f)
            extraSpace = 0;
        else if (ratio > 800000f)
            extraSpace = .58f;
        else if (ratio > 745000f)
            extraSpace = .26f;
        else if (ratio > 740000f)
            extraSpace = 1.83f;
        else if (ratio > 702000f)
            extraSpace = .59f;
        else if (ratio > 660000f)
            extraSpace = .46f;
        else if (ratio > 630000f)
            extraSpace = .55f;
        else if (ratio > 530000f)
            extraSpace = .32f;
        else if (ratio > 515000f)
            extraSpace = .1555f;
        else if (ratio > 490000f)
            extraSpace = .068f;
        else if (ratio > 350000f)
            extraSpace = -.053f;
        else if (ratio > 150000f)
            extraSpace = .018f;
        if (narrow)
            extraSpace += .8f;
        return extraSpace;
    }

    /**
     * Returns the label text with dashes stripped when a blank category label is wider than the given distance,
     * otherwise an empty string.
     */
    private String pickLabelText(CellValue dummyTextContainer, ChartAxis textPlotArea, float distance) throws Exception
    {
        // Only a blank category label on a category text axis can yield text. An empty result
        // makes layoutLabel fall back to the label's own text.
        if (!textPlotArea.isValueAxisKind() && textPlotArea.isCategoryTextAxis() && dummyTextContainer.isBlank())
        {
            boolean blankCondition = usesStaggeredLayout() && MathUtil.isZero(textPlotArea.getBaseTimeUnitMinutes());
            boolean blankCondition1 = textPlotArea.getTextFormatting().getFormat().hasProperty(13);
            boolean blankCondition2 = textPlotArea.getTextFormatting().getFormat().getLeftIndent() == 0;
            boolean blankCondition3 = MathUtil.areClose(1.0, textPlotArea.getAxisOptions().getMajorUnit());
            float textEx = ChartRenderUtil.measureLabelWidth(dummyTextContainer.getText(), textPlotArea.getTextFormatting(), metrics);
            if (blankCondition && blankCondition1 && blankCondition2 && blankCondition3 && textEx > distance)
            {
                return ChartRenderUtil.stripDashes(dummyTextContainer.getText());
            }
            return "";
        }
        else
        {
            return "";
        }
    }

    /**
     * True for category axes with many labels that need label skipping.
     */
    final boolean needsLabelSkipping() throws Exception
    {
        // The count is divided by the step as integers, so 25 labels with step 10 give 2, which
        // does not count as skipping.
        return
                axis.isCategoryAxis()
                        && !axis.isCategoryTextAxis()
                        && (!usesStaggeredLayout() || MathUtil.isZero(axis.getBaseTimeUnitMinutes()))
                        && axis.getAxisOptions().getValues().length > 10
                        && axis.getAxisOptions().getValues().length / axis.getAxisOptions().getTickLabelStep() > 2;
    }

    final float computeAxisLabelOffset(boolean leading, float maxLabelDepth, float tickOffset, float j)
            throws Exception
    {
        // Reversed axis order swaps which edge label counts as first.
        boolean firstSeries = leading ? !axis.getReverseOrder() : axis.getReverseOrder();

        long freeSpace = findEdgeLabel(firstSeries, maxLabelDepth);
        double orientation = axis.getTextFormatting().getFormat().getTabs().toDegrees();
        float axisLabel;
        // Hidden axes, axes without tick labels and vertical labels need only one line height.
        if (axis.getHidden()
                || axis.isTickLabelsNone()
                || MathUtil.areClose(Math.abs(orientation), 90.0))
        {
            axisLabel = metrics.getCursor().lineHeight;
        }
        else if (MathUtil.isZero(orientation))
            axisLabel = computeBoundOffset(freeSpace, maxLabelDepth, tickOffset, j);
        else
        {
            axisLabel = computeSideOffset(leading, freeSpace, orientation, tickOffset);
        }
        return axisLabel;
    }

    private float computeSideOffset(boolean firstSeries, long freeSpace, double orientation, float tickOffset)
    {
        // Between-category axes start labels half a tick spacing in, so that half is subtracted.
        float adjustedFreeSpace = Float.intBitsToFloat((int) (freeSpace)) - (axis.isBetweenCategoryAxis() ? tickOffset / 2f : 0);
        float sideOffset;
        // For angles strictly between 0 and 90 the offset applies when isLabelOffsetNeeded differs
        // from firstSeries. For other angles it applies when they match.
        if (orientation > 0 && orientation < 90)
        {
            sideOffset = axis.isLabelOffsetNeeded() == firstSeries ? 0f : adjustedFreeSpace;
        }
        else
        {
            sideOffset = axis.isLabelOffsetNeeded() == firstSeries ? adjustedFreeSpace : 0f;
        }

        return sideOffset;
    }

    private float computeBoundOffset(long freeSpace, float maxLabelHeight, float tickOffset, float j) throws Exception
    {
        // Base offset of 1.25 line heights plus half the label length. A between-category axis
        // adds only half the overhang beyond the tick spacing, and drops it when usesUnitScaling
        // is true.
        long minInterval = chooseLabelPoints(maxLabelHeight, needsLabelSkipping(), axis, j);
        float maxLabelLength = Math.min(Float.intBitsToFloat((int) (freeSpace)), Float.intBitsToFloat((int) (minInterval)));
        float baseOffset = metrics.getCursor().lineHeight * 1.25f;
        float extraSpace;
        if (axis.isBetweenCategoryAxis())
        {
            extraSpace = Math.max(0, (maxLabelLength - tickOffset) / 2);
            if (!MathUtil.isNearlyZero(extraSpace) && usesUnitScaling())
                extraSpace = 0;
        }
        else
        {
            extraSpace = maxLabelLength / 2;
        }
        return baseOffset + extraSpace;
    }

    private float computeMinSpacing(ChartAxis axis, float distanceBetweenLabels) throws Exception
    {
        // More labels give a smaller factor. With 40 labels and a distance of 1000 the result is
        // 170. With 26 or fewer labels the factor stays 1. Either way it is never below half the
        // width of "iW".
        int numLabels = axis.getAxisOptions().getValues().length;
        float factor = 1;
        if (numLabels > 200)
            factor = .06f;
        else if (numLabels > 99)
            factor = .106f;
        else if (numLabels > 66)
            factor = .12f;
        else if (numLabels > 50)
            factor = .15f;
        else if (numLabels > 36)
            factor = .17f;
        else if (numLabels > 35)
            factor = .186f;
        else if (numLabels > 34)
            factor = .2f;
        else if (numLabels > 33)
            factor = .21f;
        else if (numLabels > 28)
            factor = .22f;
        else if (numLabels > 26)
            factor = .24f;

        return Math.max(getReferenceHalfHeight(), distanceBetweenLabels * factor);
    }

    /**
     * Measures the first (or last) label whose flags are set and returns its packed size.
     */
    final long findEdgeLabel(boolean firstSeries, float spaceLeft) throws Exception
    {
        int s = firstSeries ? 0 : axis.getAxisOptions().getValues().length - 1;
        CellValue firstVisible = axis.getAxisOptions().getValues()[s];
        if (firstSeries)
            while (firstVisible.getFlags() == 0 && s < axis.getAxisOptions().getValues().length)
                firstVisible = axis.getAxisOptions().getValues()[s++];
        else
            while (firstVisible.getFlags() == 0 && s >= 0)
                firstVisible = axis.getAxisOptions().getValues()[s--];

        return NodeUtils.measureLabelPacked(firstVisible, spaceLeft, fitLabelLength(firstVisible.getText(), labelSpacing, axis.getTextFormatting(), spaceLeft, axis), axis.getTextFormatting(), metrics);
    }

    final int computeInterval(float localDiff, float maxLabelHeight, long pixels) throws Exception
    {
        LineProperties bodyProps;

        int result;
        // With no rotation property a fallback interval is used. Zero rotation is horizontal, and
        // any other angle uses the rotated footprint.
        if ((bodyProps = (LineProperties) axis.getTextFormatting().getFormat().peekRaw(8)) == null)
            result = axis.isDateAxisLabelled() ? computeFallbackInterval(maxLabelHeight) : ChartRenderUtil.measureLineCount(maxLabelHeight, axis.getTextFormatting(), metrics);
        else if (MathUtil.isZero(bodyProps.toDegrees()))
            result = computeLabelInterval(pixels, localDiff);
        else
            result = computeAngledStep(pixels, maxLabelHeight);

        return result;
    }

    private boolean usesUnitScaling() throws Exception
    {
        CellValue e = axis.getAxisOptions().getValues()[0];
        // True only for a blank first label on a category text axis with base time unit 1 and
        // major unit scale not 1, whose date is not the first day of the month.
        if (axis.isCategoryTextAxis() && axis.getAxisOptions().getBaseTimeUnit() == 1 && axis.getAxisOptions().getMajorUnitScale() != 1 && e.isBlank())
        {
            if (DateTimeValue.fromOADate(axis.getAxisOptions().getValues()[0].getValue()).getDay() != 1)
                return true;
            return false;
        }
        return false;
    }

    /**
     * Shared layout state across fitAxisLabelOffset, canFitLabels and computeLabelOffset.
     */
    private float currentPosition = 0;

    /**
     * When narrow, returns currentPosition unchanged and leaves labelSpacing alone.
     */
    private float computeLabelOffset() throws Exception
    {
        if (narrow)
            return currentPosition;

        float requiredSpace = ChartRenderUtil.measureTextWidth("...", axis.getTextFormatting(), metrics);
        float labelOffsetPx = axis.getLabelOffsetPoints();
        float labelSpacingPx = axis.isLabelOffsetNeeded() ? axis.getLabelSpacingUnit() : 0f;
        float gap = plotArea.getHeight() / 2f - (labelOffsetPx + labelSpacingPx);
        float buff = 2 * 91440 + CollectionUtil.toLengthUnits(4);
        float labelWidth = ChartRenderUtil.getLineSpacingPoints2(axis.getTextFormatting(), metrics);
        LineProperties rotation = axis.getTextFormatting().getFormat().getTabs();
        // With no positive rotation the gap is taken along a 45-degree diagonal, gap * sqrt(2), so
        // a gap of 100 gives about 141.4.
        float freeSpace = (rotation != null && rotation.toDegrees() > 0
                ? gap / (float) Math.sin(rotation.toRadians())
                : (float) Math.sqrt(gap * gap * 2f)) - labelWidth + buff;

        int lineSpacingPx = (int) NumberUtil.round((freeSpace - requiredSpace) / getReferenceHalfHeight(), 0);

        // Clamped between 1 and its current value, so labelSpacing can only shrink here, and it
        // affects every later measurement that passes labelSpacing.
        labelSpacing = Math.max(1, Math.min(lineSpacingPx, labelSpacing));
        return freeSpace;
    }

    private float getReferenceHalfHeight() throws Exception
    {
        return ChartRenderUtil.measureTextWidth("iW", axis.getTextFormatting(), metrics) / 2f;
    }

    /**
     * True when no two consecutive non-empty label texts differ in shape.
     */
    private boolean labelsDistinct() throws Exception
    {
        String previous = "";
        for (CellValue value : axis.getAxisOptions().getValues())
        {
            String current = ChartRenderUtil.extractText(value, labelSpacing);
            if (MessageFormatter.isNullOrEmpty(current))
                continue;
            if (StringUtil.hasText(previous) && !sameLabelText(current, previous, false))
                return false;
            previous = current;
        }
        return true;
    }

    private boolean isCrowded(float ratio, long pixels, float localDiff, float j) throws Exception
    {
        float spaceHeight = ChartRenderUtil.getLineSpacingPoints2(axis.getTextFormatting(), metrics);
        // A non-category-text axis with less than 0.87 line spacings of room is never crowded.
        if (!axis.isCategoryTextAxis() && ratio < spaceHeight * 0.87f)
            return false;
        // A height below 55% of the space (59% for a labelled date axis) counts as crowded.
        if (PackedFloatPair.unpackSecond(pixels) < (axis.isDateAxisLabelled() ? .59f : .55f) * ratio)
            return true;

        if (axis.isDateAxisLabelled() && PackedFloatPair.unpackSecond(pixels) > spaceHeight)
            return true;

        return isTightlyPacked(j);
    }

    private boolean isTightlyPacked(float j) throws Exception
    {
        boolean hasNonBlankFirstLabel = !axis.getAxisOptions().getValues()[0].isBlank();
        if (narrow && hasNonBlankFirstLabel)
        {
            int s = countNonEmptyLabels();
            // Width per label slot is plotArea width over (count / j), measured in font sizes, and
            // compared with 1.4142.
            return 1.4142f <= plotArea.getWidth() / (s / j) / ChartRenderUtil.resolveLayout(axis.getTextFormatting(), metrics).getSize();
        }
        return false;
    }

    private float maxLabelExtent() throws Exception
    {
        CellValue[] labels = axis.getAxisOptions().getValues();
        float ml = 0;
        String lastSig = "";
        // Consecutive labels that look alike are measured only once.
        for (CellValue i : labels)
        {
            if (MessageFormatter.isNullOrEmpty(i.getText()))
                continue;
            if (!sameLabelText(i.getText(), lastSig, true))
                ml = Math.max(ml, NodeUtils.measureLabelExtent(i, labelSpacing, axis.getTextFormatting(), metrics));
            lastSig = i.getText();
        }
        // Two 91440 margins come off the widest extent. With no non-empty labels this gives
        // -182880.
        return ml - 91440f - 91440f;
    }

    /**
     * Compares two labels word by word; with resolveDates, words containing word characters must also match
     * once digits are removed.
     */
    private static boolean sameLabelText(String newLabel, String lastSig, boolean resolveDates)
    {
        if (MessageFormatter.equalsText(newLabel, lastSig))
            return true;
        if (newLabel.length() != lastSig.length())
            return false;

        // The lookbehind splits after each whitespace, so every word keeps its trailing whitespace
        // and the lengths compare whole.
        RegexPattern px = new RegexPattern("(?<=\\s)");
        String[] labelWordsNeo = px.split(newLabel);
        String[] labelWordsOld = px.split(lastSig);
        if (labelWordsNeo.length != labelWordsOld.length)
            return false;
        // Without resolveDates only word lengths are compared, so "Jan" and "Feb" count as the
        // same. With it, "Q1 2020" and "Q2 2021" still match because the digits are removed before
        // comparing.
        for (int i = 0; i < labelWordsNeo.length; i++)
        {
            if (labelWordsNeo[i].length() == labelWordsOld[i].length()) // similar size words
            {
                if (resolveDates && RegexPattern.matches(labelWordsNeo[i], "\\w") && !MessageFormatter.equalsText(RegexPattern.replace(labelWordsNeo[i], "\\d", ""), RegexPattern.replace(labelWordsOld[i], "\\d", ""))) // dates or numbers
                    return false;

            }
            else
                return false;
        }
        return true;
    }

    /**
     * Character spacing shared by all label measurements. Only computeLabelOffset changes it.
     */
    private int labelSpacing = 22;

    /**
     * Returns how many characters of the first word fit into the given width, or the given spacing when
     * no truncation applies.
     */
    private int fitLabelLength(String label, int spacing, MeasureContext fu, float width, ChartAxis axis) throws Exception
    {
        if (MessageFormatter.isNullOrEmpty(label))
            return spacing;
        float labelWidthOne = ChartRenderUtil.measureLabelWidth(label, fu, metrics);
        // Most layouts keep the full spacing. Truncation applies only to a non-narrow, non-line
        // chart with a nonzero base time unit whose label is at least as wide as the given width.
        if (narrow || options.isLineLike() || MathUtil.isZero(axis.getBaseTimeUnitMinutes()) || labelWidthOne < width)
            return spacing;
        label = ChartRenderUtil.stripDashes(label);
        String[] labelWords = ChartRenderUtil.WORD_PATTERN.split(label);
        int result;
        float currentHalfHeight = ChartRenderUtil.measureLabelWidth(labelWords[0],
                fu, metrics);
        result = Math.max(1, labelWords[0].length());
        // A hidden axis reserves 7 length units of cushion.
        float emptyLabelCushion = axis.isVisible() ? 0 : CollectionUtil.toLengthUnits(7);
        // The first word is shortened one character at a time until it fits the width minus the
        // cushion. The result never drops below 1 character.
        while (currentHalfHeight > width - emptyLabelCushion && result > 1)
        {
            result--;
            StringBuffer truncLabelGrower = new StringBuffer(labelWords[0].substring(0, result));
            currentHalfHeight = ChartRenderUtil.measureLabelWidth(truncLabelGrower.toString(),
                    fu, metrics);
        }
        return result;
    }

    /**
     * Lays out the given template labels and returns the packed maximum width (low bits) and height.
     */
    private long layoutLabels(CellValue[] templates, float distanceBetweenLabels, boolean rotateLabels, ChartAxis axis, float j) throws Exception
    {
        CellValue templateLabel;
        TextFitResult x;
        float width = 0;
        float envelopeHeight = 0;
        // The width and height maxima may come from different templates.
        for (CellValue templateLabelLocal : templates)
        {
            if ((templateLabel = templateLabelLocal) == null)
                continue;
            x = layoutLabel(templateLabel, distanceBetweenLabels, rotateLabels, 0, j, labelSpacing, axis);
            width = Math.max(x.getBounds().getWidth(), width);
            float labelHeight = x.getBounds().getHeight();
            if (hasCustomLabelOffset())
                labelHeight -= axis.getLayoutMetrics().getDescentPoints() + axis.getLayoutMetrics().getLineGapPoints();
            envelopeHeight = Math.max(labelHeight, envelopeHeight);
        }
        return PackedFloatPair.packFloats(width, envelopeHeight);
    }

    /**
     * Returns a copy of the text format with a fill for the color that the number format assigns to the value,
     * or the format itself when there is no such color.
     */
    private static MeasureContext applyTextFormat(double value, MeasureContext format, NumberFormatSource source)
    {
        // The given format is returned as is when the number format assigns no color.
        ColorValue color = source == null ? ColorValue.EMPTY : NumberFormatColors.getColor(value, source.getFormatCode());
        MeasureContext result = format;
        if (!color.isEmpty())
        {
            result = result == null ? new MeasureContext() : format.copy();
            SolidFill fill = SolidFill.fromColor(color);
            result.getRunProperties().getFontFormat().getFillHolder().setFill(new FillProperty(fill));
        }
        return result;
    }

    private RenderContext metrics;
    private boolean narrow;
    private ChartAxis axis;
    private ChartGroup options;
    private Rect plotArea;
}
