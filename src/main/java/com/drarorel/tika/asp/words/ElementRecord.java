/*
 * An expression node that holds a Percent. unwrap returns a shallow clone whose Percent is swapped
 * for its own copy, so the two nodes never share one.
 */
package com.drarorel.tika.asp.words;

class ElementRecord extends ExpressionNode implements Cloneable {
   ElementRecord() {
      this(new Percent());
   }

   ElementRecord(Percent scalar) {
      this.data = scalar;
   }

   @Override
   final ExpressionNode unwrap() {
      ElementRecord copy;
      (copy = (ElementRecord)this.memberwiseClone()).data = this.data != null ? this.data.copy() : null;
      return copy;
   }

   final Percent getData() {
      return this.data;
   }

   private Percent data = new Percent();

   private Object memberwiseClone() {
      try {
         return this.clone();
      } catch (CloneNotSupportedException e) {
         // The class implements Cloneable, so this branch only turns the checked exception into an
         // unchecked one.
         throw new IllegalStateException(e);
      }
   }
}
