/*
 * Describes background-color and carries a colour value onto document objects: a table's rows and
 * cells, a cell format, a shape's fill or the document's page colour. Each apply method takes the
 * first term and acts only when it has value type 2; accepts allows that type and transparent. Any
 * other term leaves the target untouched.
 */
package com.drarorel.tika.asp.words;

import java.util.Iterator;

final class BackgroundColorProperty extends PropertyDescriptor {
    BackgroundColorProperty() {
        super("background-color", false, CssValue.TRANSPARENT);
    }

    @Override
    final void applyToTable(CssPropertyValue pb, Table table) {
        pb.getCount();
        CssValue nb = pb.getFirstTerm();
        Shading shading = new Shading();
        applyShading(nb, shading);
        if (shading.isVisible()) {
            Iterator it = table.getRows().iterator();
            while (it.hasNext()) {
                Row row = (Row) it.next();
                row.getRowProperties().setShading(shading.cloneUninherited());
                Iterator it2 = row.getCells().iterator();
                while (it2.hasNext()) {
                    Cell cell = (Cell) it2.next();
                    // Cells that already carry their own shading keep it
                    if (!cell.getCellAttributes().containsKey(3170)) {
                        cell.getCellAttributes().setShading(shading.cloneUninherited());
                    }
                }
            }
        }
    }

    @Override
    final void applyToCellFormat(CssPropertyValue pb, CellFormat cellFormat) {
        pb.getCount();
        applyShading(pb.getFirstTerm(), cellFormat.getShading());
    }

    @Override
    final void applyToShape(CssPropertyValue pb, Shape shape) {
        pb.getCount();
        CssValue nb = pb.getFirstTerm();
        if (nb.getValueType() == 2) {
            shape.getFill().setForeColorInternal(((ColorValue) nb).getColor());
        }
    }

    @Override
    final void applyToDocument(CssPropertyValue pb, Document document) {
        pb.getCount();
        CssValue nb = pb.getFirstTerm();
        if (nb.getValueType() == 2) {
            // The page colour takes the colour converted by toColor, while the shading and the
            // shape fill take the colour object as it is.
            document.setPageColor(((ColorValue) nb).getColor().toColor());
        }
    }

    @Override
    protected final boolean accepts(CssValue nb) {
        if (nb.getValueType() == 2 || nb.matches(CssValue.TRANSPARENT)) {
            return true;
        }
        return false;
    }

    /**
     * Shared by the table and cell-format paths. A term of type 2 sets texture 0 and the pattern
     * colour, while any other term, such as transparent, leaves the shading as it was.
     */
    private static void applyShading(CssValue nb, Shading shading) {
        if (nb.getValueType() == 2) {
            shading.setTexture(0);
            shading.setBackgroundPatternColorData(((ColorValue) nb).getColor());
        }
    }
}
