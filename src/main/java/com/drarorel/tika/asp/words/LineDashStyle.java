/*
 * Turns a dash type code into a stroke setting. Codes 0 to 4 pass straight through as a dash
 * style, codes 5 to 10 install one of the fixed dash patterns, and any other code throws. Copy,
 * equality and hash depend only on the dash type.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StrokeStyle;

final class LineDashStyle extends LineDash {
   @Override
   final void applyTo(StrokeStyle target) {
      switch(this.dashType) {
      case 0:
         target.setDashStyle(0);
         break;
      case 1:
         target.setDashStyle(1);
         break;
      case 2:
         target.setDashStyle(2);
         break;
      case 3:
         target.setDashStyle(3);
         break;
      case 4:
         target.setDashStyle(4);
         break;
      case 5:
         // The pattern pairs differ in their leading length: case 6 uses {4, 3} while case 7 uses
         // {8, 3}, and cases 8 and 9 differ in the same way.
         target.setDashPattern(dotPattern);
         break;
      case 6:
         target.setDashPattern(dashPattern);
         break;
      case 7:
         target.setDashPattern(longDashPattern);
         break;
      case 8:
         target.setDashPattern(dashDotSmallPattern);
         break;
      case 9:
         target.setDashPattern(dashDotPattern);
         break;
      case 10:
         target.setDashPattern(dashDotDotPattern);
         break;
      default:
         // setDashType accepts any int, so a code outside 0 to 10 is only rejected here, when the
         // style is applied.
         throw new IllegalArgumentException();
      }

   }

   @Override
   final LineDash copy() {
      LineDashStyle copy;
      (copy = new LineDashStyle()).dashType = this.dashType;
      return copy;
   }

   @Override
   public final boolean equals(Object obj) {
      if (obj == this) {
         return true;
      } else if (!NodeUtils.isSameType(this, obj)) {
         return false;
      } else {
         LineDashStyle other = (LineDashStyle)obj;
         if (true == true && other.dashType == this.dashType) {
            return true;
         } else {
            return false;
         }
      }
   }

   @Override
   public final int hashCode() {
      // Equal dash types give equal hashes, which keeps hashCode consistent with equals; for
      // example, type 6 gives 1 ^ 6 = 7.
      return 1 ^ this.dashType;
   }

   final int getDashType() {
      return this.dashType;
   }

   final void setDashType(int value) {
      this.dashType = value;
   }

   @Override
   final int getType() {
      return 1;
   }

   private static float[] dashDotSmallPattern = new float[]{4.0F, 3.0F, 1.0F, 3.0F};
   private static float[] dashPattern = new float[]{4.0F, 3.0F};
   private static float[] dotPattern = new float[]{1.0F, 3.0F};
   private static float[] dashDotDotPattern = new float[]{8.0F, 3.0F, 1.0F, 3.0F, 1.0F, 3.0F};
   private static float[] dashDotPattern = new float[]{8.0F, 3.0F, 1.0F, 3.0F};
   private static float[] longDashPattern = new float[]{8.0F, 3.0F};
   /**
    * The default 0 is passed through as dash style 0 by applyTo.
    */
   private int dashType = 0;
}
