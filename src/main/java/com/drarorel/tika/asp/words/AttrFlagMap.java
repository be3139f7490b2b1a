/*
 * Translates the lock attribute keys of a shape into ObjectLocks flag indices through one fixed
 * switch. It holds no state, and the private constructor keeps it from being instantiated.
 */
package com.drarorel.tika.asp.words;

/**
 * Maps a shape's lock attributes (the protection booleans of a VML or binary shape) to the flag
 * numbers of ObjectLocks, the DrawingML locks.
 */
final class AttrFlagMap
{
    private AttrFlagMap()
    {
    }

    /**
     * The ObjectLocks flag for a lock attribute key: 118 ungrouping -> 11 noUngrp, 119 rotation ->
     * 2 noRot, 120 aspect ratio -> 3 noChangeAspect, 121 position -> 4 noMove, 122 selection ->
     * 1 noSelect, 123 cropping -> 12 noCrop, 124 vertices -> 6 noEditPoints, 125 text -> 13
     * noTextEdit, 126 adjust handles -> 7 noAdjustHandles, 127 grouping -> 0 noGrp, 828 shape
     * type -> 9 noChangeShapeType. Any other key is not a lock attribute and throws.
     */
    static int toFlagIndex(int attrKey)
    {
        // Keys 118 to 127 form one run and 828 stands alone, so every new lock attribute needs its
        // own case here. No key maps to flag 5, 8 or 10.
        switch (attrKey)
        {
            case 118:
                return 11;
            case 119:
                return 2;
            case 120:
                return 3;
            case 121:
                return 4;
            case 122:
                return 1;
            case 123:
                return 12;
            case 124:
                return 6;
            case 125:
                return 13;
            case 126:
                return 7;
            case 127:
                return 0;
            case 828:
                return 9;
            default:
                throw new IllegalArgumentException("Not a shape lock attribute: " + attrKey);
        }
    }
}
