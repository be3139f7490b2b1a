/*
 * Defines background-color, initially TRANSPARENT, and applies a parsed value to tables, cell
 * formats, shapes and the document. Each apply method reads the value's first term and acts only
 * when its type code is 2, casting it to ColorTerm; applyColor is the shared step that sets
 * texture 0 and the color on a Shading.
 */
package tika.words;

import java.util.Iterator;

final class BackgroundColorProperty extends SingleTermProperty {

   BackgroundColorProperty() {
      super("background-color", false, CssValue.TRANSPARENT);
   }

   @Override
   final void applyToTable(PropertyValue pb, Table table) {
      Iterator it = null;
      pb.getCount();
      CssValue value = pb.getFirstTerm();
      Shading shdng = new Shading();
      applyColor(value, shdng);
      // Nothing is written to the table unless the Shading built from the value reports itself
      // visible.
      if(shdng.isVisible()) {
         it = table.getRows().iterator();

         while(it.hasNext()) {
            Row row = (Row)it.next();
            // Each row and each cell gets its own cloneOwnAttr() result rather than the shared
            // shdng instance.
            row.getRowProps().setShading(shdng.cloneOwnAttr());
            Iterator itCells = row.getCells().iterator();

            while(itCells.hasNext()) {
               Cell cl = (Cell)itCells.next();
               // cells that already carry attribute 3170 keep their own value
               if(!cl.getCellAttrs().hasAttr(3170)) {
                  cl.getCellAttrs().setShading(shdng.cloneOwnAttr());
               }
            }
         }
      }

   }

   @Override
   final void applyToCellFormat(PropertyValue pb, CellFormat cf) {
      pb.getCount();
      CssValue value = pb.getFirstTerm();
      applyColor(value, cf.getShading());
   }

   @Override
   final void applyToShape(PropertyValue pb, Shape shape) {
      pb.getCount();
      CssValue value = pb.getFirstTerm();
      if(value.getType() == 2) {
         shape.getFill().setColorValue(((ColorTerm)value).getColor());
      }

   }

   @Override
   final void applyToDocument(PropertyValue pb, Document doc) {
      pb.getCount();
      CssValue value = pb.getFirstTerm();
      if(value.getType() == 2) {
         // The page color takes the plain color from toColor(), not the ColorValue that shading
         // and fills receive.
         doc.setPageColor(((ColorTerm)value).getColor().toColor());
      }

   }

   @Override
   protected final boolean isValid(CssValue v) {
      return v.getType() == 2 || v.isSameAs(CssValue.TRANSPARENT);
   }

   private static void applyColor(CssValue value, Shading shading) {
      if(value.getType() == 2) {
         shading.setTexture(0);
         shading.setColorValue(((ColorTerm)value).getColor());
      }

   }
}
