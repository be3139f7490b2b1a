/*
 * Mutable set of display flags, a precision and a scale, where copy returns a field-by-field
 * clone.
 */
package com.drarorel.tika.asp.words;

final class DisplayOptions implements Cloneable {

  final DisplayOptions copy() {
    return (DisplayOptions) memberwiseClone();
  }

  final boolean isVisible() {
    return visible;
  }

  final void setVisible(boolean value) {
    visible = value;
  }

  final boolean isInverted() {
    return inverted;
  }

  final void setInverted(boolean value) {
    inverted = value;
  }

  final boolean isSmooth() {
    return smooth;
  }

  final void setSmooth(boolean value) {
    smooth = value;
  }

  final int getPrecision() {
    return precision;
  }

  final void setPrecision(int value) {
    precision = value;
  }

  final double getScale() {
    return scale;
  }

  final void setScale(double value) {
    // Zero, negative and NaN values are ignored and the previous scale is kept, which is 0.0 until
    // a positive value is set.
    if (value > 0.0D)
      scale = value;
  }

  private Object memberwiseClone() {
    try {
      return clone();
    } catch (CloneNotSupportedException e) {
      // Turns the checked clone exception into an unchecked one, so callers need not declare it.
      throw new IllegalStateException(e);
    }
  }

  private boolean visible;
  private boolean inverted;
  private boolean smooth;
  private int precision;
  private double scale;
}
