/*
 * Replaces one color with another: visitStream installs a single ColorMap from first to second on
 * the image's attributes, while transform returns second for any color equal to first and passes
 * other colors through.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * 替换映射器
 */
public final class ReplacementMapper extends ByteStreamProcessor {

  private Color2 first;
  private Color2 second;
  private ColorMap[] replacements;

  public ReplacementMapper(Color2 first, Color2 second) {
    this.first = first;
    this.second = second;
    replacements = new ColorMap[] {new ColorMap(this.first, this.second)};
  }

  @Override
  public final void visitStream(ImageShape stream) {
    ImageAttributes imageAttributes = stream.getAttributes();
    imageAttributes.setColorMaps(replacements);
  }

  @Override
  public final Color2 transform(Color2 color) {
    return color.equals(first) ? second : color;
  }
}
