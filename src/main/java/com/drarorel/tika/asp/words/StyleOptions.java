package com.drarorel.tika.asp.words;

/**
 * Holds the theme font languages of the document (RTF \\themelang, \\themelangfe and
 * \\themelangcs): the language ids that pick the theme's script font for Latin, East Asian and
 * complex script text.
 */
final class StyleOptions implements Cloneable {
  /**
   * The fields are ints, so a shallow copy is fully independent.
   */
  final StyleOptions copy() {
    return (StyleOptions)this.memberwiseClone();
  }

  int themeLang;
  int themeLangFe;
  int themeLangCs;

  StyleOptions() {
    // All three default to 0x400 (1024), the neutral language: no script font is looked up.
    themeLang = 0x400;
    themeLangFe = 0x400;
    themeLangCs = 0x400;
  }

  private Object memberwiseClone() {
    try {
      return this.clone();
    } catch (CloneNotSupportedException ex) {
      throw new IllegalStateException(ex);
    }
  }
}
