/*
 * Assigns 35 chart types the int codes 0 to 34 and converts between a code and two text forms: the
 * upper-case constant identifier, produced by getName and parsed back by fromName, and a
 * mixed-case label produced by toString. getValues and the length constant let callers walk every
 * code. Every member is static and none holds mutable state, so no order of calls is needed and
 * results depend only on the argument.
 */
package tika.words;

/**
 * Final with a private constructor, so it serves only as a namespace of int constants; callers
 * pass plain ints, and nothing at compile time stops a value outside 0 to 34, which the methods
 * below handle by returning a message or throwing.
 */
final public class ChartType {

    /**
     * Private so no instance can be created; every member is reached through the class name.
     */
    private ChartType() {
    }

    /**
     * Represents Area
     */
    public static final int AREA = 0;

    /**
     * Represents AreaStacked
     */
    public static final int AREA_STACKED = 1;

    /**
     * Represents AreaPercentStacked
     */
    public static final int AREA_PERCENT_STACKED = 2;

    /**
     * Represents Area3D
     */
    public static final int AREA_3_D = 3;

    /**
     * Represents Area3DStacked
     */
    public static final int AREA_3_D_STACKED = 4;

    /**
     * Represents Area3DPercentStacked
     */
    public static final int AREA_3_D_PERCENT_STACKED = 5;

    /**
     * Represents Bar
     */
    public static final int BAR = 6;

    /**
     * Represents BarStacked
     */
    public static final int BAR_STACKED = 7;

    /**
     * Represents BarPercentStacked
     */
    public static final int BAR_PERCENT_STACKED = 8;

    /**
     * Represents Bar3D
     */
    public static final int BAR_3_D = 9;

    /**
     * Represents Bar3DStacked
     */
    public static final int BAR_3_D_STACKED = 10;

    /**
     * Represents Bar3DPercentStacked
     */
    public static final int BAR_3_D_PERCENT_STACKED = 11;

    /**
     * Represents Bubble
     */
    public static final int BUBBLE = 12;

    /**
     * Represents Bubble3D
     */
    public static final int BUBBLE_3_D = 13;

    /**
     * Represents Column
     */
    public static final int COLUMN = 14;

    /**
     * Represents ColumnStacked
     */
    public static final int COLUMN_STACKED = 15;

    /**
     * Represents ColumnPercentStacked
     */
    public static final int COLUMN_PERCENT_STACKED = 16;

    /**
     * Represents Column3D
     */
    public static final int COLUMN_3_D = 17;

    /**
     * Represents Column3DStacked
     */
    public static final int COLUMN_3_D_STACKED = 18;

    /**
     * Represents Column3DPercentStacked
     */
    public static final int COLUMN_3_D_PERCENT_STACKED = 19;

    /**
     * Represents Column3DClustered
     */
    public static final int COLUMN_3_D_CLUSTERED = 20;

    /**
     * Represents Doughnut
     */
    public static final int DOUGHNUT = 21;

    /**
     * Represents Line
     */
    public static final int LINE = 22;

    /**
     * Represents LineStacked
     */
    public static final int LINE_STACKED = 23;

    /**
     * Represents LinePercentStacked
     */
    public static final int LINE_PERCENT_STACKED = 24;

    /**
     * Represents Line3D
     */
    public static final int LINE_3_D = 25;

    /**
     * Represents Pie
     */
    public static final int PIE = 26;

    /**
     * Represents Pie3D
     */
    public static final int PIE_3_D = 27;

    /**
     * Represents PieOfBar
     */
    public static final int PIE_OF_BAR = 28;

    /**
     * Represents PieOfPie
     */
    public static final int PIE_OF_PIE = 29;

    /**
     * Represents Radar
     */
    public static final int RADAR = 30;

    /**
     * Represents Scatter
     */
    public static final int SCATTER = 31;

    /**
     * Represents Stock
     */
    public static final int STOCK = 32;

    /**
     * Represents Surface
     */
    public static final int SURFACE = 33;

    /**
     * Represents Surface3D
     */
    public static final int SURFACE_3_D = 34;

    /**
     * value length
     */
    public static final int length = 35;

    /**
     * Returns the constant's identifier exactly as declared: getName(12) gives "BUBBLE" and
     * getName(20) gives "COLUMN_3_D_CLUSTERED". The result is the string fromName accepts, so
     * fromName(getName(v)) returns v for any v from 0 to 34.
     */
    public static String getName(final int value) {
        // The case labels are the constants themselves, so the mapping follows the declared
        // values, and each code from 0 to 34 has exactly one case.
        switch (value) {
            case ChartType.AREA:
                return "AREA";
            case ChartType.AREA_STACKED:
                return "AREA_STACKED";
            case ChartType.AREA_PERCENT_STACKED:
                return "AREA_PERCENT_STACKED";
            case ChartType.AREA_3_D:
                return "AREA_3_D";
            case ChartType.AREA_3_D_STACKED:
                return "AREA_3_D_STACKED";
            case ChartType.AREA_3_D_PERCENT_STACKED:
                return "AREA_3_D_PERCENT_STACKED";
            case ChartType.BAR:
                return "BAR";
            case ChartType.BAR_STACKED:
                return "BAR_STACKED";
            case ChartType.BAR_PERCENT_STACKED:
                return "BAR_PERCENT_STACKED";
            case ChartType.BAR_3_D:
                return "BAR_3_D";
            case ChartType.BAR_3_D_STACKED:
                return "BAR_3_D_STACKED";
            case ChartType.BAR_3_D_PERCENT_STACKED:
                return "BAR_3_D_PERCENT_STACKED";
            case ChartType.BUBBLE:
                return "BUBBLE";
            case ChartType.BUBBLE_3_D:
                return "BUBBLE_3_D";
            case ChartType.COLUMN:
                return "COLUMN";
            case ChartType.COLUMN_STACKED:
                return "COLUMN_STACKED";
            case ChartType.COLUMN_PERCENT_STACKED:
                return "COLUMN_PERCENT_STACKED";
            case ChartType.COLUMN_3_D:
                return "COLUMN_3_D";
            case ChartType.COLUMN_3_D_STACKED:
                return "COLUMN_3_D_STACKED";
            case ChartType.COLUMN_3_D_PERCENT_STACKED:
                return "COLUMN_3_D_PERCENT_STACKED";
            case ChartType.COLUMN_3_D_CLUSTERED:
                return "COLUMN_3_D_CLUSTERED";
            case ChartType.DOUGHNUT:
                return "DOUGHNUT";
            case ChartType.LINE:
                return "LINE";
            case ChartType.LINE_STACKED:
                return "LINE_STACKED";
            case ChartType.LINE_PERCENT_STACKED:
                return "LINE_PERCENT_STACKED";
            case ChartType.LINE_3_D:
                return "LINE_3_D";
            case ChartType.PIE:
                return "PIE";
            case ChartType.PIE_3_D:
                return "PIE_3_D";
            case ChartType.PIE_OF_BAR:
                return "PIE_OF_BAR";
            case ChartType.PIE_OF_PIE:
                return "PIE_OF_PIE";
            case ChartType.RADAR:
                return "RADAR";
            case ChartType.SCATTER:
                return "SCATTER";
            case ChartType.STOCK:
                return "STOCK";
            case ChartType.SURFACE:
                return "SURFACE";
            case ChartType.SURFACE_3_D:
                return "SURFACE_3_D";
            // Out-of-range input, such as -1 or 35, does not throw; it returns this message, which
            // fromName in turn rejects with IllegalArgumentException.
            default:
                return "Unknown ChartType value.";
        }
    }

    /**
     * Static overload taking the int code, not an override of Object.toString. Returns a
     * mixed-case label without underscores: toString(3) gives "Area3D" and toString(26) gives
     * "Pie". These labels are not accepted by fromName, which matches only the upper-case
     * identifiers from getName, so fromName("Area3D") throws.
     */
    public static String toString(final int value) {
        switch (value) {
            case ChartType.AREA:
                return "Area";
            case ChartType.AREA_STACKED:
                return "AreaStacked";
            case ChartType.AREA_PERCENT_STACKED:
                return "AreaPercentStacked";
            case ChartType.AREA_3_D:
                return "Area3D";
            case ChartType.AREA_3_D_STACKED:
                return "Area3DStacked";
            case ChartType.AREA_3_D_PERCENT_STACKED:
                return "Area3DPercentStacked";
            case ChartType.BAR:
                return "Bar";
            case ChartType.BAR_STACKED:
                return "BarStacked";
            case ChartType.BAR_PERCENT_STACKED:
                return "BarPercentStacked";
            case ChartType.BAR_3_D:
                return "Bar3D";
            case ChartType.BAR_3_D_STACKED:
                return "Bar3DStacked";
            case ChartType.BAR_3_D_PERCENT_STACKED:
                return "Bar3DPercentStacked";
            case ChartType.BUBBLE:
                return "Bubble";
            case ChartType.BUBBLE_3_D:
                return "Bubble3D";
            case ChartType.COLUMN:
                return "Column";
            case ChartType.COLUMN_STACKED:
                return "ColumnStacked";
            case ChartType.COLUMN_PERCENT_STACKED:
                return "ColumnPercentStacked";
            case ChartType.COLUMN_3_D:
                return "Column3D";
            case ChartType.COLUMN_3_D_STACKED:
                return "Column3DStacked";
            case ChartType.COLUMN_3_D_PERCENT_STACKED:
                return "Column3DPercentStacked";
            case ChartType.COLUMN_3_D_CLUSTERED:
                return "Column3DClustered";
            case ChartType.DOUGHNUT:
                return "Doughnut";
            case ChartType.LINE:
                return "Line";
            case ChartType.LINE_STACKED:
                return "LineStacked";
            case ChartType.LINE_PERCENT_STACKED:
                return "LinePercentStacked";
            case ChartType.LINE_3_D:
                return "Line3D";
            case ChartType.PIE:
                return "Pie";
            case ChartType.PIE_3_D:
                return "Pie3D";
            case ChartType.PIE_OF_BAR:
                return "PieOfBar";
            case ChartType.PIE_OF_PIE:
                return "PieOfPie";
            case ChartType.RADAR:
                return "Radar";
            case ChartType.SCATTER:
                return "Scatter";
            case ChartType.STOCK:
                return "Stock";
            case ChartType.SURFACE:
                return "Surface";
            case ChartType.SURFACE_3_D:
                return "Surface3D";
            // Out-of-range codes return the same text as in getName rather than throwing.
            default:
                return "Unknown ChartType value.";
        }
    }

    /**
     * Parses an identifier from getName back to its code by testing the names in declaration order
     * and returning on the first match, so at most 35 comparisons run. Matching uses String.equals
     * and is case-sensitive with no trimming: "BUBBLE" gives 12, while "Bubble" or " BUBBLE" match
     * nothing and end in the exception.
     */
    public static int fromName(String name) {
        // The literal is the receiver of equals, so a null name matches nothing and reaches the
        // exception at the end instead of throwing NullPointerException.
        if ("AREA".equals(name)) {
            return ChartType.AREA;
        }
        if ("AREA_STACKED".equals(name)) {
            return ChartType.AREA_STACKED;
        }
        if ("AREA_PERCENT_STACKED".equals(name)) {
            return ChartType.AREA_PERCENT_STACKED;
        }
        if ("AREA_3_D".equals(name)) {
            return ChartType.AREA_3_D;
        }
        if ("AREA_3_D_STACKED".equals(name)) {
            return ChartType.AREA_3_D_STACKED;
        }
        if ("AREA_3_D_PERCENT_STACKED".equals(name)) {
            return ChartType.AREA_3_D_PERCENT_STACKED;
        }
        if ("BAR".equals(name)) {
            return ChartType.BAR;
        }
        if ("BAR_STACKED".equals(name)) {
            return ChartType.BAR_STACKED;
        }
        if ("BAR_PERCENT_STACKED".equals(name)) {
            return ChartType.BAR_PERCENT_STACKED;
        }
        if ("BAR_3_D".equals(name)) {
            return ChartType.BAR_3_D;
        }
        if ("BAR_3_D_STACKED".equals(name)) {
            return ChartType.BAR_3_D_STACKED;
        }
        if ("BAR_3_D_PERCENT_STACKED".equals(name)) {
            return ChartType.BAR_3_D_PERCENT_STACKED;
        }
        if ("BUBBLE".equals(name)) {
            return ChartType.BUBBLE;
        }
        // BUBBLE_3_D is tested after BUBBLE; since equals compares whole strings, "BUBBLE" never
        // matches the longer name, so the order of tests does not change any result.
        if ("BUBBLE_3_D".equals(name)) {
            return ChartType.BUBBLE_3_D;
        }
        if ("COLUMN".equals(name)) {
            return ChartType.COLUMN;
        }
        if ("COLUMN_STACKED".equals(name)) {
            return ChartType.COLUMN_STACKED;
        }
        if ("COLUMN_PERCENT_STACKED".equals(name)) {
            return ChartType.COLUMN_PERCENT_STACKED;
        }
        if ("COLUMN_3_D".equals(name)) {
            return ChartType.COLUMN_3_D;
        }
        if ("COLUMN_3_D_STACKED".equals(name)) {
            return ChartType.COLUMN_3_D_STACKED;
        }
        if ("COLUMN_3_D_PERCENT_STACKED".equals(name)) {
            return ChartType.COLUMN_3_D_PERCENT_STACKED;
        }
        if ("COLUMN_3_D_CLUSTERED".equals(name)) {
            return ChartType.COLUMN_3_D_CLUSTERED;
        }
        if ("DOUGHNUT".equals(name)) {
            return ChartType.DOUGHNUT;
        }
        if ("LINE".equals(name)) {
            return ChartType.LINE;
        }
        if ("LINE_STACKED".equals(name)) {
            return ChartType.LINE_STACKED;
        }
        if ("LINE_PERCENT_STACKED".equals(name)) {
            return ChartType.LINE_PERCENT_STACKED;
        }
        if ("LINE_3_D".equals(name)) {
            return ChartType.LINE_3_D;
        }
        if ("PIE".equals(name)) {
            return ChartType.PIE;
        }
        if ("PIE_3_D".equals(name)) {
            return ChartType.PIE_3_D;
        }
        if ("PIE_OF_BAR".equals(name)) {
            return ChartType.PIE_OF_BAR;
        }
        if ("PIE_OF_PIE".equals(name)) {
            return ChartType.PIE_OF_PIE;
        }
        if ("RADAR".equals(name)) {
            return ChartType.RADAR;
        }
        if ("SCATTER".equals(name)) {
            return ChartType.SCATTER;
        }
        if ("STOCK".equals(name)) {
            return ChartType.STOCK;
        }
        if ("SURFACE".equals(name)) {
            return ChartType.SURFACE;
        }
        // Last test; SURFACE_3_D is 34, the highest code and one below length.
        if ("SURFACE_3_D".equals(name)) {
            return ChartType.SURFACE_3_D;
        }
        // Reached for null, for any spelling not tested above, and for the "Unknown ChartType
        // value." text that getName returns for bad codes.
        throw new IllegalArgumentException("Unknown ChartType name.");
    }

    /**
     * Builds a new array on each call, so a caller may change or sort its copy without affecting
     * other callers. The entries run in ascending order, so getValues()[i] equals i for i from 0
     * to 34, and the array's length equals the length constant, 35.
     */
    public static int[] getValues() {
        // Entries follow declaration order; a new type needs its constant, its cases in getName
        // and toString, its test in fromName, an entry here and a larger length, or the methods
        // fall out of step.
        return new int[]
                {
                        ChartType.AREA,
                        ChartType.AREA_STACKED,
                        ChartType.AREA_PERCENT_STACKED,
                        ChartType.AREA_3_D,
                        ChartType.AREA_3_D_STACKED,
                        ChartType.AREA_3_D_PERCENT_STACKED,
                        ChartType.BAR,
                        ChartType.BAR_STACKED,
                        ChartType.BAR_PERCENT_STACKED,
                        ChartType.BAR_3_D,
                        ChartType.BAR_3_D_STACKED,
                        ChartType.BAR_3_D_PERCENT_STACKED,
                        ChartType.BUBBLE,
                        ChartType.BUBBLE_3_D,
                        ChartType.COLUMN,
                        ChartType.COLUMN_STACKED,
                        ChartType.COLUMN_PERCENT_STACKED,
                        ChartType.COLUMN_3_D,
                        ChartType.COLUMN_3_D_STACKED,
                        ChartType.COLUMN_3_D_PERCENT_STACKED,
                        ChartType.COLUMN_3_D_CLUSTERED,
                        ChartType.DOUGHNUT,
                        ChartType.LINE,
                        ChartType.LINE_STACKED,
                        ChartType.LINE_PERCENT_STACKED,
                        ChartType.LINE_3_D,
                        ChartType.PIE,
                        ChartType.PIE_3_D,
                        ChartType.PIE_OF_BAR,
                        ChartType.PIE_OF_PIE,
                        ChartType.RADAR,
                        ChartType.SCATTER,
                        ChartType.STOCK,
                        ChartType.SURFACE,
                        ChartType.SURFACE_3_D,
                };
    }
}
