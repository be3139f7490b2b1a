/*
 * Style handler that leaves the property map unchanged for its element.
 */
package tika.words;

final class NoOpStyleRule extends ElementStyleHandler {
  @Override
  protected final void applyAttributes(FlagHolder sourceNode, CopyOnWritePropertyMap parameters) {}
}
