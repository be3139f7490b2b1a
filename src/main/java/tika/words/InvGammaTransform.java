/*
 * A color transform that writes itself as an empty invGamma element under the given prefix, clones
 * itself as a new instance, and reports level 16.
 */
package tika.words;

import tika.words.internal.MessageFormatter;

final class InvGammaTransform extends ColorTransformBase {
  @Override
  public ContextNode getChild() {
    return new InvGammaTransform();
  }

  @Override
  public void setProperty(final String prefix, final DocxPartWriter writer) {
    writer.writeEmptyElement(MessageFormatter.format("{0}:invGamma", prefix));
  }

  @Override
  public int getLevel() {
    return 16;
  }
}
