/*
 * Inverts each RGB channel and keeps alpha, so (a, 10, 200, 255) becomes (a, 245, 55, 0); it
 * writes an empty inv element and reports level 15.
 */
package tika.words;

import tika.words.internal.ColorValue;
import tika.words.internal.MessageFormatter;

final class InvertColorTransform extends ColorTransformBase {
  @Override
  public ColorValue apply(final ColorValue color) {
    return new ColorValue(color.getAlpha(), 255 - color.getRed(), 255 - color.getGreen(), 255 - color.getBlue());
  }

  @Override
  public ContextNode getChild() {
    return new InvertColorTransform();
  }

  @Override
  public void setProperty(final String prefix, final DocxPartWriter writer) {
    writer.writeEmptyElement(MessageFormatter.format("{0}:inv", prefix));
  }

  @Override
  public int getLevel() {
    return 15;
  }
}
