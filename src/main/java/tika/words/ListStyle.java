/*
 * Holds a list numbering style: the document list it drives, one style-name slot for each of nine
 * levels, and a consecutive-numbering flag. ListStyleConverter fills the slots per level and later
 * resolves them to run properties.
 */
package tika.words;

import java.util.ArrayList;

class ListStyle extends ParagraphProperties3 {

    /**
     * Fills all nine slots with null so that callers can use set(levelIndex, ...) for any level
     * from 0 to 8 without first growing the list.
     */
    ListStyle() {
        levelNumberFormats = new ArrayList<String>();

        for (int i = 0; i < 9; i++)
            tika.words.internal.CollectionUtil.add(levelNumberFormats, (String) null);
    }

    final List getList() {
        return list;
    }

    final void setList(List value) {
        list = value;
    }

    final ArrayList<String> getLevelNumberFormats() {
        return levelNumberFormats;
    }

    final boolean isConsecutiveNumbering() {
        return consecutiveNumbering;
    }

    final void setConsecutiveNumbering(boolean value) {
        consecutiveNumbering = true;
    }

    private boolean consecutiveNumbering = false;
    private ArrayList<String> levelNumberFormats;
    private List list;

}
