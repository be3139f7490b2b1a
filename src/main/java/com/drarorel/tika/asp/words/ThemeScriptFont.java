/*
 * Pairs a script name with a typeface name. Both are set once in the constructor and read through
 * getters, and copy duplicates the pair through Object.clone.
 */
package com.drarorel.tika.asp.words;

/**
 * Associates a typeface with a script.
 */
final class ThemeScriptFont implements Cloneable {
  private String script;
  private String typeface;
  ThemeScriptFont(String script, String typeface) {
    this.script = script;
    this.typeface = typeface;
  }

  /**
   * Shallow copy; both strings are shared with the original.
   */
  final ThemeScriptFont copy() {
    // Both fields are immutable strings, and the class never reassigns its private fields after
    // construction, so the copy and the original always stay equal.
    return (ThemeScriptFont)this.memberwiseClone();
  }

  /**
   * Abbreviation of the script types.
   */
  final String getScript() {
    return this.script;
  }

  /**
   * Name of typeface for a specific script type.
   */
  final String getTypeface() {
    return this.typeface;
  }

  /**
   * clone cannot fail since the class is Cloneable. Wrapping keeps copy free of checked
   * exceptions.
   */
  private Object memberwiseClone() {
    try {
      return this.clone();
    } catch (CloneNotSupportedException ex) {
      throw new IllegalStateException(ex);
    }
  }
}
