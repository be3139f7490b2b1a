/*
 * Reads the first term of a background-color declaration once and, when its type code is 2 and it
 * is therefore read as a ColorTerm, puts that color on a Shading with texture 0.
 */
package tika.words;

import tika.words.internal.ColorValue;

final class BackgroundColorHelper {

   BackgroundColorHelper(CssDeclarations css) {
      this(css.getDeclaration("background-color"));
   }

   BackgroundColorHelper(Declaration ci) {
      // A missing declaration, or any other term type, leaves hasColor false, so applyTo changes
      // nothing.
      if(ci != null) {
         ci.getValue().getCount();
         CssValue value = ci.getValue().getFirstTerm();
         if(value.getType() == 2) {
            this.hasColor = true;
            this.color = ((ColorTerm)value).getColor();
         }

      }
   }

   final void applyTo(Shading shd) {
      if(this.hasColor) {
         shd.setTexture(0);
         shd.setColorValue(this.color);
      }

   }

   private ColorValue color;
   private boolean hasColor;
}
