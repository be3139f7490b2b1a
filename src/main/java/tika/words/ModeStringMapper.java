/*
 * Converts namespace text to strict OOXML form when built with true, and to transitional form when
 * built with false.
 */
package tika.words;

import tika.words.internal.StringTransform;

final class ModeStringMapper implements StringTransform {
  private boolean encode;

  ModeStringMapper(final boolean encode) {
    this.encode = encode;
  }

  @Override
  public String transform(final String input) {
    return this.encode ? OoxmlNamespaces.toStrict(input) : OoxmlNamespaces.toTransitional(input);
  }
}
