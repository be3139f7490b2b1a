/*
 * Holds four single-character symbol strings as static, non-final fields.
 */
package com.drarorel.tika.asp.words;

final class SymbolConstants {
   static String bullet = "∙";
   static String degree = "°";
   static String enclosure = "⃞";
   static String squareMarker = "▣";
}
