/*
 * Holds one border's settings as a value whose equality and hash come from its fields. Setters go
 * through PropertiesBase's freeze check, so an instance can change only until its hash is first
 * computed. canonicalize swaps an unfrozen, owned instance for the first equal one stored in the
 * owner's border-style cache. create fills an instance through the setters before canonicalizing
 * it, and measureExtent turns the settings into the integer space the border takes up.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.NodeUtils;

final class BorderStyle extends PropertiesBase {
   BorderStyle(LayoutPropertyPools owner, boolean flag) {
      super(owner);
   }

   @Override
   public final boolean equals(Object obj) {
      // isEquivalent compares class and hashCode, which freezes both instances; only when the
      // hashes match are the fields compared one by one.
      if (obj == this) {
         return true;
      } else if (!this.isEquivalent(obj)) {
         return false;
      } else {
         BorderStyle other = (BorderStyle)obj;
         return this.width == other.width && this.lineStyle == other.lineStyle && NodeUtils.objectsEqual(this.color, other.color) && this.shadow == other.shadow && this.frame == other.frame && this.spacing == other.spacing && this.enabled == other.enabled;
      }
   }

   @Override
   public final int hashCode() {
      return super.hashCode();
   }

   /**
    * Feeds every field that equals compares, in a fixed order; the mix depends on order, so
    * reordering these calls changes every hash, and a field added to equals should be added here
    * too.
    */
   @Override
   protected final void addHashFields() {
      this.addHashBoolean(this.shadow);
      this.addHashBoolean(this.frame);
      this.addHashBoolean(this.enabled);
      this.addHashColor(this.color);
      this.addHashInt(this.lineStyle);
      this.addHashFloat(this.width);
      this.addHashFloat(this.spacing);
   }

   final Color2 getColor() {
      return this.color;
   }

   final void setColor(Color2 value) {
      // Throws IllegalStateException once hashed; a null value throws NullPointerException at
      // copy, so color is never null.
      this.checkNotFrozen();
      this.color = value.copy();
   }

   final int getLineStyle() {
      return this.lineStyle;
   }

   final void setLineStyle(int value) {
      this.checkNotFrozen();
      this.lineStyle = value;
   }

   final float getWidth() {
      return this.width;
   }

   final void setWidth(float value) {
      this.checkNotFrozen();
      this.width = value;
   }

   final boolean isShadow() {
      return this.shadow;
   }

   final void setShadow(boolean value) {
      this.checkNotFrozen();
      this.shadow = value;
   }

   final boolean isFrame() {
      return this.frame;
   }

   final void setFrame(boolean value) {
      this.checkNotFrozen();
      this.frame = value;
   }

   final float getSpacing() {
      return this.spacing;
   }

   final void setSpacing(float value) {
      this.checkNotFrozen();
      this.spacing = value;
   }

   final boolean isEnabled() {
      return this.enabled;
   }

   final void setEnabled(boolean value) {
      this.checkNotFrozen();
      this.enabled = value;
   }

   final boolean isVisible() {
      return Border.hasVisiblePattern(this.lineStyle, this.width, this.spacing);
   }

   /**
    * Zero when not visible; otherwise the scaled line width as an int, doubled for a shadow, plus
    * the spacing as an int: a width converting to 3 and spacing converting to 2 give (3<<1) + 2 =
    * 8 with a shadow and 3 + 2 = 5 without.
    */
   final int measureExtent() {
      if (!this.isVisible()) {
         return 0;
      } else {
         int extent = NodeUtils.convertToInt(this.getScaledWidth());
         if (this.shadow) {
            extent <<= 1;
         }

         extent += NodeUtils.convertToInt(this.spacing);
         return extent;
      }
   }

   static int getDefaultSpacing() {
      return defaultSpacingValue;
   }

   // Returns the shared cached instance equal to the given one, registering it if none exists yet.
   static BorderStyle canonicalize(BorderStyle source) {
      if (source == null) {
         throw new IllegalArgumentException("src");
      } else {
         // Instances with no owner, or already frozen, bypass the cache and come back unchanged.
         if (source.getOwner() != null && !source.isFrozen()) {
            BorderStyle cached = NodeUtils.lookup(source.getOwner().borderStyleCache, source);
            if (cached == null) {
               cached = source;
               NodeUtils.store(source.getOwner().borderStyleCache, source, cached);
            }

            source = cached;
         }

         return source;
      }
   }

   /**
    * A null source gives a fresh owner-less default; otherwise the copy shares the owner and is
    * unfrozen, so it can still be changed before canonicalize.
    */
   static BorderStyle duplicate(BorderStyle source) {
      if (source == null) {
         return new BorderStyle((LayoutPropertyPools)null, false);
      } else {
         BorderStyle copy = new BorderStyle(source.getOwner(), false);
         copy.setColor(source.color);
         copy.setWidth(source.width);
         copy.setLineStyle(source.lineStyle);
         copy.setShadow(source.shadow);
         copy.setFrame(source.frame);
         copy.setSpacing(source.spacing);
         copy.setEnabled(source.enabled);
         return copy;
      }
   }

   /**
    * The enabled flag is not set here and stays false.
    */
   static BorderStyle create(LayoutPropertyPools owner, float width, int lineStyle, Color2 color, float spacing, boolean shadow, boolean frame) {
      BorderStyle style = new BorderStyle(owner, false);
      style.setWidth(width);
      style.setLineStyle(lineStyle);
      style.setColor(color);
      style.setSpacing(spacing);
      style.setShadow(shadow);
      style.setFrame(frame);
      return canonicalize(style);
   }

   private float getScaledWidth() {
      return Border.getStyleSpacing(this.lineStyle, this.width);
   }

   private static int defaultSpacingValue = NodeUtils.convertToInt(1.45D);
   static BorderStyle emptyBorder;
   static BorderStyle hairlineBorder;
   private Color2 color = Color2.EMPTY;
   private int lineStyle = 0;
   private float width;
   private boolean shadow;
   private boolean frame;
   private float spacing;
   private boolean enabled;

   static {
      // With a null owner canonicalize returns this instance unfrozen, which is why setEnabled
      // still works; the hashCode call that follows freezes it, so the shared default can no
      // longer be changed.
      emptyBorder = create((LayoutPropertyPools)null, 0.0F, 0, Color2.EMPTY, 0.0F, false, false);
      emptyBorder.setEnabled(false);
      emptyBorder.hashCode();
      hairlineBorder = create((LayoutPropertyPools)null, 0.1F, 1, Color2.EMPTY, 0.0F, false, false);
      hairlineBorder.setEnabled(true);
      hairlineBorder.hashCode();
   }
}
