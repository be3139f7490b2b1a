/*
 * Declares border-bottom-style, with all checks inherited from BorderStyleAttrBase.
 */
package tika.words;

final class BorderBottomStyleProperty extends BorderStyleAttrBase {

   BorderBottomStyleProperty() {
      super("border-bottom-style");
   }
}
