/*
 * Holds one grid slot of a table row: a private copy of the cell format plus the source cell, or a
 * null cell for a padding slot. The layout code creates slots through the three factories and sets
 * the horizontal span, vertical span and remaining row span afterwards. All three spans start at
 * 1.
 */
package com.drarorel.tika.asp.words;

/**
 * One grid position of a table row and the format that applies to it.
 */
final class CellInfo
{
    private CellInfo(CellProperties format, Cell cell)
    {
        this.cellFormat = format;
        this.cell = cell;
    }

    /**
     * Deep-clones the format so later changes to this slot, such as the width set from a
     * horizontal span, do not change the source cell's attributes.
     */
    static CellInfo create(CellProperties format, Cell cell)
    {
        return new CellInfo((CellProperties)format.deepClone(), cell);
    }

    /**
     * Builds the slot for a grid column that a wider cell also covers: a clone marked with
     * horizontal merge value 2, with all six borders set again from the given format.
     */
    static CellInfo createMerged(CellProperties format, Cell cell)
    {
        CellInfo newCell = create(format, cell);
        CellProperties cf = newCell.cellFormat;

        cf.setHorizontalMerge(2);
        cf.setTopBorder(format.getTopBorder());
        cf.setLeftBorder(format.getLeftBorder());
        cf.setBottomBorder(format.getBottomBorder());
        cf.setRightBorder(format.getRightBorder());
        cf.setDiagonalDownBorder(format.getDiagonalDownBorder());
        cf.setDiagonalUpBorder(format.getDiagonalUpBorder());

        return newCell;
    }

    static CellInfo createEmpty()
    {
        return new CellInfo(new CellProperties(), null);
    }

    final CellProperties getFormat() { return this.cellFormat;}

    final Cell getCell() {return this.cell;}

    /**
     * Padding slots are the ones made by createEmpty, which passes a null cell.
     */
    final boolean isPadding() {return this.cell == null;}

    final int getHorizontalSpan() {return this.horizontalSpan;}
    final void setHorizontalSpan(int value) {this.horizontalSpan = value;}

    final int getVerticalSpan() {return this.verticalSpan;}
    final void setVerticalSpan(int value) {this.verticalSpan = value;}

    final int getRemainingRowSpan() {return this.remainingRowSpan;}
    final void setRemainingRowSpan(int value) {this.remainingRowSpan = value;}

    private CellProperties cellFormat;
    private Cell cell;
    private int horizontalSpan = 1;
    private int verticalSpan = 1;
    private int remainingRowSpan = 1;
}
