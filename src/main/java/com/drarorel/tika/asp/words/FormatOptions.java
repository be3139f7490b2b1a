package com.drarorel.tika.asp.words;

/**
 * Contains format options.
 */
final class FormatOptions {
  /**
   * The default auto shape property.
   */
  private ThemeObjectDefault shapeDefault;

  /**
   * May be null; a null holder produces no spDef element in the theme's object defaults.
   */
  final ThemeObjectDefault getShapeDefault() {
    return this.shapeDefault;
  }

  final void setShapeDefault(ThemeObjectDefault value) {
    this.shapeDefault = value;
  }

  /**
   * The default line property.
   */
  private ThemeObjectDefault lineDefault;

  /**
   * Null means no lnDef element is written.
   */
  final ThemeObjectDefault getLineDefault() {
    return this.lineDefault;
  }

  final void setLineDefault(ThemeObjectDefault value) {
    this.lineDefault = value;
  }

  /**
   * The default text property.
   */
  private ThemeObjectDefault textDefault;

  /**
   * Null means no txDef element is written.
   */
  final ThemeObjectDefault getTextDefault() {
    return this.textDefault;
  }

  final void setTextDefault(ThemeObjectDefault value) {
    this.textDefault = value;
  }
}
