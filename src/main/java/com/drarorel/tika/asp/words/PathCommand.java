/*
 * Describes one command in a geometry path as a type code and a repeat count, and works out how
 * many points the command consumes. The total is the type's fixed points plus its per-repeat
 * points times the count. For type 1 with count 2 that is 0 + 3 × 2 = 6; for type 2 with count 5
 * it is 1 + 0 × 5 = 1.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

final class PathCommand {
   private int type;
   private int count;
   final int getType() {
      return this.type;
   }

   final int getCount() {
      return this.count;
   }

   @Override
   public final String toString() {
      return MessageFormatter.format("PathType: {0}, Count: {1}", new Object[]{this.type, this.count});
   }

   final int getTotalPoints() {
      return this.getFixedPoints() + this.getPointCount() * this.count;
   }

   private int getFixedPoints() {
      switch (this.type) {
         case (short) 2:
            return 1;
         default:
            return 0;
      }
   }

   /**
    * Any type code not listed throws. That includes the −1 set by the no-argument constructor, so
    * getTotalPoints also throws on a default instance.
    */
   final int getPointCount() {
      switch (this.type) {
         case (short) 0:
            return 1;
         case (short) 1:
            return 3;
         case (short) 2:
         case (short) 3:
         case (short) 4:
            return 0;
         case 161:
         case 162:
         case 163:
         case 164:
         case 165:
         case 166:
         case 167:
         case 168:
         case 169:
            return 1;
         case 170:
         case 171:
         case 172:
         case 173:
         case 174:
         case 175:
         case 176:
         case 177:
         case 178:
         case 179:
         case 180:
            return 0;
         case 181:
         case 182:
            return 1;
         default:
            throw new IllegalStateException("Unrecognized command in geometry path.");
      }
   }

   PathCommand() {
      this(-1, 0);
   }

   PathCommand(int type, int count) {
      this.type = type;
      this.count = count;
   }
}
