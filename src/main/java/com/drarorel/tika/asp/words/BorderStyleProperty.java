package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ObjectSet;

/**
 * Base for the per-side border style properties. All sides share one static set of allowed values,
 * filled once when the class is initialised.
 */
abstract class BorderStyleProperty extends PropertyDescriptor {
   private static ObjectSet<CssValue> allowedStyles = new ObjectSet<CssValue>();

   static {
      allowedStyles.add(CssValue.BORDER_STYLE_1);
      allowedStyles.add(CssValue.BORDER_STYLE_2);
      allowedStyles.add(CssValue.BORDER_STYLE_3);
      allowedStyles.add(CssValue.BORDER_STYLE_4);
      allowedStyles.add(CssValue.BORDER_STYLE_5);
      allowedStyles.add(CssValue.BORDER_STYLE_6);
      allowedStyles.add(CssValue.BORDER_STYLE_7);
      allowedStyles.add(CssValue.BORDER_STYLE_8);
      allowedStyles.add(CssValue.BORDER_STYLE_9);
      allowedStyles.add(CssValue.BORDER_STYLE_10);
      allowedStyles.add(CssValue.BORDER_STYLE_11);
      allowedStyles.add(CssValue.BORDER_STYLE_12);
      allowedStyles.add(CssValue.BORDER_STYLE_13);
      allowedStyles.add(CssValue.BORDER_STYLE_14);
      allowedStyles.add(CssValue.BORDER_STYLE_15);
      allowedStyles.add(CssValue.BORDER_STYLE_16);
      allowedStyles.add(CssValue.BORDER_STYLE_17);
      allowedStyles.add(CssValue.BORDER_STYLE_18);
      allowedStyles.add(CssValue.BORDER_STYLE_19);
      allowedStyles.add(CssValue.BORDER_STYLE_20);
      allowedStyles.add(CssValue.BORDER_STYLE_21);
      allowedStyles.add(CssValue.BORDER_STYLE_22);
      allowedStyles.add(CssValue.BORDER_STYLE_23);
      allowedStyles.add(CssValue.BORDER_STYLE_24);
      allowedStyles.add(CssValue.BORDER_STYLE_25);
      allowedStyles.add(CssValue.BORDER_STYLE_26);
   }

   /**
    * Every style property starts from BORDER_STYLE_INITIAL.
    */
   protected BorderStyleProperty(String name) {
      super(name, false, CssValue.BORDER_STYLE_INITIAL);
   }

   /**
    * Only the 26 values registered above are accepted; any other CssValue is rejected, whatever
    * its type.
    */
   protected final boolean accepts(CssValue value) {
      return allowedStyles.contains(value);
   }
}
