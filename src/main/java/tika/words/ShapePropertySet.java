/*
 * Sorts the entries of a RunPropertyCollection by property id, all within the constructor. Some
 * ids go into one of three ordered lists of IndexedValue, and some into dedicated fields: four
 * FontReference values, a span, a locked flag and two three-state modes. A few ids go to both. Ids
 * that match no case are dropped. The getters return the lists themselves rather than copies.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.ArrayList;

final class ShapePropertySet {
    ShapePropertySet(RunPropertyCollection properties) {
        for (int i = 0; i < properties.getCount(); i++) {
            int propId = properties.getKey(i);
            Object value = properties.getValue(i);
            // Ids 60, 70, 250, 260 and 440 hold BoolEx values. These are first resolved through
            // resolveFromRun against the same collection, so the second switch stores and reads
            // the resolved value.
            switch (propId) {
                case 60:
                case 70:
                case 250:
                case 260:
                case 440:
                    value = ((BoolEx)value).resolveFromRun((PropertyContainer)properties, propId);
                    break;
            }

            // Ids 230, 270 and 440 go into a list and into a field. Ids 235 and 240 go only into
            // their border fields. Ids 265, 268 and 400 go only into fields.
            switch (propId) {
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
                    CollectionUtil.add(primaryItems, new IndexedValue(propId, value));
                    break;
                case 60:
                case 70:
                case 190:
                case 380:
                case 390:
                    CollectionUtil.add(secondaryItems, new IndexedValue(propId, value));
                    break;
                case 230:
                    CollectionUtil.add(secondaryItems, new IndexedValue(propId, value));
                    topBorder = (FontReference)value;
                    break;
                case 235:
                    leftBorder = (FontReference)value;
                    break;
                case 240:
                    rightBorder = (FontReference)value;
                    break;
                case 250:
                case 260:
                case 340:
                case 350:
                    CollectionUtil.add(tertiaryItems, new IndexedValue(propId, value));
                    break;
                case 265:
                    // A BoolEx of true gives 2 and false gives 1, so 0 still means the id was
                    // absent.
                    layoutMode = ((BoolEx)value).toBool() ? 2 : 1;
                    break;
                case 268:
                    flowMode = ((BoolEx)value).toBool() ? 2 : 1;
                    break; 
                case 270:
                    CollectionUtil.add(tertiaryItems, new IndexedValue(propId, value));
                    bottomBorder = (FontReference)value;
                    break;
                case 400:
                    // Unboxed from Integer; stays 0 when id 400 is absent.
                    span = (Integer)value;
                    break;
                case 440:
                    CollectionUtil.add(primaryItems, new IndexedValue(propId, value));
                    locked = ((BoolEx)value).toBool();
                    break;
            }
        }
    }

    /**
     * Passes the four borders to FieldTextHelper.choose in the order top, bottom, left, right;
     * this is the only accessor that can return bottomBorder.
     */
    final FontReference getProperty(int index) {
        return FieldTextHelper.choose(index, topBorder, bottomBorder, leftBorder, rightBorder);
    }

    final FontReference getTopBorder() {
        return this.topBorder;
    }

    final FontReference getLeftBorder() {
        return this.leftBorder;
    }

    final FontReference getRightBorder() {
        return this.rightBorder;
    }

    final int getSpan() {
        return this.span;
    }

    final boolean isLocked() {
        return this.locked;
    }

    final int getLayoutMode() {
        return this.layoutMode;
    }

    final int getFlowMode() {
        return this.flowMode;
    }

    final ArrayList<IndexedValue> getPrimaryItems() {
        return this.primaryItems;
    }

    final ArrayList<IndexedValue> getSecondaryItems() {
        return this.secondaryItems;
    }

    final ArrayList<IndexedValue> getTertiaryItems() {
        return this.tertiaryItems;
    }

    /**
     * True only when either mode was explicitly set to true. For example, layoutMode 1 with
     * flowMode 2 gives true, and 1 with 0 gives false.
     */
    final boolean hasFlag() {
        if (this.layoutMode == 2 || this.flowMode == 2) {
            return true;
        }
        return false;
    }

    // 0: not set.
    // 1: set to false.
    // 2: set to true.
    private int layoutMode;
    private int flowMode;

    /**
     * These are starting capacities only; the lists grow as entries are added.
     */
    private ArrayList<IndexedValue> primaryItems = new ArrayList<>(30);
    private ArrayList<IndexedValue> secondaryItems = new ArrayList<>(6);
    private ArrayList<IndexedValue> tertiaryItems = new ArrayList<>(5);

    private FontReference topBorder;
    private FontReference bottomBorder;
    private FontReference leftBorder;
    private FontReference rightBorder;
    private int span;
    private boolean locked;
}
