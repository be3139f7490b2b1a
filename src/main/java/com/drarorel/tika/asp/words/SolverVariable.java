package com.drarorel.tika.asp.words;

/** Numbered variable of the constraint graph. */
final class SolverVariable implements ConstraintVariable
{
   // Variable order.
   private int type;
   // Page begin offset.
   private float value = Float.POSITIVE_INFINITY;
   // Page end offset.
   private float extra;
   // Offset resolved.
   private boolean resolved;
   // Headers enabled.
   private boolean active = true;
   // Landscape flag.
   private boolean fixed;
   // Input graph node.
   private AnimationNode owner;

   /**
    * Default constructor.
    * 
    * @param type  the variable order.
    * @param owner the graph node.
    */
   public SolverVariable(int type, AnimationNode owner)
   {
      // A variable starts unset, with value at positive infinity. It is active, not fixed and not
      // resolved, and extra starts at 0.
      this.type = type;
      this.owner = owner;
   }

   /**
    * Get the [type] field.
    * 
    * @return the property value.
    */
   @Override
   public final int getType()
   {
      return type;
   }

   /**
    * Getter of the [value] property.
    * 
    * @return the property value.
    */
   public final float getValue()
   {
      return value;
   }

   /**
    * Setter of the [value] property.
    * 
    * @param value the property value to set.
    */
   private void setValue(float value)
   {
      // Infinities are stored as given because they mark an unset value. Finite values are
      // quantized according to the variable's type.
      if (Float.isInfinite(value))
      {
         this.value = value;
      }
      else
      {
         this.value = NodeUtils.quantize(type, value);
      }
   }

   /**
    * Implementation of {@linkplain ConstraintVariable#getTopMargin()}.
    */
   @Override
   public final float getTopMargin()
   {
      // Top, bottom and left margins all read and write the same value; only the right margin
      // reads extra.
      return value;
   }

   /**
    * Implementation of
    * {@linkplain ConstraintVariable#setTopMargin(float)}.
    */
   @Override
   public final void setTopMargin(float value)
   {
      setValue(value);
   }

   /**
    * Implementation of {@linkplain ConstraintVariable#getBottomMargin()}.
    */
   @Override
   public final float getBottomMargin()
   {
      return value;
   }

   /**
    * Implementation of
    * {@linkplain ConstraintVariable#setBottomMargin(float)}.
    */
   @Override
   public final void setBottomMargin(float value)
   {
      setValue(value);
   }

   /**
    * Implementation of {@linkplain ConstraintVariable#getLeftMargin()}.
    */
   @Override
   public final float getLeftMargin()
   {
      return value;
   }

   /**
    * Implementation of {@linkplain ConstraintVariable#getRightMargin()}.
    */
   @Override
   public final float getRightMargin()
   {
      return extra;
   }

   /**
    * Setter of the [extra] property.
    * 
    * @param value the property value to set.
    */
   public final void setExtra(float value)
   {
      // Stored as given, without quantization.
      extra = value;
   }

   /**
    * Implementation of {@linkplain ConstraintVariable#isLandscape()}.
    */
   @Override
   public final boolean isLandscape()
   {
      return fixed;
   }

   /**
    * Implementation of {@linkplain ConstraintVariable#setTitlePage(boolean)}.
    */
   @Override
   public final void setTitlePage(boolean value)
   {
      fixed = value;
   }

   /**
    * Implementation of {@linkplain ConstraintVariable#getBorders()}.
    */
   @Override
   public final AnimationNode getBorders()
   {
      return owner;
   }

   /**
    * Getter of the [resolved] property.
    * 
    * @return the property value.
    */
   public final boolean isResolved()
   {
      return resolved;
   }

   /**
    * Implementation of
    * {@linkplain ConstraintVariable#setMirrorMargins(boolean)}.
    */
   @Override
   public final void setMirrorMargins(boolean value)
   {
      resolved = value;
   }

   /**
    * Implementation of {@linkplain ConstraintVariable#clearHeaders()}.
    */
   @Override
   public final void clearHeaders()
   {
      // Nothing in this class makes a variable active again once it has been cleared.
      active = false;
   }

   /**
    * Implementation of {@linkplain ConstraintVariable#clearFooters()}.
    */
   @Override
   public final void clearFooters()
   {
      // Active variables reset to unset (infinity), and disabled ones reset to 0, which is
      // quantized as a finite value. Flags are cleared, and extra returns to infinity rather than
      // its initial 0.
      setValue(active ? Float.POSITIVE_INFINITY : 0);
      fixed = resolved = false;
      extra = Float.POSITIVE_INFINITY;
   }
}
