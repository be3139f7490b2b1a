/*
 * Provides the shared formats and six-slot tables that StyleFactory3 reads. percentPadding and
 * percentSpacing turn a percentage into a fraction, so 85 becomes 0.85. Several fields refer to
 * the same arrays: sameAsSpan and spanIndexes are fullSpan, and zeroIndexes is zeroValues, so
 * writing an element through one name changes it for all of them.
 */
package tika.words;

final class StyleConstants
{
    static ColorInterpolator percentPadding(double percent)
    {
        return new ColorInterpolator(percent / 100.0);
    }

    static ShadeModifier percentSpacing(double percent)
    {
        return new ShadeModifier(percent / 100.0);
    }

    static int[] fullSpan = new int[] {4, 5, 6, 7, 8, 9};
    static int[] zeroValues = new int[] {0, 0, 0, 0, 0, 0};

    /**
     * Each slot is a fraction: 88.5 gives 0.885 and 30 gives 0.3.
     */
    static ContextNode[] defaultWidths = new ContextNode[] {percentPadding(88.5), percentPadding(55), percentPadding(78), percentPadding(92.5), percentPadding(70), percentPadding(30)};

    static int[] sameAsSpan = fullSpan;
    static ContextNode[] emptyValues = new ContextNode[] {null, null, null, null, null, null};

    static int[] spanIndexes = fullSpan;
    static ContextNode[] halfValues = new ContextNode[] {
            percentSpacing(50), percentSpacing(50), percentSpacing(50),
            percentSpacing(50), percentSpacing(50), percentSpacing(50)};

    static int[] zeroIndexes = zeroValues;
    static ContextNode[] altWidths = new ContextNode[] {percentPadding(5), percentPadding(55), percentPadding(78), percentPadding(15), percentPadding(70), percentPadding(30)};
}
