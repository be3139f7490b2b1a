/*
 * Walks the cells of a TableRegion in one direction, skipping cells that continue a merged cell.
 * forRange picks the cursor class from the region's direction code, and each subclass moves the
 * shared cellEnumerator in hasMoreInDirection. hasNext does the moving and caches the cell, while
 * next only returns that cached cell. So a caller must call hasNext exactly once before each next.
 */
package com.drarorel.tika.asp.words;

import java.util.Iterator;

abstract class CellIterator implements Iterator
{
    /**
     * hasNext reads cellEnumerator.getCell() right after a true result, so an implementation must
     * leave the cursor on the next cell whenever it returns true.
     */
    protected abstract boolean hasMoreInDirection();
    
    protected CellIterator(final TableRegion range0) {
        this.range = range0;
        this.cellEnumerator = this.range.getSource().copy();
    }
    
    public static CellIterator forRange(final TableRegion range0) {
        CellIterator result0 = null;
        // Codes 0 and 1 fall through to the same cursor type, as do codes 2 and 3. Any other code
        // throws.
        switch (range0.getDirection()) {
        case 0: {
        }
        case 1: {
            result0 = new ColumnWidthCursor(range0);
            break;
        }
        case 2: {
        }
        case 3: {
            result0 = new DirectionalElement(range0);
            break;
        }
        default:
            throwUnknownDirection();
            break;
        }
        return result0;
    }
    
	protected static void throwUnknownDirection() {
		throw new IllegalStateException("Unknown cell enumeration direction.");
    }
    
    // Advances past cells that only continue a merged cell.
    @Override
    public boolean hasNext() {
        boolean hasCell;
        do {
            hasCell = this.hasMoreInDirection();
            this.nextCell = (hasCell ? this.cellEnumerator.getCell() : null);
            if (!hasCell) {
                break;
            }
        } while (isMergedContinuation(this.nextCell));
        return hasCell;
    }
    
	private static boolean isMergedContinuation(final Cell cell) {
		return cell.getCellAttributes().getVerticalMerge() == CellMerge.PREVIOUS
				|| cell.getCellAttributes().getHorizontalMerge() == CellMerge.PREVIOUS;
	}
   
    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public Object next() {
        return this.nextCell;
    }
    
    private com.drarorel.tika.asp.words.Cell nextCell;
    protected TableRegion range;
    protected CellReference cellEnumerator;
}
