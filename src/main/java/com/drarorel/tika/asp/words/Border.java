/*
 * Models one border's line style, width, colour, text distance, shadow and frame, either as local
 * values or by reading through to a parent border that a BorderAttributeHost returns for an
 * inherit key. While mParentAttrs is set, the public getters delegate to that parent. The first
 * mutating setter calls detachFromParent, which copies the parent's values in and drops the link,
 * so later writes stay local. Static dash and art pattern tables feed the thickness and pattern
 * helpers. pickDominant ranks two conflicting borders by weight, style rank and colour.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BooleanHasher;
import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.IdMap2;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.ref.RefBoolean;

import java.awt.Color;

/**
 * Represents a border of a paragraph.
 *
 */
public class Border extends InternableComplexAttr implements ComplexAttributeHolder, Cloneable {
    /**
     * Starts with no parent, so clearFormatting only resets the fields to zero, the empty colour
     * and null art strings.
     */
    Border() {
        clearFormatting();
    }

    /**
     * The width is taken in the raw stored unit, not in points: no eighths conversion happens
     * here, and no parent is set.
     */
    Border(int lineStyle, int lineWidth, Color2 color) {
        mLineStyle = lineStyle;
        mLineWidth = lineWidth;
        mColor = color;
    }

    /**
     * Leaves all local fields at their defaults; until a setter detaches it, every inheriting
     * getter reads the border the host returns for inheritKey.
     */
    Border(BorderAttributeHost parentAttrs, int inheritKey) {
        mParentAttrs = parentAttrs;
        mInheritKey = inheritKey;
    }

    /**
     * Resets all settings of the border to default values. Border will be no longer inherited from a parent object.
     */
    public void clearFormatting() {
        // detachFromParent first copies any parent values in, and the assignments below then
        // overwrite them, so the result is a local border holding only defaults.
        detachFromParent();
        mParentAttrs = null;

        mLineStyle = 0x0;
        mLineWidth = 0x0;
        mColor = Color2.EMPTY;
        mDistanceFromText = 0x0;
        mShadow = false;
        mFrame = false;

        mArtId = null;
        mArtFileName = null;
        mArtFontName = null;
    }

    /**
     * Represents the line style of the border.
     */
    public int getLineStyle() {
        // The same pattern recurs in each getter: a non-null parent means the value comes from the
        // parent border, which may itself inherit further.
        if (isInherited())
            return getParentBorder().getLineStyle();

        return mLineStyle;
    }

    /**
     * Specifies LineStyle value
     */
    public void setLineStyle(int value) {
        // setLineStyleRaw detaches and, for style 0, zeroes the width; a nonzero style with zero
        // width is then given 0.25 points. For example, setLineStyle(1) on a cleared border ends
        // with style 1 and width 0.25.
        setLineStyleRaw(value);

        // A visible line style needs a visible line width.
        if (value != 0 && DoubleUtil.isZero(getLineWidth()))
            setLineWidth(0.25);

        // Overrides the false written by setLineStyleRaw; the flag takes part in equals and
        // hashCode.
        mExplicitlySet = getLineStyle() == LineStyle.NONE ? true : false;
    }

    /**
     * Does no range check and leaves the width alone for nonzero styles, which lets
     * setLineWidthChecked switch an invisible border on without triggering the 0.25 default.
     */
    final void setLineStyleRaw(int value) {
        detachFromParent();
        mLineStyle = value;

        // This setLineWidth(0) call does not set the style back, because a zero width skips the
        // style branch in setLineWidthChecked.
        if (mLineStyle == 0)
            setLineWidth(0);

        mExplicitlySet = false;
    }

    /**
     * Represents the line width of the border. Measured in points.
     *
     * Value must be between 0.0 and 31.0.
     */
    public double getLineWidth() {
        if (isInherited())
            return getParentBorder().getLineWidth();

        // Non-art widths are stored in eighths of a point, so a stored 12 reads as 1.5; art lines
        // (style 64 or above) store whole points unscaled.
        return isArtLine() ? mLineWidth : (double) (mLineWidth) / 8.0;
    }

    /**
     * Value must be between 0.0 and 31.0.
     */
    public void setLineWidth(double value) {
        setLineWidthChecked(value, true);
    }

    /**
     * A visible border with zero width reports 0.25 here, so thickness calculations never see a
     * visible line of width zero.
     */
    final double getEffectiveLineWidth() {
        final double lineWidth = getLineWidth();
        return lineWidth == 0.0 && isVisible() ? 0.25 : lineWidth;
    }

    final boolean isArtLine() {
        return getLineStyle() >= 64;
    }

    /**
     * Specifies whether border is visible to the user.
     */
    public boolean isVisible() {
        return getLineStyle() != LineStyle.NONE;
    }

    /**
     * Determines whether the border pattern is visible to the user.
     *
     * @return true if the border pattern is visible to the user and false if it's not.
     */
    static boolean hasVisiblePattern(int lineStyle, float lineThickness, float distanceFromText) {
        // Because && binds tighter than ||, a positive distance from text alone makes the pattern
        // count as visible, even with style 0.
        return lineStyle != 0 && lineThickness > 0.0f || distanceFromText > 0.0f;
    }

    final float getLineThicknessPt() {
        // Uses the effective width, so a visible zero-width border is measured as 0.25 points.
        return getStyleSpacing(getLineStyle(), (float) getEffectiveLineWidth());
    }

    final float getTotalExtent() {
        // Invisible borders take no room even when they carry a distance. Shadow doubles the line
        // thickness before the distance is added; for example, thickness 1, shadow on and distance
        // 4 gives 6.
        if (isVisible()) {
            float thickness = getLineThicknessPt();
            if (getShadow())
                thickness *= 2.0f;
            return thickness + (float) getDistanceFromText();
        }

        return 0.0f;
    }

    /**
     * Gets or sets the color of the border.
     * <p>
     * Default value is an empty color.
     */
    public Color getColor() {
        return getColorValue().toColor();
    }

    public void setColor(Color value) {
        // Detaches through setColorValue and clears the art identifiers, so an explicit colour
        // replaces any art source.
        setColorValue(Color2.fromColor(value));
        mArtId = null;
        mArtFileName = null;
        mArtFontName = null;
    }

    final Color2 getColorValue() {
        if (isInherited())
            return getParentBorder().getColorValue();

        // Holds Color2.EMPTY by default rather than null.
        return mColor;
    }

    final void setColorValue(Color2 value) {
        detachFromParent();
        mColor = value;
    }

    /**
     * Represents the distance from the border to the text that it encloses measured in points.
     *
     * <p>
     * Value must be between 0 and 31.
     * <p>
     */
    public double getDistanceFromText() {
        if (isInherited())
            return getParentBorder().getDistanceFromText();

        return mDistanceFromText;
    }

    public void setDistanceFromText(double value) {
        setDistanceChecked(value, true);
    }

    /**
     *  Specifies whether a border has shadow effect.
     */
    public boolean getShadow() {
        if (isInherited())
            return getParentBorder().getShadow();

        return mShadow;
    }

    /**
     * Specifies whether a border has shadow effect.
     */
    public void setShadow(boolean value) {
        detachFromParent();
        mShadow = value;
    }

    final boolean isFrame() {
        if (isInherited())
            return getParentBorder().isFrame();

        return mFrame;
    }

    final void setFrame(boolean value) {
        detachFromParent();
        mFrame = value;
    }

    /**
     * The art strings are not inherited: these accessors read and write the local fields directly,
     * without detaching.
     */
    final String getArtId() {
        return mArtId;
    }

    final void setArtId(String value) {
        mArtId = value;
    }

    final String getArtFileName() {
        return mArtFileName;
    }

    final void setArtFileName(String value) {
        mArtFileName = value;
    }

    final String getArtFontName() {
        return mArtFontName;
    }

    final void setArtFontName(String value) {
        mArtFontName = value;
    }

    /**
     * The raw accessors bypass inheritance, unit conversion and detaching; the width is in eighths
     * of a point for non-art styles.
     */
    final int getRawLineWidth() {
        return mLineWidth;
    }

    final void setRawLineWidth(int value) {
        mLineWidth = value;
    }

    final int getRawDistance() {
        return mDistanceFromText;
    }

    final void setRawDistance(int value) {
        mDistanceFromText = value;
    }

    final int getPatternCount() {
        // Returns 1 for styles without an art pattern, otherwise the number of stripes in it, for
        // example 5 for style 10.
        return getPatternLength(getLineStyle());
    }

    final void setLineWidthUnchecked(double lineWidth2) {
        // Same as setLineWidth, but out-of-range input is clamped silently instead of throwing;
        // for example, 40 is stored as 31 points.
        setLineWidthChecked(lineWidth2, false);
    }

    private void setLineWidthChecked(double value, boolean throwOnError) {
        // Clamping to 0..31 doubles as the range check, since any change means the input was out
        // of range.
        final double lineWidth2 = DoubleUtil.clamp(value, 0.0, 31.0);
        if (lineWidth2 != value && throwOnError)
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: lineWidth");

        // Detaching only after validation means a rejected value leaves the parent link intact.
        detachFromParent();
        // The unit depends on the current style through isArtLine, so the result depends on
        // whether the style was set before the width.
        mLineWidth = isArtLine() ? DoubleUtil.roundToInt(lineWidth2) : NodeUtils.pointsToEighths(lineWidth2);
        // A positive width on an invisible border turns on style 1 through the raw setter, which
        // does not reapply the 0.25 default.
        if (lineWidth2 > 0.0 && getLineStyle() == LineStyle.NONE)
            setLineStyleRaw(1);
    }

    final void setDistanceUnchecked(double distance2) {
        setDistanceChecked(distance2, false);
    }

    private void setDistanceChecked(double value, boolean throwOnError) {
        // Out-of-range values either throw or are pinned to 0 or 31.
        double distance;
        if (value < 0.0f) {
            if (throwOnError)
                throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: distanceFromText");

            distance = 0.0f;
        } else if (value > 31.0f) {
            if (throwOnError)
                throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: distanceFromText");

            distance = 31.0f;
        } else
            distance = value;

        detachFromParent();
        // The cast truncates to whole points, so 2.7 is stored as 2.
        mDistanceFromText = (int) (distance);
    }

    /**
     * Determines whether the current Border matches the specified Border.
     *
     * @param border The Border that is compared against the current Border.
     * @return True if the current Border matches the specified.
     */
    public boolean equals(Border border) {
        // Compares resolved values, following inheritance, except for the art strings and the
        // explicit flag, which are compared as stored. Any exception raised during the comparison
        // is rethrown unchecked.
        try {
            if (NodeUtils.referenceEquals(null, border))
                return false;

            if (NodeUtils.referenceEquals(this, border))
                return true;

            return getLineStyle() == border.getLineStyle()
                    && getLineWidth() == border.getLineWidth()
                    && getColorValue().equals(border.getColorValue())
                    && getDistanceFromText() == border.getDistanceFromText()
                    && isFrame() == border.isFrame()
                    && getShadow() == border.getShadow()
                    && MessageFormatter.areEqual(mArtId, border.mArtId)
                    && MessageFormatter.areEqual(mArtFileName, border.mArtFileName)
                    && MessageFormatter.areEqual(mArtFontName, border.mArtFontName)
                    && mExplicitlySet == border.mExplicitlySet;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (NodeUtils.referenceEquals(null, obj))
            return false;

        if (NodeUtils.referenceEquals(this, obj))
            return true;

        // Requires an exact class match, so an instance of a subclass never equals a Border.
        if (obj.getClass() != Border.class)
            return false;

        return equals((Border) obj);
    }

    @Override
    public int hashCode() {
        // Folds in the same fields that equals compares, each step multiplying by 397 and XOR-ing.
        // The distance is truncated to an int, matching its whole-point storage.
        final Color2 color = getColorValue();
        int hashCode = getLineStyle();
        hashCode = hashCode * 397 ^ Double.hashCode(getLineWidth());
        hashCode = hashCode * 397 ^ (color != null ? color.hashCode() : 0);
        hashCode = hashCode * 397 ^ (int) getDistanceFromText();
        hashCode = hashCode * 397 ^ BooleanHasher.hash(getShadow());
        hashCode = hashCode * 397 ^ BooleanHasher.hash(isFrame());
        hashCode = hashCode * 397 ^ (mArtId != null ? mArtId.hashCode() : 0);
        hashCode = hashCode * 397 ^ (mArtFileName != null ? mArtFileName.hashCode() : 0);
        hashCode = hashCode * 397 ^ (mArtFontName != null ? mArtFontName.hashCode() : 0);
        hashCode = hashCode * 397 ^ (mExplicitlySet ? 1 : 0);
        return hashCode;
    }

    /**
     * Determines if the specified Border is visible and whether the current Border matches the specified Border.
     *
     * @return True if the current Border is visible and matches the specified Border.
     */
    final boolean equalsIfVisible(Border border) {
        // An invisible border never matches, not even an identical invisible one.
        return isVisible() && equals(border);
    }

    private boolean isSameLineStyleAs(Border border) {
        return isPairedLineStyle(getLineStyle(), border.getLineStyle());
    }

    /**
     * Checks both directions so argument order does not matter; for lhs 12 and rhs 11, the first
     * test fails (12 has no mapping) and the second finds getPairedStyle(11) == 12.
     */
    private static boolean isPairedLineStyle(int lhs, int rhs) {
        int peer;
        if ((peer = getPairedStyle(lhs)) != 0 && peer == rhs)
            return true;

        return (peer = getPairedStyle(rhs)) != 0 && peer == lhs;
    }

    private static int getPairedStyle(int lineStyle) {
        // Each pair's art patterns are mirror images, such as {1, -0.75, -0.75} for 11 and {-0.75,
        // -0.75, 1} for 12; only the lower member of a pair maps to its partner, and every other
        // style returns 0.
        switch (lineStyle) {
            case 11:
                return 12;
            case 14:
                return 15;
            case 17:
                return 18;
            default:
                return 0;
        }
    }

    /**
     * For internal use.
     */
    final boolean isEquivalentTo(Border border, RefBoolean significantChanges) {
        // Applies only to visible borders whose style has a multi-stripe art pattern; anything
        // else returns false with the flag cleared. The flag reports whether the two styles are a
        // mirrored pair, and a true result also needs equal width and frame.
        if (isVisible() && getPatternLength(getLineStyle()) != 1) {
            significantChanges.set(isSameLineStyleAs(border));
            return (getLineStyle() == border.getLineStyle() || significantChanges.get()) && getLineWidth() == border.getLineWidth() && isFrame() == border.isFrame();
        }
        significantChanges.set(false);
        return false;
    }

    private Border getParentBorder() {
        // Every shown caller checks isInherited first, so mParentAttrs is non-null here.
        return (Border) mParentAttrs.fetchInheritedBorderAttr(mInheritKey);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public boolean isInheritedComplexAttr() {
        return isInherited();
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public ComplexAttributeHolder deepCloneComplexAttr() {
        return cloneDetached();
    }

    final boolean isInherited() {
        return mParentAttrs != null;
    }

    final Border cloneDetached() {
        // Refuses to clone while linked to a parent. The copy is shallow, so the Color2 and art
        // strings are shared with the original.
        if (isInherited())
            throw new IllegalStateException("Cannot clone an inherited attribute.");

        return (Border) memberwiseClone();
    }

    final void copyFrom(Border src) {
        if (src == null)
            throw new NullPointerException("src");

        // Style, colour, shadow and frame are read through src's getters and so are resolved,
        // while width and distance are copied from the raw stored fields.
        mInheritKey = src.mInheritKey;
        mLineStyle = src.getLineStyle();
        mLineWidth = src.mLineWidth;
        mColor = src.getColorValue();
        mDistanceFromText = src.mDistanceFromText;
        mShadow = src.getShadow();
        mFrame = src.isFrame();
        mArtId = src.mArtId;
        mArtFileName = src.mArtFileName;
        mArtFontName = src.mArtFontName;
        mExplicitlySet = src.mExplicitlySet;
        // The parent link is copied too, so a copy of an inherited border stays inherited unless
        // the caller then clears mParentAttrs, as detachFromParent does.
        mParentAttrs = src.mParentAttrs;
    }

    /**
     * Returns a copy of the array containing lengths of alternating dashes and gaps for the line style,
     * or null if the line style has no dash pattern.
     */
    static float[] getDashPattern(int lineStyle, float lineWidth) {
        float[] pattern;
        // Each dash and gap is scaled by the line width, and the table array itself is left
        // unchanged; for example, style 8 at width 0.5 gives {3.5, 1.5, 1.5, 1.5}.
        if ((pattern = dashPatterns.get(lineStyle)) == null)
            return null;

        float[] result = new float[pattern.length];
        System.arraycopy(pattern, 0, result, 0, pattern.length);
        for (int i = 0; i < result.length; i++)
            result[i] = result[i] * lineWidth;

        return result;
    }

    /**
     * Returns an array containing widths in points of alternating lines and gaps in the art pattern.
     * A copy is returned in which each non-negative element is multiplied by the given pattern thickness
     * and each negative element is replaced by its absolute value.
     */
    static float[] getScaledPattern(int lineStyle, float patternThickness) {
        float[] pattern;
        // Without an art pattern, the result is a single stripe as thick as the whole pattern.
        if ((pattern = artPatterns.get(lineStyle)) == null)
            return new float[] {patternThickness};

        float[] result = new float[pattern.length];
        System.arraycopy(pattern, 0, result, 0, pattern.length);
        for (int i = 0; i < result.length; i++) {
            // Positive entries scale with the thickness and negative ones become fixed widths; for
            // example, style 11 at thickness 2 gives {2, 0.75, 0.75}.
            if (result[i] >= 0.0f)
                result[i] *= patternThickness;
            else
                result[i] = Math.abs(result[i]);
        }

        return result;
    }

    private static int getPatternLength(int lineStyle) {
        float[] pattern;
        return (pattern = artPatterns.get(lineStyle)) == null ? 1 : pattern.length;
    }

    static float getStyleSpacing(int lineStyle, float lineWidth) {
        // Returns the total thickness in points across all stripes and gaps. Patterned styles sum
        // getScaledPattern, so style 11 at width 2 gives 3.5. Styles 2 and 5 ignore the width, and
        // styles 20 and 21 scale it by fixed factors; for example, style 21 at width 1 gives 6.75.
        switch (lineStyle) {
            case 0:
                return 0.0f;
            case 1:
            case 6:
            case 7:
            case 8:
            case 9:
            case 22:
                return lineWidth;
            case 2:
            case 5:
                return 0.75f; // 6/8 points
            case 3:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 24:
            case 25:
                final float[] pattern = getScaledPattern(lineStyle, lineWidth);
                float result = 0.0f;
                for (float width: pattern) result += width;
                return result;
            case 20:
                return lineWidth * 2.5f;
            case 21:
                return lineWidth * 6.75f;
            case 23:
            case 26:
                return lineWidth;
            default:
                return lineWidth;
        }
    }

    private static int getLineStyleOrder(int lineStyle) {
        // Ranks styles for pickDominant. Styles 0 to 3 and 8 to 27 keep their own number, style 5
        // shares rank 1 with style 1, styles 6 and 7 rank 4 and 5, and unlisted styles rank 0.
        switch (lineStyle) {
            case 0:
                return 0x0;
            case 1:
                return 0x1;
            case 2:
                return 0x2;
            case 3:
                return 0x3;
            case 5:
                return 0x1;
            case 6:
                return 0x4;
            case 7:
                return 0x5;
            case 8:
                return 0x8;
            case 9:
                return 0x9;
            case 10:
                return 0x0a;
            case 11:
                return 0x0b;
            case 12:
                return 0x0c;
            case 13:
                return 0x0d;
            case 14:
                return 0x0e;
            case 15:
                return 0x0f;
            case 16:
                return 0x10;
            case 17:
                return 0x11;
            case 18:
                return 0x12;
            case 19:
                return 0x13;
            case 20:
                return 0x14;
            case 21:
                return 0x15;
            case 22:
                return 0x16;
            case 23:
                return 0x17;
            case 24:
                return 0x18;
            case 25:
                return 0x19;
            case 26:
                return 0x1a;
            case 27:
                return 0x1b;
            default:
                return 0x0;
        }
    }

    private int getWeight() {
        // Weight is the style rank times the raw stored width, which is in eighths for non-art
        // styles; for example, rank 3 at 4 eighths gives 12. The dot and large-gap dash styles
        // always weigh 1.
        if (getLineStyle() != LineStyle.DOT && getLineStyle() != LineStyle.DASH_LARGE_GAP)
            return getLineStyleOrder(getLineStyle()) * mLineWidth;

        return 0x1;
    }

    static Border createUnset() {
        // Produces a cleared border with the explicit flag set, which makes it unequal to a plain
        // default border.
        Border border = new Border();
        border.mExplicitlySet = true;
        return border;
    }

    static Border resetToUnset(Border border) {
        border.clearFormatting();
        border.mExplicitlySet = true;
        return border;
    }

    final boolean isExplicitlySet() {
        return mExplicitlySet;
    }

    final void markExplicit(boolean dummy) {
        // The argument is ignored; the flag always becomes true.
        mExplicitlySet = true;
    }

    static Border pickDominant(Border border, Border previous) {
        // A null side loses. After that, the higher weight wins, then the higher style rank, then
        // the lower colour weight, then the lower blue plus twice green. A tie at one step falls
        // through to the next, and the final green test hands ties to border. For example, weights
        // 8 and 12 pick the weight-12 border whatever the colours.
        if (border == null)
            return previous;

        if (previous == null)
            return border;

        if (border.getWeight() != previous.getWeight())
            return border.getWeight() <= previous.getWeight() ? previous : border;

        int lineOrder = getLineStyleOrder(border.getLineStyle());
        int previousOrder = getLineStyleOrder(previous.getLineStyle());
        if (lineOrder != previousOrder)
            return lineOrder <= previousOrder ? previous : border;

        int weightArgb = border.getColorWeight();
        int weightPrior = previous.getColorWeight();
        if (weightArgb != weightPrior)
            return weightArgb >= weightPrior ? previous : border;

        weightArgb = border.getColorWeightGreenBlue();
        weightPrior = previous.getColorWeightGreenBlue();
        if (weightArgb != weightPrior)
            return weightArgb >= weightPrior ? previous : border;

        weightArgb = border.getGreenComponent();
        weightPrior = previous.getGreenComponent();

        return weightArgb <= weightPrior ? border : previous;
    }

    /**
     * Returns an integer value that represents the relative weight of a line color.
     */
    private int getColorWeight() {
        // Green counts twice, so pure green weighs 510 while pure red weighs 255.
        return (getColor().getRed() & 0xFF) + (getColor().getBlue() & 0xFF) + 2 * (getColor().getGreen() & 0xFF);
    }

    /**
     * Returns an integer value that represents the relative weight of the blue and green color components.
     */
    private int getColorWeightGreenBlue() {
        return (getColor().getBlue() & 0xFF) + 2 * (getColor().getGreen() & 0xFF);
    }

    /**
     * Returns the green component of the line color.
     */
    private int getGreenComponent() {
        return getColor().getGreen() & 0xFF;
    }

    final boolean isValidLineStyle() {
        // Accepts styles 0 to 27, the range that getLineStyleOrder ranks; art styles of 64 or
        // above fail this test.
        return getLineStyle() >= 0 && getLineStyle() <= 27;
    }

    final void setParent(BorderAttributeHost parentAttrs) {
        // Sets the link without copying or notifying, so the next inheriting getter reads through
        // the new parent.
        mParentAttrs = parentAttrs;
    }

    private void detachFromParent() {
        // notifyChanging runs before any field changes, even when the border is already local.
        notifyChanging();
        if (isInherited()) {
            copyFrom(getParentBorder());
            // Cleared after copyFrom because copyFrom also copied the parent's own link.
            mParentAttrs = null;
        }
    }

    private int mLineStyle;
    /**
     * Eighths of a point, or whole points for art styles.
     */
    private int mLineWidth;
    private int mInheritKey;
    private BorderAttributeHost mParentAttrs;
    private Color2 mColor = Color2.EMPTY;
    /**
     * Whole points, from 0 to 31.
     */
    private int mDistanceFromText;
    private boolean mShadow;
    private boolean mFrame;
    private String mArtId;
    private String mArtFileName;
    private String mArtFontName;
    /**
     * Set by createUnset, resetToUnset and markExplicit; because equals compares it and hashCode
     * folds it in, two borders that are otherwise the same differ when only one is marked.
     */
    private boolean mExplicitlySet;

    private static IdMap2<float[]> dashPatterns;
    private static IdMap2<float[]> artPatterns;
    /**
     * This initialiser runs before the static block below, so both pattern maps are still null
     * while this border is constructed.
     */
    static Border defaultBorder = new Border();

    static {
        dashPatterns = new IdMap2<float[]>();
        // Entries alternate dash and gap lengths as multiples of the line width.
        dashPatterns.put(6, new float[] {+1, +1});
        dashPatterns.put(22, new float[] {+4, +1});
        dashPatterns.put(7, new float[] {+4, +4});
        dashPatterns.put(8, new float[] {+7, +3, +3, +3});
        dashPatterns.put(9, new float[] {+6, +2, +2, +2, +2, +2});
        // Negative entries are used as absolute widths and are not scaled.
        artPatterns = new IdMap2<float[]>();
        artPatterns.put(3, new float[] {+1, +1, +1});
        artPatterns.put(10, new float[] {+1, +1, +1, +1, +1});
        artPatterns.put(11, new float[] {+1, -0.75f, -0.75f});
        artPatterns.put(12, new float[] {-0.75f, -0.75f, +1});
        artPatterns.put(14, new float[] {+1, +0.5f, +0.5f});
        artPatterns.put(15, new float[] {+0.5f, +0.5f, +1});
        artPatterns.put(17, new float[] {-1.5f, +1, -0.75f});
        artPatterns.put(18, new float[] {-0.75f, +1, -1.5f});
        artPatterns.put(13, new float[] {-0.75f, -0.75f, +1, -0.75f, -0.75f});
        artPatterns.put(16, new float[] {+0.5f, +0.5f, +1, +0.5f, +0.5f});
        artPatterns.put(19, new float[] {-0.75f, +1, -1.5f, +1, -0.75f});
        artPatterns.put(24, new float[] {+0.25f, +0.0f, +1, +0.0f, +0.25f});
        artPatterns.put(25, new float[] {+0.25f, +0.0f, +1, +0.0f, +0.25f});
    }

    protected Object memberwiseClone() {
        try {
            // Field-by-field shallow copy through clone; a CloneNotSupportedException is rethrown
            // unchecked.
            return this.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
