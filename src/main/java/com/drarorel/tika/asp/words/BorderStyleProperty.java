/*
 * Base for the per-side border style properties. Every subclass shares one static set of allowed
 * style values and takes NONE as its default. accepts only checks membership in that set, so a
 * style added there is admitted for all sides at once.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ObjectSet;

abstract class BorderStyleProperty extends PropertyDescriptor {
   /**
    * Shared by all subclasses and filled only in the static block below, which adds 26 values.
    */
   private static ObjectSet<CssValue> allowedStyles = new ObjectSet<CssValue>();

   static {
      allowedStyles.add(CssValue.NONE);
      allowedStyles.add(CssValue.HIDDEN);
      allowedStyles.add(CssValue.DOTTED);
      allowedStyles.add(CssValue.DASHED);
      allowedStyles.add(CssValue.DOUBLE);
      allowedStyles.add(CssValue.GROOVE);
      allowedStyles.add(CssValue.RIDGE);
      allowedStyles.add(CssValue.SOLID);
      allowedStyles.add(CssValue.INSET);
      allowedStyles.add(CssValue.OUTSET);
      // Entries from SINGLE onward extend the list beyond the standard CSS border-style keywords
      // added above.
      allowedStyles.add(CssValue.SINGLE);
      allowedStyles.add(CssValue.THICK);
      allowedStyles.add(CssValue.HAIRLINE);
      allowedStyles.add(CssValue.DOT);
      allowedStyles.add(CssValue.DASH_LARGE_GAP);
      allowedStyles.add(CssValue.DOT_DASH);
      allowedStyles.add(CssValue.DOT_DOT_DASH);
      allowedStyles.add(CssValue.TRIPLE);
      allowedStyles.add(CssValue.THIN_THICK_SMALL_GAP);
      allowedStyles.add(CssValue.THICK_THIN_SMALL_GAP);
      allowedStyles.add(CssValue.THIN_THICK_THIN_SMALL_GAP);
      allowedStyles.add(CssValue.THIN_THICK_MEDIUM_GAP);
      allowedStyles.add(CssValue.THICK_THIN_MEDIUM_GAP);
      allowedStyles.add(CssValue.THIN_THICK_THIN_MEDIUM_GAP);
      allowedStyles.add(CssValue.THIN_THICK_LARGE_GAP);
      allowedStyles.add(CssValue.THICK_THIN_LARGE_GAP);
   }

   protected BorderStyleProperty(String name) {
      // NONE is passed as the default and is also a member of the allowed set, so the default
      // always passes accepts.
      super(name, false, CssValue.NONE);
   }

   protected final boolean accepts(CssValue value) {
      return allowedStyles.contains(value);
   }
}
