/*
 * Stores a revision author and date together with an integer attribute type, and copies itself
 * field by field through Object.clone. The type is set only by the constructor and read through
 * getType.
 */
package tika.words;

class ClonableAttribute extends RevisionAuthor implements ComplexAttrOwner, Cloneable {
   ClonableAttribute(int attributeType, String author, tika.words.internal.DateTimeValue date) {
      super(author, date);
      this.type = attributeType;
   }

   /**
    * The copy is shallow, as Object.clone is: the copy shares the author, the date object and any
    * other references with the original.
    */
   final ClonableAttribute cloneAttribute() {
      return (ClonableAttribute)this.memberwiseClone();
   }

   final int getType() {
      return this.type;
   }

   @Override
   @ReservedForInternalUse
   @Deprecated
   public boolean isInheritedComplexAttr() {
      return false;
   }

   /**
    * Returns the same field-by-field Object.clone copy as cloneAttribute, so the result is a
    * ClonableAttribute.
    */
   @Override
   public ComplexAttrOwner deepCloneComplexAttr() {
      ClonableAttribute clonable = this;
      return (ClonableAttribute)this.memberwiseClone();
   }

   /**
    * The class implements Cloneable, so clone is not expected to throw; the checked exception is
    * wrapped only so callers need not declare it.
    */
   private Object memberwiseClone() {
      try {
         return this.clone();
      } catch (CloneNotSupportedException e) {
         throw new IllegalStateException(e);
      }
   }

   private int type;
}
