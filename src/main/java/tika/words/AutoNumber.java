/*
 * Holds a double value with two flags, fixed and auto, that are never both set by these methods.
 * createAuto returns a number marked fixed, not auto. setValue clears both flags, and isActive
 * reports whether either flag is set. copy returns a field-for-field clone.
 */
package tika.words;

final class AutoNumber implements Cloneable {
   private boolean fixed;
   private boolean auto;
   private double value;

   private AutoNumber() {
   }

   static AutoNumber createAuto(double value) {
      AutoNumber number;
      (number = new AutoNumber()).value = value;
      number.markFixed(true);
      return number;
   }

   final AutoNumber copy() {
      return (AutoNumber)this.memberwiseClone();
   }

   final double getValue() {
      return this.value;
   }

   final void setValue(double value) {
      this.value = value;
      this.auto = this.fixed = false;
   }

   final boolean isAuto() {
      return this.auto;
   }

   /**
    * Setting auto clears fixed, but clearing it leaves fixed as it was, so isAuto(false) on a
    * fixed number keeps it active.
    */
   final void isAuto(boolean value) {
      this.auto = value;
      if(value) {
         this.fixed = false;
      }

   }

   final boolean isFixed() {
      return this.fixed;
   }

   private void markFixed(boolean value) {
      this.fixed = true;
      this.auto = false;
   }

   final boolean isActive() {
      if(!this.fixed) {
         if(this.auto) {
            return true;
         } else {
            return false;
         }
      } else {
         return true;
      }
   }

   private Object memberwiseClone() {
      try {
         return this.clone();
      } catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
      }
   }
}
