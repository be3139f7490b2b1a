package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DateValue;

final class ShapeFormat {
   /**
    * Only width is kept, as the level. The resolution argument is not stored.
    */
   ShapeFormat(int resolutionDpi, int width) {
      this.level = width;
   }

   final int getLevel() {
      return this.level;
   }
   private int level;

   final DateValue getColor() {
      return this.color;
   }

   final void setColor(DateValue value) {
      this.color = value;
   }
   /**
    * Defaults are DateValue.MIN_VALUE for the color and false for visibility.
    */
   private DateValue color = DateValue.MIN_VALUE;

   /**
    * Gets or sets the value indicating whether the shape is visible.
    */
   final boolean isVisible() {
      return this.visible;
   }

   final void setVisible(boolean value) {
      this.visible = value;
   }
   private boolean visible;
}
