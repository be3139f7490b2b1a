/*
 * Hash key over character properties. Equality delegates to isSameAs, while the hash mixes the
 * text, the font name and the point size. Properties that isSameAs judges equal must therefore
 * agree on all three for hashed lookups to find them.
 */
package tika.words;

final class LayoutKey {
   private CharacterProperties source;

   public LayoutKey(CharacterProperties source) {
      this.source = source;
   }

   @Override
   public final boolean equals(Object obj) {
      if (obj == this) {
         return true;
      }
      if (!tika.words.internal.CollectionUtil.isSameType(this, obj)) {
         return false;
      }
      LayoutKey other = (LayoutKey)obj;
      return this.source.isSameAs(other.source);
   }

   @Override
   public final int hashCode() {
      int hash = this.source.getText().hashCode() ^ this.source.getSizedFont().getFontInfo().getName().hashCode();
      return hash ^ Float.floatToIntBits(this.source.getSizedFont().getSizePoints());
   }
}
