package com.drarorel.tika.asp.words;

/**
 * Holds three integer values.
 */
final class BorderSpec2 {
  int i;
  int j;
  int k;

  /**
   * Values are stored as given, without checks.
   */
  BorderSpec2(int i, int j, int k) {
    this.i = i;
    this.j = j;
    this.k = k;
  }
}
