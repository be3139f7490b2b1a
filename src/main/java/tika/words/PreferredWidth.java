package tika.words;

/**
 Represents specification of width constraint used for calculation of the width of a table or a table cell.
 */
public final class PreferredWidth
{
    /**
     Creates a new instance using type and raw value.

     @param type Type of width.
     @param rawValue Value as unit of measurement:
     fiftieths of a percent if type is <see cref="F:Gti.Cn.Tika.Tables.PreferredWidthType.Percent" />,
     value in one twentieth of a Printer's Point (1/1440 of an inch) if type is <see cref="F:Gti.Cn.Tika.Tables.PreferredWidthType.Points" />
     */
    static PreferredWidth create(int type, int rawValue)
    {
        // Keeps the type and raw value as given. The constructor maps a type of 0 to AUTO.
        return new PreferredWidth(type, rawValue);
    }

    static PreferredWidth fromRawPoints(int rawPoints)
    {
        // A zero width reuses the shared zeroPoints instance.
        return rawPoints == 0 ? zeroPoints : new PreferredWidth(PreferredWidthType.POINTS, rawPoints);
    }

    /**
     Creates a new instance with <see cref="F:Gti.Cn.Tika.Tables.PreferredWidthType.Percent" /> type.

     @param percent Value in percents.
     */
    static PreferredWidth createPercent(double percent)
    {
        // The raw percent is in fiftieths, so 50% becomes 2500, rounded to the nearest integer.
        return new PreferredWidth(PreferredWidthType.PERCENT,  tika.words.internal.MathUtil.roundToInt(percent * 50));
    }

    /**
     Creates a new instance with <see cref="F:Gti.Cn.Tika.Tables.PreferredWidthType.Points" /> type.

     @param points Value in points.
     */
    static PreferredWidth createPoints(double points)
    {
        // Converted to twentieths of a point, so 12 points becomes 240.
        return new PreferredWidth(PreferredWidthType.POINTS, tika.words.internal.CollectionUtil.toTwips(points));
    }

    static double clampPercent(double value)
    {
        // Percent range is 0 to 600, the same bounds that fromPercent validates against.
        return tika.words.internal.MathUtil.clamp(value, 0.0, 600.0);
    }

    static double clampPoints(double value)
    {
        // Point range is 0 to 1584, which is 31680 in raw twentieths, the same bounds that
        // fromPoints validates against.
        return tika.words.internal.MathUtil.clamp(value, 0.0, 1584.0);
    }

    public static PreferredWidth fromPercent(double percent)
    {
        tika.words.internal.CollectionUtil.validateRange(percent, 0.0, 0.0, 600.0, 600.0, true, "percent");
        return createPercent(percent);
    }

    public static PreferredWidth fromPoints(double points)
    {
        tika.words.internal.CollectionUtil.validateRange(points, 0.0, 0.0, 1584.0, 1584.0, true, "points");
        return createPoints(points);
    }

    static PreferredWidth zeroPoints;
    static
    {
        zeroPoints = create(PreferredWidthType.POINTS, 0);
    }

    private PreferredWidth(int type, int rawValue)
    {
        // The original type is kept so that getDeclaredType can tell a declared 0 from an explicit
        // AUTO.
        declaredType = type;
        // A declared type of 0 is processed as auto.
        if (type == 0)
            type = PreferredWidthType.AUTO;

        this.type = type;
        this.rawValue = rawValue;
    };

    /**
     The width constraint type
     */
    public final int getType()
    {
        return type;
    }

    /**
     The width constraint type declared in the document; may differ from <see cref="P:Gti.Cn.Tika.Tables.PreferredWidth.Type" /> if declared as none but processed as Auto.
     */
    final int getDeclaredType()
    {
        return declaredType;
    }

    /**
     Value of the instance:
     value in percents if type is <see cref="F:Gti.Cn.Tika.Tables.PreferredWidthType.Percent" />,
     value in points if type is <see cref="F:Gti.Cn.Tika.Tables.PreferredWidthType.Points" />
     */
    public final double getValue()
    {
        switch (type)
        {
            case PreferredWidthType.AUTO:
                return 0;
            case PreferredWidthType.PERCENT:
                // Inverse of createPercent and createPoints: a percent raw value of 2500 gives
                // 50.0, and a points raw value of 240 gives 12.0.
                return rawValue / 50.0;
            case PreferredWidthType.POINTS:
                return rawValue / 20.0;
            default:
                throw new IllegalStateException("Unknown preferred width type.");
        }
    }

    final int getRawValue()
    {
        return rawValue;
    }

    final int getRawPoints()
    {
        isPoints();
        return rawValue;
    }

    final boolean hasPositiveValue() { return rawValue > 0; }

    /**
     * A percent or points width whose raw value is zero or less also counts as auto.
     */
    final boolean isAuto() { return type == PreferredWidthType.AUTO || rawValue <= 0; }

    final boolean isPoints() { return type == PreferredWidthType.POINTS; }

    final boolean isPercent() { return type == PreferredWidthType.PERCENT; }

    final boolean isValid() { return type == PreferredWidthType.AUTO || type == PreferredWidthType.PERCENT || type == PreferredWidthType.POINTS; }

    public final boolean equals(PreferredWidth other)
    {
        if (tika.words.internal.CollectionUtil.referenceEquals(null, other))
            return false;
        if (tika.words.internal.CollectionUtil.referenceEquals(this, other))
            return true;

        // declaredType is not compared, so a width declared 0 equals an AUTO width with the same
        // raw value. hashCode follows the same rule.
        return other.type == this.type && other.rawValue == this.rawValue;
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (tika.words.internal.CollectionUtil.referenceEquals(null, obj))
            return false;
        if (tika.words.internal.CollectionUtil.referenceEquals(this, obj))
            return true;
        // Exact class match; PreferredWidth is final, so this rejects only other types.
        if (obj.getClass() != PreferredWidth.class)
            return false;
        return equals((PreferredWidth) obj);
    }

    @Override
    public final int hashCode()
    {
        // Multiplication binds before XOR, so POINTS with raw value 100 gives 1191 ^ 100 = 1219.
        return type * 397 ^ rawValue;
    }

    @Override
    public final String toString()
    {
        switch (type)
        {
            case PreferredWidthType.AUTO:
                return "Auto";
            case PreferredWidthType.PERCENT:
                return tika.words.internal.NumberParser.formatNumber(getValue()) + '%';
            case PreferredWidthType.POINTS:
                return tika.words.internal.NumberParser.twipsToString(getRawPoints());
            default:
                return super.toString();
        }
    }

    /**
     Automatically determined width constraint value.
     */
    public static PreferredWidth AUTO;
    static {
        // Raw value 0, so getValue returns 0.
        AUTO = new PreferredWidth(PreferredWidthType.AUTO, 0);
    }

    private int type;

    private int declaredType;

    private int rawValue;
}
