package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
 * Encapsulates information about the preferred width of a cell.
 * <p>
 * <p>Use this class to specify the preferred cell width, either automatic (computed based on the content),
 * a fixed width in points, or a specific percentage of the total table width.
 * <p>
 * <p>Note that the actual cell width can differ from the preferred width due to other restrictions on the
 * cell width, such as the width of the containing table.
 * <p>
 * <p>A declared width type of <c>0</c> is normalized to {@link PreferredWidthType#AUTO}.</p>
 */
public final class PreferredWidth {
    /**
     * Performs no range check. A type of 0 is normalized to AUTO by the constructor, and
     * getDeclaredType still reports 0.
     */
    static PreferredWidth create(int type, int rawValue) {
        return new PreferredWidth(type, rawValue);
    }

    /**
     * Zero reuses the shared ZERO_POINTS instance instead of allocating.
     */
    static PreferredWidth fromRawPoints(int rawPoints) {
        return rawPoints == 0 ? PreferredWidth.ZERO_POINTS : new PreferredWidth(PreferredWidthType.POINTS, rawPoints);
    }

    static PreferredWidth createPercent(double percent) {
        // Raw percent units are fiftieths of a percent; for example, 12.5% becomes 625, and 600%
        // becomes 30000.
        return new PreferredWidth(PreferredWidthType.PERCENT, DoubleUtil.roundToInt(percent * 50.0));
    }

    static PreferredWidth createPoints(double points) {
        // getValue divides the raw value by 20 to report points again.
        return new PreferredWidth(PreferredWidthType.POINTS, NodeUtils.toRawPoints(points));
    }

    static double clampPercent(double percent) {
        // Same 0 to 600 bounds that fromPercent enforces, applied by clamping instead of
        // rejecting.
        return DoubleUtil.clamp(percent, 0.0, 600.0);
    }

    static double clampPoints(double points) {
        // Same 0 to 1584 bounds that fromPoints enforces; 1584 points is 31680 raw twips.
        return DoubleUtil.clamp(points, 0.0, 1584.0);
    }

    /**
     * Specifies that the preferred cell width is automatically computed based on the content.
     */
    public static PreferredWidth AUTO = new PreferredWidth(PreferredWidthType.AUTO, 0);

    /**
     * Creates a new PreferredWidth with a fixed percent value.
     */
    public static PreferredWidth fromPercent(double percent) {
        // Bounds must match clampPercent so clamped and checked values agree.
        NodeUtils.checkRange(percent, 0.0, 0.0, 600.0, 600.0, true, "percent");
        return createPercent(percent);
    }

    public static PreferredWidth fromPoints(double points) {
        NodeUtils.checkRange(points, 0.0, 0.0, 1584.0, 1584.0, true, "points");
        return createPoints(points);
    }

    /**
     * @param type     A type of preferred width.
     * @param rawValue The value of the preferred width in raw (except for type 'Auto') units.
     */
    private PreferredWidth(int type, int rawValue) {

        // Keeps the type exactly as passed, including 0, before normalization below.
        this.declaredType = type;

        // A declared type of 0 is treated as automatic.
        if (type == 0) {
            type = PreferredWidthType.AUTO;
        }

        this.type = type;
        this.rawValue = rawValue;
    }

    /**
     * Represents the type of the preferred cell width.
     *
     * @see PreferredWidthType
     */
    public final int getType() {
        return type;
    }

    private int type;

    int getDeclaredType() {
        return declaredType;
    }

    private int declaredType;

    /**
     * Gets the value of the preferred width interpreted based on the specified {@link #getType()}.
     * <p>
     * Interpretation depends on {@link #getType()}:
     * <ul>
     * <li>{@link PreferredWidthType#AUTO} - the value is ignored, always returns <c>0</c>.</li>
     * <li>{@link PreferredWidthType#PERCENT} - the value represents a
     * percentage of the containing table.</li>
     * <li>{@link PreferredWidthType#POINTS} - the value represents the width in
     * points.</li>
     * </ul>
     *
     * @see PreferredWidth#getRawValue() to get the preferred width value in internal Word raw units.
     */
    public final double getValue() {

        // AUTO reports 0 whatever rawValue holds. The default branch is reachable only through
        // create with a type other than the three known ones.
        switch (type) {
            case PreferredWidthType.PERCENT:
                return rawValue / 50.0;
            case PreferredWidthType.POINTS:
                return rawValue / 20.0;
            case PreferredWidthType.AUTO:
                return 0.0;
            default:
                throw new IllegalStateException("Unknown preferred width type.");

        }
    }

    /**
     * The value of the preferred width in raw units used by Word internally.
     * <p>
     * Interpretation depends on {@link #getType()}:
     * <ul><li>{@link PreferredWidthType#AUTO} - the used converted value is
     * <c>0</c></li>
     * <li>{@link PreferredWidthType#PERCENT} - one raw unit represents 1/50th of a percent</li>
     * <li>{@link PreferredWidthType#POINTS} - one raw unit represents 1/20th of a point (twip - twentieth of a point)</li>
     * </ul>
     */
    final int getRawValue() {
        return rawValue;
    }

    private int rawValue;

    /**
     * The value of the preferred width in twips - twentieth of a point.
     */
    final int getPointsValue() {

        isPoints();

        return rawValue;
    }

    final boolean isPositive() {
        return rawValue > 0;
    }

    /**
     * Also true for a zero or negative raw value of any type, so ZERO_POINTS counts as automatic
     * here while getType reports POINTS.
     */
    final boolean isAuto() {
        return type == PreferredWidthType.AUTO || rawValue <= 0;
    }

    final boolean isPoints() {
        return type == PreferredWidthType.POINTS;
    }

    final boolean isPercent() {
        return type == PreferredWidthType.PERCENT;
    }

    /**
     * False only for instances built by create with an unknown type.
     */
    final boolean isValid() {
        return type == PreferredWidthType.AUTO || type == PreferredWidthType.PERCENT || type == PreferredWidthType.POINTS;
    }

    public final boolean equals(PreferredWidth other) {
        var other_tempVar = other;
        if (NodeUtils.referenceEquals(null, other_tempVar)) {
            return false;
        }
        if (NodeUtils.referenceEquals(this, other)) {
            return true;
        }

        // Compares the normalized type, not declaredType, so a declared type of 0 equals AUTO when
        // the raw values match.
        return other.type == type && other.rawValue == rawValue;
    }

    @Override
    public final boolean equals(Object obj) {
        var obj_tempVar = obj;
        if (NodeUtils.referenceEquals(null, obj_tempVar)) {
            return false;
        }
        if (NodeUtils.referenceEquals(this, obj)) {
            return true;
        }

        // Exact class match; since the class is final this agrees with an instanceof test.
        if (obj.getClass() != PreferredWidth.class) {
            return false;
        }

        return equals((PreferredWidth) obj);
    }

    @Override
    public final int hashCode() {
        // Uses the same two fields as equals, so equal instances hash alike.
        return (type * 397) ^ rawValue;
    }

    @Override
    public final String toString() {

        switch (type) {
            case PreferredWidthType.PERCENT:
                return IntParser.formatNumber(getValue()) + '%';
            case PreferredWidthType.POINTS:
                return IntParser.formatPoints(getPointsValue());
            case PreferredWidthType.AUTO:
                return "Auto";
            default:
                return super.toString();

        }
    }

    /**
     * Shared instance returned by fromRawPoints for zero.
     */
    static PreferredWidth ZERO_POINTS = PreferredWidth.create(PreferredWidthType.POINTS, 0);

}
