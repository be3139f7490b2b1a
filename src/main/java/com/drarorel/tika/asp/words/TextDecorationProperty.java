/*
 * Validates text-decoration values: either none alone, or a non-empty list made only of underline,
 * overline, line-through and blink. The parse overload consumes nothing and returns no
 * declaration.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.ref.RefInt;

final class TextDecorationProperty extends AttributeDefinition {
   TextDecorationProperty() {
      super("text-decoration", false, NoneValueList.NONE);
   }

   @Override
   final CssDeclaration parse(ValueList values, int index, boolean important, RefInt consumed) {
      consumed.set(0);
      return null;
   }

   @Override
   protected final CssPropertyValue parseValue(ValueList values) {
      NoneValueList result;
      // A single none reuses the shared NoneValueList.NONE. A mix such as "none underline" fails
      // the keyword check below and yields null, as an empty list does.
      if (values.getCount() == 1 && values.get(0).matches(CssValue.NONE)) {
         result = NoneValueList.NONE;
      } else if (values.getCount() > 0) {
         boolean allDecorations = true;
         for (CssValue value : values) {
            if (!isDecorationKeyword(value)) {
               allDecorations = false;
               break;
            }
         }

         return allDecorations ? new NoneValueList(values) : null;
      } else {
         result = null;
      }

      return result;
   }

   private static boolean isDecorationKeyword(CssValue value) {
      return value.matches(CssValue.UNDERLINE) || value.matches(CssValue.OVERLINE) || value.matches(CssValue.LINE_THROUGH) || value.matches(CssValue.BLINK);
   }
}
