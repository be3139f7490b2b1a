/*
 * Implements the fill side of ImageShape for all fill kinds, routing each property to the
 * DmlColor, gradient or image held by the current kind. Colors are resolved against the owner
 * document's theme. The owner's shape data, viewed as a HeaderFooterHolder, holds the installed
 * fill format and the shape style. Because of this, setShape must be called before color,
 * gradient, kind-6 and on/off members are used. For kind 6, setting a foreground color or an
 * opacity installs a new ShadingAdapter on the owner, so this object may stop being the owner's
 * fill format after those calls. Several interface members are fixed constants or no-ops.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/**
 * Base for fill formats. Behaviour branches on getFillType(), and each branch casts this to the
 * subclass it expects: 0 DecorationFormat, 1 GradientFillFormat, 4 PatternFillFormat, 5 ShadingAdapter. Kind
 * 6 reads its fill through the owner's HeaderFooterHolder.
 */
abstract class FormatSource implements ImageShape {
   /**
    * Shape that supplies the document theme and the shape data. It is set by setShape and is
    * passed on to every wrapper that wrapFormat builds.
    */
   private ShapeBase owner;

   @Override
   public abstract Shading createShading(RenderContext2 context) throws Exception;

   /**
    * Default used by kinds that do not override it: an empty fill.
    */
   com.drarorel.tika.asp.words.internal.FillFormat2 createFill(RenderContext2 context) throws Exception {
      return com.drarorel.tika.asp.words.internal.FillFormat2.createEmpty();
   }

   @Override
   public boolean equals(Object obj) {
      if (obj == this) {
         return true;
      } else if (!com.drarorel.tika.asp.words.internal.NodeUtils.isSameClass(this, obj)) {
         return false;
      } else {
         FormatSource other = (FormatSource)obj;
         return this.getFillType() == other.getFillType();
      }
   }

   @Override
   public int hashCode() {
      return this.getFillType();
   }

   abstract int getFillType();

   public void applyTo(DmlColor source) {
   }

   abstract FormatSource copy();

   abstract com.drarorel.tika.asp.words.internal.Color2 resolveColor(RenderContext2 context) throws Exception;

   @Override
   public final void setImageBytes(byte[] imageBytes) {
      // Only kind 0 stores image bytes; every other kind ignores the call.
      if (this.getFillType() == 0) {
         DecorationFormat ds = (DecorationFormat)this;
         ds.getImage().setImageData(imageBytes);
      }
   }

   @Override
   public final com.drarorel.tika.asp.words.internal.Color2 getForeColor() {
      // Resolves the active fill against the theme, which may be null. With no active fill it
      // returns EMPTY, e.g. for kinds 0 and 1, which have no case in getActiveFill.
      return this.getActiveFill() != null
         ? this.getActiveFill().resolve(this.owner.getDocument().getThemeOrNull(), null)
         : com.drarorel.tika.asp.words.internal.Color2.EMPTY;
   }

   @Override
   public final void setForeColor(com.drarorel.tika.asp.words.internal.Color2 value) {
      // The color is converted to a HexColorSpec and handed to applyFill. Kinds without a case
      // there ignore it.
      this.applyFill(HexColorSpec.fromColor(value));
   }

   @Override
   public final com.drarorel.tika.asp.words.internal.Color2 getBackColor() {
      return this.getPatternBackground() != null
         ? this.getPatternBackground().resolve(this.owner.getDocument().getThemeOrNull(), null)
         : com.drarorel.tika.asp.words.internal.Color2.EMPTY;
   }

   public final void setBackColor(com.drarorel.tika.asp.words.internal.Color2 value) {
      this.updatePatternBackground(HexColorSpec.fromColor(value));
   }

   @Override
   public final ResourceRef[] getGradientStops() {
      // Kind 1 converts its stops using the theme; every other kind returns null.
      return this.getFillType() == 1 ? AutoShapeTypes.toGradientStops(((GradientFillFormat)this).getStops(), this.owner.getDocument().getThemeOrNull()) : null;
   }

   @Override
   public double getOpacity() {
      if (this.getActiveFill() != null) {
         for(ElementContext item : this.getActiveFill().getTransforms()) {
            if (item.getLevel() == 0) {
               return ((AlphaEffect)item).getValue();
            }
         }
      }

      return 1.0;
   }

   @Override
   public void setOpacity(double value) {
      // After the existing alpha is updated, addOrReplace puts the new AlphaEffect into the
      // transform list. For kind 6, the updated fill is then wrapped and installed on the owner,
      // so the owner's format becomes a kind-5 adapter.
      if (this.getActiveFill() != null) {
         AlphaEffect alpha = applyOpacity(value, this.getActiveFill().getTransforms());
         com.drarorel.tika.asp.words.internal.NodeUtils.addOrReplace(this.getActiveFill().getTransforms(), alpha);
      }

      if (this.getFillType() == 6) {
         this.wrapFormat(this.getActiveFill());
      }
   }

   // Updates the first alpha transform in place and returns a new alpha transform with the same value.
   private static AlphaEffect applyOpacity(double value, ArrayList<ElementContext> transforms) {
      for(ElementContext item : transforms) {
         if (item.getLevel() == 0) {
            ((AlphaEffect)item).setValue(value);
            break;
         }
      }

      AlphaEffect alpha = new AlphaEffect();
      alpha.setValue(value);
      return alpha;
   }

   @Override
   public double getScale() {
      // Always 0.0, whatever the kind.
      return 0.0;
   }

   public void setOpacity2(double value) {
   }

   @Override
   public final double getScaleX() {
      // Same level-0 alpha lookup as getOpacity, but read from the pattern background.
      if (this.getPatternBackground() != null) {
         for(ElementContext item : this.getPatternBackground().getTransforms()) {
            if (item.getLevel() == 0) {
               return ((AlphaEffect)item).getValue();
            }
         }
      }

      return 1.0;
   }

   /**
    * For kind 6 the color is not held by this object: it is the format data of the fill reference
    * in the owner's shape style. It is null when there is no owner or no style.
    */
   final DmlColor getActiveFill() {
      switch(this.getFillType()) {
         case 4:
            return ((PatternFillFormat)this).getForegroundColor();
         case 5:
            return ((ShadingAdapter)this).getStrategy();
         case 6:
            HeaderFooterHolder handler = this.owner != null ? (HeaderFooterHolder)this.owner.getShapeData() : null;
            return this.owner != null && handler.getShapeStyle() != null ? handler.getShapeStyle().getFillRef().getFormatData() : null;
         default:
            return null;
      }
   }

   /**
    * Kinds 4 and 5 store the color on this object. Kind 6 instead installs a new adapter on the
    * owner. All other kinds ignore the value.
    */
   final void applyFill(DmlColor value) {
      switch(this.getFillType()) {
         case 4:
            ((PatternFillFormat)this).setForegroundColor(value);
            break;
         case 5:
            ((ShadingAdapter)this).setStrategy(value);
            break;
         case 6:
            this.wrapFormat(value);
      }
   }

   /**
    * Only kind 4 has a pattern background. For other kinds getBackColor returns EMPTY and getScaleX
    * returns 1.0.
    */
   private DmlColor getPatternBackground() {
      switch(this.getFillType()) {
         case 4:
            return ((PatternFillFormat)this).getBackgroundColor();
         default:
            return null;
      }
   }

   /**
    * Only kind 4 stores the value; every other kind falls through to do nothing.
    */
   private void updatePatternBackground(DmlColor value) {
      switch(this.getFillType()) {
         case 4:
            ((PatternFillFormat)this).setBackgroundColor(value);
         default:
      }
   }

   // Wraps the fill in a shading adapter and installs it as the owner's format.
   private void wrapFormat(DmlColor fill) {
      // The wrapper gets the owner first so it resolves colors through the same document. With no
      // owner, the wrapper is built but never installed.
      FormatSource wrapper = new ShadingAdapter(fill);
      wrapper.owner = this.owner;
      if (this.owner != null) {
         ((HeaderFooterHolder)this.owner.getShapeData()).setFillFormat(wrapper);
      }
   }

   @Override
   public boolean getOn() {
      HeaderFooterHolder handler = (HeaderFooterHolder)this.owner.getShapeData();
      return handler.getFillFormat().getFillType() == 6 ? handler.getShapeStyle() != null : true;
   }

   @Override
   public final void setOn(boolean value) {
      HeaderFooterHolder handler = (HeaderFooterHolder)this.owner.getShapeData();
      if (value) {
         if (this.getOn()) {
            return;
         }

         if (handler.getFillFormat().getFillType() != 6) {
            handler.setFillFormat(new ResolverDelegate());
            handler.getFillFormat().setShape(this.owner);
         }

         handler.setShapeStyle(new StyleProperties());
      } else {
         if (!this.getOn()) {
            return;
         }

         if (handler.getFillFormat().getFillType() == 6) {
            handler.setShapeStyle(null);
         } else {
            handler.setFillFormat(new NoShading());
            handler.getFillFormat().setShape(this.owner);
         }
      }
   }

   @Override
   public final void setPatternType(int value) {
   }

   @Override
   public final byte[] getImageBytes() throws Exception {
      // Only kind 0 has image bytes; every other kind returns null.
      return this.getFillType() == 0 ? ((DecorationFormat)this).getImage().getImageBytes() : null;
   }

   public final ShapeBase getOwner() {
      return this.owner;
   }

   @Override
   public final void setShape(ShapeBase value) {
      this.owner = value;
   }

   @Override
   public final boolean isFilled() {
      // Constant members: isFilled is always false, setFilled ignores its value, and the gradient
      // angle, gradient offset and texture alignment are always 0.
      return false;
   }

   @Override
   public final void setFilled(boolean value) {
   }

   @Override
   public final double getGradientAngle() {
      return 0.0;
   }

   @Override
   public final double getGradientOffset() {
      return 0.0;
   }

   @Override
   public final int getTextureAlignment() {
      return 0;
   }

   @Override
   public final int getPatternType() {
      // Fixed value per kind, except kind 1, which depends on its color model. A PathGeometry
      // returns its connectionSiteCount(). A LineConnection returns 7 when scaled and 10 when not,
      // e.g. an unscaled line gives 10. Neither gives 4. Kinds 2, 3, 5 and any unlisted kind
      // return 0.
      switch(this.getFillType()) {
         case 0:
            return 3;
         case 1:
            GradientFillFormat grad = (GradientFillFormat)this;
            PathGeometry pgc = com.drarorel.tika.asp.words.internal.NodeUtils.asType(grad.getColorModel(), PathGeometry.class);
            if (pgc != null) {
               return pgc.connectionSiteCount();
            }

            LineConnection lgc = com.drarorel.tika.asp.words.internal.NodeUtils.asType(grad.getColorModel(), LineConnection.class);
            return lgc != null ? (lgc.isScaled() ? 7 : 10) : 4;
         case 2:
         case 3:
         default:
            return 0;
         case 4:
            return 1;
         case 5:
            return 0;
      }
   }
}
