/*
 * Style handler that sets the element's display to block and then passes it to the inherited
 * applyAlign helper with false.
 */
package tika.words;

final class DisplayBlockChildStyleRule extends ElementStyleHandler {
  @Override
  protected final void applyAttributes(FlagHolder node, CopyOnWritePropertyMap attributes) {
    attributes.replace(new Property("display", CssValue.BLOCK));
    applyAlign(node, attributes, false);
  }
}
