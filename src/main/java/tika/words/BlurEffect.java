/*
 * Holds a blur effect whose radius, grow flag and color all live in one ShadowEffect2 params
 * object, created for each instance and hidden by the constructor. Equality, hashing and copying
 * combine the base Effect checks with that object.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;

final class BlurEffect extends Effect implements Cloneable {
   @Override
   public final boolean equals(Object obj) {
      if (!super.equals(obj)) {
         return false;
      } else {
         BlurEffect other;
         // Reached only after Effect.equals has matched runtime type and type id, so the cast
         // holds and the two params objects decide the result.
         return CollectionUtil.areEqual((other = (BlurEffect)obj).params, this.params);
      }
   }

   @Override
   public final int hashCode() {
      return super.hashCode() ^ this.params.hashCode();
   }

   BlurEffect() {
      this.params.setVisible(false);
   }

   @Override
   final Effect copy() {
      BlurEffect clone = (BlurEffect)this.memberwiseClone();
      if (this.params != null) {
         // Replaces the params reference, which the shallow clone shares with this object, by the
         // result of params.copy().
         clone.params = (ShadowEffect2)this.params.copy();
      }

      return clone;
   }

   @Override
   final int getTypeId() {
      return 4;
   }

   final void setGrow(boolean grow) {
      this.params.setEnabled(grow);
   }

   final void setRadius(double radius) {
      this.params.setBlurRadius(radius);
   }

   final void setColor(ColorValue color) {
      this.params.setColor(color);
   }

   final ShadowEffect2 getParams() {
      return this.params;
   }

   private ShadowEffect2 params = new ShadowEffect2();

   private Object memberwiseClone() {
      try {
         return this.clone();
      } catch (CloneNotSupportedException e) {
         throw new IllegalStateException(e);
      }
   }
}
