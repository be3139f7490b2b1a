package com.drarorel.tika.asp.words;

/**
 * Contains format options.
 */
final class FormatOptions {
  /**
   * The default auto shape property.
   */
  private PropertyHolder3 shapeDefault;

  /**
   * May be null; a null holder produces no spDef element in the theme's object defaults.
   */
  final PropertyHolder3 getShapeDefault() {
    return this.shapeDefault;
  }

  final void setShapeDefault(PropertyHolder3 value) {
    this.shapeDefault = value;
  }

  /**
   * The default line property.
   */
  private PropertyHolder3 lineDefault;

  /**
   * Null means no lnDef element is written.
   */
  final PropertyHolder3 getLineDefault() {
    return this.lineDefault;
  }

  final void setLineDefault(PropertyHolder3 value) {
    this.lineDefault = value;
  }

  /**
   * The default text property.
   */
  private PropertyHolder3 textDefault;

  /**
   * Null means no txDef element is written.
   */
  final PropertyHolder3 getTextDefault() {
    return this.textDefault;
  }

  final void setTextDefault(PropertyHolder3 value) {
    this.textDefault = value;
  }
}
