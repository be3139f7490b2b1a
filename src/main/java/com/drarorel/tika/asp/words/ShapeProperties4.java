/*
 * Sorts the keyed entries of a RunAttrCollection into three lists of IndexedValue and a few typed
 * fields: borders, rotation, two flip states and a flag. Keys not listed in the switch are
 * dropped. Keys 230, 270 and 440 go both into a list and into a field, while keys 235, 240, 265,
 * 268 and 400 only set a field.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import com.drarorel.tika.asp.words.internal.NodeUtils;

final class ShapeProperties4 {
   private FontRef topBorder;
   private FontRef bottomBorder;
   private FontRef leftBorder;
   private FontRef rightBorder;
   private int rotation;
   private boolean hasFlag;

   ShapeProperties4(RunAttrCollection props) {
      // Entries are read in collection order, so when a key repeats, the later value wins for the
      // typed fields.
      for(int index = 0; index < props.getCount(); ++index) {
         int key = props.keyAt(index);
         Object value = props.valueAt(index);
         switch(key) {
         case 60:
         case 70:
         case 250:
         case 260:
         case 440:
            // With no break, the value resolved against the run falls through to the second switch
            // and is filed under the same key. Key 60 lands in the secondary list, 250 in the
            // tertiary list, and 440 in the primary list plus the flag.
            value = ((BoolEx)value).resolveFromRun(props, key);
         default:
            switch(key) {
            case 10:
            case 12:
            case 13:
            case 14:
            case 15:
            case 20:
            case 30:
            case 40:
            case 45:
            case 50:
            case 80:
            case 90:
            case 100:
            case 110:
            case 120:
            case 130:
            case 132:
            case 140:
            case 150:
            case 160:
            case 170:
            case 180:
            case 200:
            case 210:
            case 220:
            case 290:
            case 300:
            case 310:
            case 330:
            case 360:
            case 370:
            case 450:
            case 770:
            case 780:
            case 880:
               NodeUtils.addTo(this.primaryProperties, new IndexedValue(key, value));
               break;
            case 60:
            case 70:
            case 190:
            case 380:
            case 390:
               NodeUtils.addTo(this.secondaryProperties, new IndexedValue(key, value));
               break;
            case 230:
               NodeUtils.addTo(this.secondaryProperties, new IndexedValue(key, value));
               this.topBorder = (FontRef)value;
               break;
            case 235:
               this.leftBorder = (FontRef)value;
               break;
            case 240:
               this.rightBorder = (FontRef)value;
               break;
            case 250:
            case 260:
            case 340:
            case 350:
               NodeUtils.addTo(this.tertiaryProperties, new IndexedValue(key, value));
               break;
            case 265:
               // An explicit false is stored as 1, which keeps it distinct from a key that never
               // appeared.
               this.horizontalFlip = ((BoolEx)value).toBool()?2:1;
               break;
            case 268:
               this.verticalFlip = ((BoolEx)value).toBool()?2:1;
               break;
            case 270:
               NodeUtils.addTo(this.tertiaryProperties, new IndexedValue(key, value));
               this.bottomBorder = (FontRef)value;
               break;
            case 400:
               this.rotation = ((Integer)value).intValue();
               break;
            case 440:
               NodeUtils.addTo(this.primaryProperties, new IndexedValue(key, value));
               this.hasFlag = ((BoolEx)value).toBool();
            }
         }
      }

   }

   final FontRef getBorderAt(int index) {
      // The index order is top, bottom, left, right; bottomBorder has no getter of its own and is
      // reached only here.
      return StyleUtils.pick(index, new FontRef[]{this.topBorder, this.bottomBorder, this.leftBorder, this.rightBorder});
   }

   final FontRef getTopBorder() {
      return this.topBorder;
   }

   final FontRef getLeftBorder() {
      return this.leftBorder;
   }

   final FontRef getRightBorder() {
      return this.rightBorder;
   }

   final int getRotation() {
      return this.rotation;
   }

   final boolean hasFlagSet() {
      return this.hasFlag;
   }

   final int getHorizontalFlip() {
      return this.horizontalFlip;
   }

   final int getVerticalFlip() {
      return this.verticalFlip;
   }

   final ArrayList<IndexedValue> getPrimaryProperties() {
      // The lists are returned as they are, so changes made by the caller show in this object.
      return this.primaryProperties;
   }

   final ArrayList<IndexedValue> getSecondaryProperties() {
      return this.secondaryProperties;
   }

   final ArrayList<IndexedValue> getTertiaryProperties() {
      return this.tertiaryProperties;
   }

   final boolean hasAnyFlip() {
      // Only an explicit true counts; an explicit false (1) and an unset flip (0) both give false.
      return this.horizontalFlip == 2 || this.verticalFlip == 2;
   }

   // 0 = not set, 1 = false, 2 = true
   private int horizontalFlip = 0;
   private int verticalFlip = 0;
   /**
    * The capacities are initial sizes only; the lists grow past them.
    */
   private ArrayList<IndexedValue> primaryProperties = new ArrayList(30);
   private ArrayList<IndexedValue> secondaryProperties = new ArrayList(6);
   private ArrayList<IndexedValue> tertiaryProperties = new ArrayList(5);
}
