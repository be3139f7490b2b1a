/*
 * Describes a requested font by PANOSE, Unicode range, code page range, and family, pitch, charset
 * and flag numbers. FontFamilyMatcher reads these to rank candidate fonts. Equality compares all
 * seven fields, and the hash mixes the same fields in the same order. This lets specs with
 * identical contents act as equal keys.
 */
package tika.words.internal;

public final class FontSpec {
   private Panose panose;
   private FontDefaults unicodeRange;
   private CodepointFlags codePageRange;
   private int family;
   private int pitch;
   private int charset;
   private int flags;

   public FontSpec(Panose panose, FontDefaults unicodeRange, CodepointFlags codePageRange, int family, int pitch, int charset, int flags) {
      this.panose = panose;
      this.unicodeRange = unicodeRange;
      this.codePageRange = codePageRange;
      this.family = family;
      this.pitch = pitch;
      this.charset = charset;
      this.flags = flags;
   }

   public final Panose getPanose() {
      return panose;
   }

   public final FontDefaults getUnicodeRange() {
      return unicodeRange;
   }

   public final CodepointFlags getCodePageRange() {
      return codePageRange;
   }

   public final int getFamily() {
      return family;
   }

   public final int getPitch() {
      return pitch;
   }

   public final int getCharset() {
      return charset;
   }

   public final int getFlags() {
      return flags;
   }

   private boolean equalsFields(FontSpec other) {
      // Calls equals on this spec's panose, unicodeRange and codePageRange, so those three must be
      // non-null.
      return panose.equals(other.panose) && unicodeRange.equals(other.unicodeRange) && codePageRange.equals(other.codePageRange) && family == other.family && pitch == other.pitch && charset == other.charset && flags == other.flags;
   }

   @Override
   public final boolean equals(Object obj) {
      // Rejecting null first keeps the getClass call below from throwing.
      if (CollectionUtil.isSameRef(null, obj)) {
         return false;
      }
      if (CollectionUtil.isSameRef(this, obj)) {
         return true;
      }
      if (obj.getClass() != getClass()) {
         return false;
      }
      return equalsFields((FontSpec) obj);
   }

   @Override
   public final int hashCode() {
      // Each step multiplies the running value by 397 and XORs in the next field, in the same
      // order as equalsFields. Overflow simply wraps around.
      return (((((((((((panose.hashCode() * 397) ^ unicodeRange.hashCode()) * 397) ^ codePageRange.hashCode()) * 397) ^ family) * 397) ^ pitch) * 397) ^ charset) * 397) ^ flags;
   }
}
