/*
 * Represents a formula range named by a direction keyword, relative to the table cell that holds
 * the formula, and hands out a CellIterator over it. parseRange maps the keyword to a direction
 * and checks the start cell against the table edge. The region answers the FormulaCellRange
 * queries with fixed values. The exception is getShading, which depends on whether the direction
 * is vertical or horizontal.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.ref.Ref;

import java.util.Iterator;

final class TableRegion implements FormulaCellRange
{
    private TableRegion(final CellReference source, final int direction) {
        this.source = source;
        this.direction = direction;
    }
    
    // Directions: 0 = above, 1 = below, 2 = left, 3 = right.
    static Value parseRange(final FieldFormulaContext context, final String keyword, final Ref<FormulaCellRange> range) {
        // Cleared first, so a caller sees a range only when null is returned after a successful
        // parse. A null result with no range means the keyword is not a direction.
        range.set(null);
        int direction = 0;
        // The table holds three spellings per direction in groups: indexes 0-2 are above, 3-5
        // left, 6-8 below and 9-11 right. For example, links upper-cases to LINKS at index 4,
        // which gives direction 2.
        switch (TableRegion.directionKeywords.indexOf(keyword.toUpperCase())) {
        case 0: {
        }
        case 1: {
        }
        case 2: {
            direction = 0;
            break;
        }
        case 3: {
        }
        case 4: {
        }
        case 5: {
            direction = 2;
            break;
        }
        case 6: {
        }
        case 7: {
        }
        case 8: {
            direction = 1;
            break;
        }
        case 9: {
        }
        case 10: {
        }
        case 11: {
            direction = 3;
            break;
        }
        default: {
            return null;
        }
        }
        if (context.getCell() == null) {
            return new ErrorValue("!The Formula Not In Table");
        }
        final CellReference start = new CellReference(context.getCell());
        // Going left from the first column or above from the first row is an error. Going below
        // from the last row or right from the last column yields 0.
        switch (direction) {
        case 2: {
            if (start.isFirstColumn()) {
                return new ErrorValue("!Table Index Cannot be Zero");
            }
            break;
        }
        case 1: {
            if (start.isLastRow()) {
                return new NumberValue(0.0);
            }
            break;
        }
        case 3: {
            if (start.isLastColumn()) {
                return new NumberValue(0.0);
            }
            break;
        }
        default: {
            if (start.isFirstRow()) {
                return new ErrorValue("!Table Index Cannot be Zero");
            }
            break;
        }
        }
        range.set(new TableRegion(start, direction));
        return null;
    }
    
    @Override
    public final Iterator<Cell> iterator() {
        try {
            return CellIterator.forRange(this);
        }
        catch (Exception ex) {
            // Wraps any exception from building the iterator, since iterator() here declares no
            // checked exceptions.
            throw new RuntimeException(ex);
        }
    }
    
    @Override
    public final boolean isFirstRow() {
        return false;
    }
    
    @Override
    public final boolean isLastRow() {
        return false;
    }
    
    @Override
    public final CellReference getTopBorder() {
        return null;
    }
    
    @Override
    public final CellReference getBottomBorder() {
        return null;
    }
    
    @Override
    public final Value getShading() {
        // Horizontal ranges (orientation 0) give FallbackZero.INSTANCE, and vertical ones give a
        // NumberValue of 0.
        switch (this.getOrientation()) {
        case 0: {
            return FallbackZero.INSTANCE;
        }
        case 1: {
            return new NumberValue(0.0);
        }
        default: {
            throw new IllegalArgumentException();
        }
        }
    }
    
    @Override
    public final boolean isMerged() {
        return false;
    }
    
    final CellReference getSource() {
        return this.source;
    }
    
    final int getDirection() {
        return this.direction;
    }
    
    private int getOrientation() {
        switch (this.direction) {
        case 0: {
        }
        case 1: {
            return 1;
        }
        case 2: {
        }
        case 3: {
            return 0;
        }
        default: {
            throw new IllegalArgumentException();
        }
        }
    }
    
    private static final com.drarorel.tika.asp.words.internal.KeywordTable directionKeywords = new com.drarorel.tika.asp.words.internal.KeywordTable(new String[] { "ABOVE", "\u00dcBER", "ENCIMA", "LEFT", "LINKS", "IZQUIERDA", "BELOW", "UNTER", "DEBAJO", "RIGHT", "RECHTS", "DERECHA" });
    private CellReference source;
    private int direction;
}
