/*
 * Declares border-bottom-color, taking its color-or-transparent rule from ColorValueProperty.
 */
package tika.words;

final class BorderBottomColorProperty extends ColorValueProperty {

   BorderBottomColorProperty() {
      super("border-bottom-color");
   }
}
