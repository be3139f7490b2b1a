/*
 * Stores a style record as a fixed-layout array of 16 values and hosts the factory that picks a
 * TypedEntry subclass. The public constructor puts a constant string in slot 0 and its thirteen
 * arguments into slots 1 to 13 in order. setText fills slot 14. takeBytes hands slot 15 to the
 * caller and clears it, so an immediate second call returns null.
 */
package com.drarorel.tika.asp.words.internal;

import java.awt.Color;

public class StyleBlock {

  private Object[] values;

  static TypedEntry create(Class type, Object value,
                           boolean array, boolean hasDefault,
                           Object defaultValue) {
    return createEntry(type, value, array, hasDefault, defaultValue);
  }

  private static TypedEntry createEntry(Class type, Object value,
                                      boolean array, boolean hasDefault,
                                      Object defaultValue) {
    // A non-null value gives a ConstantEntry even when array or hasDefault is set, and array takes
    // priority over hasDefault; with none of them a plain TypedEntry results.
    if (value != null) {
      return new ConstantEntry(type, value);
    } else if (array) {
      return new ArrayEntry(type);
    } else if (hasDefault) {
      return new DefaultEntry(type, defaultValue);
    }
    return new TypedEntry(type);
  }

  static final class ConstantEntry extends TypedEntry {
    private Object constantValue;

    ConstantEntry(Class type, Object value) {
      super(type);
      constantValue = value;
    }

    @Override
    public final Object getValue() {
      return constantValue;
    }
  }

  static final class ArrayEntry extends TypedEntry {
    private TypeDescriptor elementDescriptor;

    ArrayEntry(Class type) {
      super(type);
      // The type must be an array class; for any other class getComponentType returns null.
      elementDescriptor = new TypeDescriptor(type.getComponentType());
    }

    @Override
    final boolean isArray() {
      return true;
    }

    @Override
    final TypeDescriptor getElementType() {
      return elementDescriptor;
    }
  }

  static final class DefaultEntry extends TypedEntry {

    private Object defaultValue;

    DefaultEntry(Class type, Object value) {
      super(type);
      defaultValue = value;
    }

    @Override
    final boolean hasDefaultValue() {
      return true;
    }

    @Override
    public final Object getDefaultValue() {
      return defaultValue;
    }
  }

  private StyleBlock(Object[] values) {
    this.values = values;
  }

  /**
   * 生成样式
   * @param alignment 对齐
   * @param borderColor 边框颜色
   */
  StyleBlock(int type, float x, float y, float width, float scale, Color foreColor,
             Color backColor, String fontName, float fontSize, int alignment, Color borderColor,
             int wrapping, boolean visible) {
    this(createValues());
    setType(type);
    setX(x);
    setY(y);
    setWidth(width);
    setScale(scale);
    setForeground(foreColor);
    setBackground(backColor);
    setFontName(fontName);
    setFontSize(fontSize);
    setAlignment(alignment);
    setBorderColor(borderColor);
    setWrapMode(wrapping);
    setVisible(visible);
  }

  private static Object[] createValues() {
    // Slots 1 to 15 start as null; the constructor's setters and setText fill slots 1 to 14.
    Object[] values = new Object[16];
    values[0] = "{87787932-4419-45C3-8CF9-26B211CC2EF5}";
    return values;
  }

  byte[] takeBytes() {
    // A value in slot 15 that is not a byte array makes this cast throw ClassCastException; null
    // passes through.
    byte[] bytes = (byte[]) values[15];
    values[15] = null;
    return bytes;
  }

  private void setType(int value) {
    values[1] = value;
  }

  private void setX(float value) {
    values[2] = value;
  }

  private void setY(float value) {
    values[3] = value;
  }

  private void setWidth(float value) {
    values[4] = value;
  }

  private void setScale(float value) {
    values[5] = value;
  }

  private void setForeground(Color value) {
    values[6] = value;
  }

  private void setBackground(Color value) {
    values[7] = value;
  }

  private void setFontName(String value) {
    values[8] = value;
  }

  private void setFontSize(float value) {
    values[9] = value;
  }

  private void setAlignment(int value) {
    values[10] = value;
  }

  private void setBorderColor(Color value) {
    values[11] = value;
  }

  private void setWrapMode(int value) {
    values[12] = value;
  }

  private void setVisible(boolean value) {
    values[13] = value;
  }

  void setText(String value) {
    values[14] = value;
  }

  /**
   * Returns the array itself, so a caller's writes change this block.
   */
  Object[] getValues() {
   return values;
  }
}
