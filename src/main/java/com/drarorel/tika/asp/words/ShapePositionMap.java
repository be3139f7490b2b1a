/*
 * Maps shape position keywords to relative horizontal and vertical position codes, and maps codes
 * back to keyword names. Each direction has two static tables, one for shp-prefixed names and one
 * for do-prefixed names, both filled once in the static initializer with the same codes 0, 1 and
 * 2.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FontTable;
import com.drarorel.tika.asp.words.internal.IdMap;

final class ShapePositionMap {

    static int parseHorizontalPosition(String name) {
        // The shp table is tried first and the do table only on a miss, so both spellings give the
        // same code; for example, "\\dobxpage" misses the shp table and yields 1.
        int pos = shpbxTable.getValue(name);
        if (IdMap.isMissing(pos)) {
            return dobxTable.getValue(name);
        }
        return pos;
    }

    static String horizontalPositionName(int pos) {
        // Names are always written in the shp form, and a code with no entry falls back to the
        // column keyword; the vertical direction falls back to the para keyword.
        return shpbxTable.getName(pos, "\\shpbxcolumn");
    }

    static int parseVerticalPosition(String name) {
        int pos = shpbyTable.getValue(name);
        if (IdMap.isMissing(pos)) {
            return dobyTable.getValue(name);
        }
        return pos;
    }

    static String verticalPositionName(int pos) {
        return shpbyTable.getName(pos, "\\shpbypara");
    }

    private static FontTable shpbxTable = new FontTable();
    private static FontTable shpbyTable = new FontTable();
    private static FontTable dobxTable = new FontTable();
    private static FontTable dobyTable = new FontTable();

    static {
        shpbxTable.add("\\shpbxcolumn", 2);
        shpbxTable.add("\\shpbxmargin", 0);
        shpbxTable.add("\\shpbxpage", 1);
        shpbyTable.add("\\shpbymargin", 0);
        shpbyTable.add("\\shpbypara", 2);
        shpbyTable.add("\\shpbypage", 1);

        dobxTable.add("\\dobxcolumn", 2);
        dobxTable.add("\\dobxmargin", 0);
        dobxTable.add("\\dobxpage", 1);
        dobyTable.add("\\dobymargin", 0);
        dobyTable.add("\\dobypara", 2);
        dobyTable.add("\\dobypage", 1);
    }
}
