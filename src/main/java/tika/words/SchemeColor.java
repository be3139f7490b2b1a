/*
 * Colour that takes its base from a theme slot chosen by an integer index, copies its transforms
 * along with that index, and reports type id 5.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;

final class SchemeColor extends AbstractColor {
   // Resolves the referenced theme slot against the supplied colour context.
   @Override
   protected final ColorValue computeBase(ColorContext context) {
      // Without a context there is no theme to consult, so the base is BLACK_KEY.
      if (context == null) {
         return ColorValue.BLACK_KEY;
      } else {
         AbstractColor themeColor = context.getThemeColor(this.index);
         // The theme's colour for this index is itself resolved in the same context, with null as
         // its second argument.
         return themeColor.resolve(context, (AbstractColor)null);
      }
   }

   @Override
   public final AbstractColor copy() {
      SchemeColor result = new SchemeColor();
      result.index = this.index;
      this.copyTransformsTo(result);
      return result;
   }

   @Override
   public final boolean equals(Object obj) {
      if (!super.equals(obj)) {
         return false;
      } else {
         // The cast runs only after super.equals has accepted obj.
         SchemeColor other = (SchemeColor)obj;
         return CollectionUtil.areEqual(other.index, this.index);
      }
   }

   @Override
   public final int hashCode() {
      int hash = super.hashCode();
      hash ^= this.index;
      return hash;
   }

   @Override
   public final int getTypeId() {
      return 5;
   }

   final int getIndex() {
      return this.index;
   }

   final void setIndex(int index) {
      this.index = index;
   }

   private int index;
}
