package com.drarorel.tika.asp.words;

/**
 * Holds default width, height and depth values.
 */
final class StyleOptions implements Cloneable {
  /**
   * The fields are ints, so a shallow copy is fully independent.
   */
  final StyleOptions copy() {
    return (StyleOptions)this.memberwiseClone();
  }

  int defaultWidth;
  int defaultHeight;
  int defaultDepth;

  StyleOptions() {
    // All three default to 0x400, which is 1024.
    defaultWidth = 0x400;
    defaultHeight = 0x400;
    defaultDepth = 0x400;
  }

  private Object memberwiseClone() {
    try {
      return this.clone();
    } catch (CloneNotSupportedException ex) {
      throw new IllegalStateException(ex);
    }
  }
}
