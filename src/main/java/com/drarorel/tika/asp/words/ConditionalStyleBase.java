/*
 * Drives conditional styling for one cell. apply stores the visitor and destination in shared
 * fields, then calls applyStyleFlag once for each condition the cell meets. The calls follow a
 * fixed order: band flags, then the first and last column, then the first and last row, then the
 * four corners. This means a later condition's writes reach target after an earlier one's.
 */
package com.drarorel.tika.asp.words;

abstract class ConditionalStyleBase {
    protected TableStyleVisitor styleOptions;
    protected AttrCollection target;

    /**
     * Both fields must be assigned before any applyStyleFlag call, because subclasses read them
     * during the call.
     */
    final void apply(TableStyleVisitor visitor, AttrCollection destination) throws Exception {
        styleOptions = visitor;
        target = destination;
        if (styleOptions.isRowBandCell())
            applyStyleFlag(styleOptions.getRowBandType());

        if (styleOptions.isColBandCell())
            applyStyleFlag(styleOptions.getCellBandType());

        if (styleOptions.isFirstColumnCell())
            applyStyleFlag(2);

        if (styleOptions.isLastColumnCell())
            applyStyleFlag(4);

        if (styleOptions.isFirstRowCell())
            applyStyleFlag(1);

        if (styleOptions.isLastRowCell())
            applyStyleFlag(3);

        if (styleOptions.isTopLeftCell())
            applyStyleFlag(9);

        if (styleOptions.isTopRightCell())
            applyStyleFlag(10);

        if (styleOptions.isBottomLeftCell())
            applyStyleFlag(11);

        if (styleOptions.isBottomRightCell())
            applyStyleFlag(12);
    }

    protected abstract void applyStyleFlag(int styleType) throws Exception;
}
