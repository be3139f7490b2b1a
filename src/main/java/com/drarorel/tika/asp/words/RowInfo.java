/*
 * Carries one row's layout results: one CellInfo slot per grid column, whether the row only
 * continues vertical merges, the running count of such rows, a height adjustment for merged runs,
 * and heading flags. TableGridLayout fills all of these while it is being constructed.
 */
package com.drarorel.tika.asp.words;

final class RowInfo
{
    /**
     * The slot array has one entry per grid column. Every entry is null until the layout fills in
     * padding and cells.
     */
    RowInfo(int columns, Row srcRow)
    {
        this.cells = new CellInfo[columns];
        this.row = srcRow;
    }

    final Row getRow() {return this.row;}

    final CellInfo[] getCells() {return this.cells;}

    final boolean isVMergeContinued() {return this.vMergeContinued;}
    final void setVMergeContinued(boolean value) {this.vMergeContinued = value;}

    /**
     * Running total of rows, up to and including this one, in which every slot continues a
     * vertical merge.
     */
    final int getMergeRunCount() {return this.mergeRunCount;}
    final void setMergeRunCount(int value) {this.mergeRunCount = value;}

    final double getHeightAdjustment() { return this.heightAdjustment;}
    final void setHeightAdjustment(double value) {this.heightAdjustment = value;}

    final boolean isHeading() {return this.heading;}
    final void setHeading(boolean value) {this.heading = value;}

    final boolean hasHeadingBreakBefore(){return this.headingBreakBefore;}
    /**
     * Sets the flag whatever value is passed; once set, the flag stays set.
     */
    final void markHeadingBreakBefore(boolean value){this.headingBreakBefore = true;}

    final boolean hasHeadingBreakAfter(){return this.headingBreakAfter;}
    final void markHeadingBreakAfter(boolean value){this.headingBreakAfter = true;}
    
    private Row row;
    private CellInfo[] cells;

    private boolean vMergeContinued;
    private int mergeRunCount;
    private double heightAdjustment;

    private boolean heading;
    private boolean headingBreakBefore;
    private boolean headingBreakAfter;
}
