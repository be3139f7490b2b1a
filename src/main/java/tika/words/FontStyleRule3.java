/*
 * Style handler whose only effect is to replace the font-style property with italic.
 */
package tika.words;

final class FontStyleRule3 extends ElementStyleHandler {
  @Override
  protected final void applyAttributes(FlagHolder sourceNode, CopyOnWritePropertyMap formatting) {
    formatting.replace(new Property("font-style", CssValue.ITALIC));
  }
}
