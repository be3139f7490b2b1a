/*
 * Offers a cell attribute at three lookup levels by integer key: set directly, with inheritance
 * applied, or inherited alone. setCellAttr stores one attribute on the object, and clearCellAttrs
 * removes them all.
 */
package com.drarorel.tika.asp.words;

/**
 * An object holding table cell attributes by key: a cell, or a document builder for the cell it
 * will insert. CellFormat reads and writes through it.
 */
interface CellAttrStore {
    /**
     * The attribute set on the object itself, or null.
     */
    Object getDirectCellAttr(int key);

    /**
     * The attribute set on the object, or else the one it inherits.
     */
    Object fetchCellAttr(int key);

    /**
     * The attribute the object inherits from its table style, row and defaults.
     */
    Object fetchInheritedCellAttr(int key);

    void setCellAttr(int key, Object value);

    void clearCellAttrs();
}
