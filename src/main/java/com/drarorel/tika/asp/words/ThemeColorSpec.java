/*
 * Holds three integers for an indexed colour in mutable, package-visible fields that other code
 * reads and writes directly; the class adds no behaviour.
 */
package com.drarorel.tika.asp.words;

/**
 * A color written by index with two byte-sized modifiers: the color table index (key 500), the
 * byte stored under key 520 and the byte stored under key 510. A modifier of 255 (key 520) or 0
 * (key 510) means "not set".
 */
final class ThemeColorSpec {
  int colorIndex;
  int frameColor;
  int borderWidth;

  /**
   * Values are stored as given, without checks.
   */
  ThemeColorSpec(int colorIndex, int frameColor, int borderWidth) {
    this.colorIndex = colorIndex;
    this.frameColor = frameColor;
    this.borderWidth = borderWidth;
  }
}
