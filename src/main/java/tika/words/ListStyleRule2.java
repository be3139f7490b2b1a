/*
 * Style handler that makes the element a block and picks its list-style-type. The choice depends
 * on how many ol, ul, dir or menu prefixes appear along its getNext chain: none gives disc, one
 * gives circle, two or more give square. It also sets -aw-padding-start to a length of 40.
 */
package tika.words;

final class ListStyleRule2 extends ElementStyleHandler {
  @Override
  protected final void applyAttributes(FlagHolder listElement, CopyOnWritePropertyMap attributes) {
    attributes.replace(new Property("display", CssValue.BLOCK));
    // Count enclosing list elements, up to two levels.
    int depth = 0;
    XmlNode n = listElement.getNext();
    // The loop stops once depth reaches 2, because any larger count still selects square.
    while (n != null && depth < 2) {
      if ("ol".equals(n.getPrefix()) || "ul".equals(n.getPrefix()) || "dir".equals(n.getPrefix()) || "menu".equals(n.getPrefix()))
        depth++;
      n = n.getNext();
    }
    CssValue listStyle;
    switch (depth) {
      case 0:
        listStyle = CssValue.DISC;
        break;
      case 1:
        listStyle = CssValue.CIRCLE;
        break;
      default:
        listStyle = CssValue.SQUARE;
        break;
    }
    attributes.replace(new Property("list-style-type", listStyle));
    attributes.replace(new Property("-aw-padding-start", new LengthValue2(40.0D, 6)));
  }
}
