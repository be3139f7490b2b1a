/*
 * Style handler whose only effect is to replace the display property with block.
 */
package tika.words;

final class DisplayBlockStyleRule extends ElementStyleHandler {
  @Override
  protected final void applyAttributes(FlagHolder sourceNode, CopyOnWritePropertyMap formatting) {
    formatting.replace(new Property("display", CssValue.BLOCK));
  }
}
