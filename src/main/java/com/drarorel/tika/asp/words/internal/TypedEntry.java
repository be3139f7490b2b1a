/*
 * Plain TypedEntry: not an array and without a default; getElementType and getDefaultValue throw
 * UnsupportedOperationException unless a subclass overrides them.
 */
package com.drarorel.tika.asp.words.internal;

class TypedEntry extends TypeDescriptor {

  TypedEntry(Class type) {
    super(type);
  }

  boolean isArray() {
    return false;
  }

  TypeDescriptor getElementType() {
    throw new UnsupportedOperationException();
  }

  boolean hasDefaultValue() {
    return false;
  }

  public Object getDefaultValue() {
    throw new UnsupportedOperationException();
  }

  static TypedEntry[] EMPTY = new TypedEntry[0];
}
