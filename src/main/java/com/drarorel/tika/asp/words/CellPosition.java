/*
 * Pairs a cell with an index and the position CellMetrics computes for it once at construction, so
 * sorting by position does not compute it again.
 */
package com.drarorel.tika.asp.words;

final class CellPosition {
    private Cell cell;
    private int position;
    private int index;

    public CellPosition() {

    }
    
    CellPosition(Cell node, int index) {
        this.cell = node;
        this.index = index;
        this.position = CellMetrics.positionOf(cell);
    }

    final Cell getCell() {
        return cell;
    }

    final int getPosition() {
        return position;
    }

    final int getIndex() {
        return index;
    }
}
