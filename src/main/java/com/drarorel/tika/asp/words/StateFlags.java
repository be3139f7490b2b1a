/*
 * Groups six counters and three flags. reset sets every counter to zero, flagZ and flag0 to true,
 * and flagY to false.
 */
package com.drarorel.tika.asp.words;

/**
 * Holds counters and flags that are reset together.
 */
final class StateFlags {

    final void reset() {
        this.count1 = 0;
        this.flagZ = true;
        this.count2 = 0;
        this.count3 = 0;
        this.count4 = 0;
        this.count5 = 0;
        this.flag0 = true;
        this.count6 = 0;
        this.flagY = false;
    }

    int count1, count2, count3, count4, count5, count6;

    boolean flagZ, flag0, flagY;
}
