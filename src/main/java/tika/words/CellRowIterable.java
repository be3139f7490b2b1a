package tika.words;

/**
 * {@link Iterable} over the cells of a row.
 */
interface CellRowIterable extends Iterable<Cell> {
    /**
     * Iterating yields Cell objects; row flags and borders come from separate accessors.
     */
    boolean isHeaderRow();
    boolean isLastRow();
    CellLocation getTopBorder();
    CellLocation getBottomBorder();
    ResultValue getShading();
    boolean isMerged();
}
