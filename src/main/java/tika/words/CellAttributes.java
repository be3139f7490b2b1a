package tika.words;

/**
 * Direct, resolved and inherited cell attributes keyed by an integer.
 */
interface CellAttributes {
    /**
     * Three lookups per key (direct, resolved and inherited), plus setting and clearing.
     */
    Object getDirectCellAttr(int side);
    Object fetchCellAttr(int side);
    Object fetchInheritedCellAttr(int side);
    void setCellAttr(int side, Object value);
    void clearCellAttrs();
}
