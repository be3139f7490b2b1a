/*
 * Shrinks a line's elements by a total distance, taking it from categories 1 to 6 of a
 * LevelCollector in order until the distance is used up. Within a category the share is spread
 * evenly over its positions. Whatever an item cannot give up is spread again in one second pass.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;

final class ElementTrimmer {
    private LevelCollector source;
    
    static void trim(LevelCollector source, int dist) throws Exception {
        ElementTrimmer elementTrimmer = new ElementTrimmer(source);
        elementTrimmer.trimTypes(dist);
    }
    
    private ElementTrimmer(LevelCollector source) {
        this.source = source;
    }
    
    private void trimTypes(int dist) throws Exception {
        int dx = dist;
        for (int i = 1; i < 7; i++) {
            int value;
            if ((value = source.getTotal(i)) > 0) {
                // Example: dist 10 with a total of 4 in type 1 and 20 in type 2 takes 4 from type
                // 1 and the remaining 6 from type 2.
                int x = Math.min(dx, value);
                trimType(i, x);
                dx -= x;
            }
            
            if (dx <= 0)
                break;
        }
    }
    
    private void trimType(int type, int value) throws Exception {
        ArrayList<DocumentNode> items = source.getList(type);
        
        // Count the positions the value is spread over.
        int totalBreaks = 0;
        for (DocumentNode obj : items) {
            // A kind 10754 node counts as getLength positions, which lowers the average that each
            // item gives up.
            if (obj.getNodeKind() == 10754)
                totalBreaks += obj.getLength();
            else
                totalBreaks++;
        }
        
        // Calculate the average distance value for the first pass.
        int distAvg = value / totalBreaks;
        int excess = trimItems(items, distAvg);
        
        // Check if additional adjustments are needed to account for excess.
        if (excess > 0) {
            // Any excess still left after this second pass is not spread again.
            distAvg = excess / totalBreaks;
            trimItems(items, distAvg);
        }
    }

    private int trimItems(Iterable<DocumentNode> items, int distAvg) throws Exception {
        int excess = 0;
        for (DocumentNode item : items) {
            int itemSize = source.getWeight(item);
            if (distAvg <= itemSize) {
                adjustSize(item, -distAvg);
            } else {
                adjustSize(item, -itemSize);
                excess += distAvg - itemSize;
            }
        }
        
        return excess;
    }

    /**
     * A negative dx shrinks the item. Only TextEntity and SpacesEntity nodes change; any other node is
     * left untouched.
     */
    static void adjustSize(DocumentNode item, int dx) throws Exception {
        TextEntity run = NodeUtils.safeCast(item, TextEntity.class);
        if (run != null) {
            run.setAdjustment(run.getAdjustment() + dx);
            return;
        }
        
        SpacesEntity spaceRun = NodeUtils.safeCast(item, SpacesEntity.class);
        if (spaceRun != null)
            spaceRun.setSpacing(spaceRun.getSpacing() + dx);
    }
}
