/*
 * Describes "float" with none as its initial value and maps it onto tables and shapes: left and
 * right set a table's alignment, and for a shape they set its wrap type and position attributes.
 */
package com.drarorel.tika.asp.words;

final class FloatPropertyHandler extends PropertyDescriptor {

    FloatPropertyHandler() {
        super("float", false, CssValue.NONE);
    }
    
    @Override
    final void applyToTable(CssPropertyValue values, Table table) throws Exception {
        values.getCount();
        // Only the first term is read, and a value other than left or right leaves the table's
        // alignment as it was.
        CssValue val = values.getFirstTerm();
        if (val.matches(CssValue.RIGHT)) {
            table.setAlignment(2);
        }
        else if (val.matches(CssValue.LEFT)) {
            table.setAlignment(0);
        }
        // Text wrapping is set to 1 for every float value, none included, because this call sits
        // outside the if/else.
        table.setTextWrapping(1);
    }
    
    @Override
    protected final boolean accepts(CssValue value) {
        return 
            value.matches(CssValue.LEFT) ||
            value.matches(CssValue.RIGHT) ||
            value.matches(CssValue.NONE);
    }

    @Override
    final void applyToShape(CssPropertyValue values, Shape shape) {
        // Horizontal rules are left untouched.
        if (shape.isHorizontalRule()) {
            return;
        }
        
        // A shape whose value is none, or anything other than a single left or right, gets no
        // changes; the two branches differ only in the value of attribute 911 (1 or 3).
        if (values.matchesSingle(CssValue.LEFT)) {
            shape.setWrapType(2);
            shape.setShapeAttr(911, 1);
            shape.setRelativeVerticalPosition(3);
            shape.setAllowOverlap(false);
        } 
        else if (values.matchesSingle(CssValue.RIGHT)) {
            shape.setWrapType(2);
            shape.setShapeAttr(911, 3);
            shape.setRelativeVerticalPosition(3);
            shape.setAllowOverlap(false);
        }
    }
    
}
