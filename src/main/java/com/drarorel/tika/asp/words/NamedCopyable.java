/*
 * Adds a rank and a name to BaseNode. copy makes a field-by-field clone, then replaces the clone's
 * extensions with the result of copyExtensions.
 */
package com.drarorel.tika.asp.words;

final class NamedCopyable extends BaseNode implements Cloneable {
  private int rank;
  private String name;

  final NamedCopyable copy() {
    NamedCopyable b = (NamedCopyable) memberwiseClone();
    b.setExtensions(copyExtensions());
    return b;
  }

  final int getRank() {
    return rank;
  }

  final void setRank(int value) {
    rank = value;
  }

  final String getName() {
    return name;
  }

  final void setName(String value) {
    name = value;
  }

  private Object memberwiseClone() {
    try {
      return clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
