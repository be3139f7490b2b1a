/*
 * Styles an element as a block, and when mode is 2 also replaces its bottom margin with
 * LengthValue2(1.0, 7).
 */
package tika.words;

final class BlockElementStyler extends ElementStyleHandler {
  
  private int mode;
  
  BlockElementStyler(int mode) {
    this.mode = mode;
  }
  
  @Override
  protected final void applyStyle(FlagHolder flags, CopyOnWritePropertyMap props) {
    props.replace(new Property(
      "display", CssValue.BLOCK));
    if (mode == 2) {
      props.replace(new Property(
        "margin-bottom", new LengthValue2(1.0, 7)));
    }
  }

}
