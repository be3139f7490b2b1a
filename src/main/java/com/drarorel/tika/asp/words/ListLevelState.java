/*
 * Tracks the running item counter of one list level on top of its ListLevel, and records which
 * properties were set explicitly. The counter starts at 0, goes up by one per item and can be
 * reset to 0. The current number is the level's start value plus the counter minus one. Most
 * setters write through to the ListLevel and raise a matching flag that is never cleared.
 * setIndentValue instead keeps the indent in this object and raises the startSet flag.
 */
package com.drarorel.tika.asp.words;

final class ListLevelState
{
    private int counter;

    ListLevelState(ListLevel newLevel)
    {
        this.level = newLevel;
    }

    private ListLevel level;

    final void incrementCounter()
    {
        this.counter += 1;
    }

    final void resetCounter()
    {
        this.counter = 0;
    }

    final ListLevel getListLevel()
    {
        return this.level;
    }

    final boolean hasCounter()
    {
        // True once the level has been counted at least once since its last reset.
        return (this.counter > 0);
    }

    private int indentValue;

    final int getIndentValue()
    {
        return this.indentValue;
    }

    /**
     * The indent is stored only here, not in the ListLevel, and it is what isStartSet reports.
     */
    final void setIndentValue(int value) {
        boolean wasSet = this.startSet;
        this.indentValue = value;
        this.startSet = true;
    }

    private boolean startSet;

    final boolean isStartSet()
    {
        return this.startSet;
    }

    final String getNumberFormat()
    {
        return this.level.getNumberFormat();
    }

    private boolean formatSet;

    final void setNumberFormat(String value) {
        boolean oldIsSet = this.formatSet;
        this.level.applyNumberFormat(value);
        this.formatSet = true;
    }

    final boolean isFormatSet()
    {
        return this.formatSet;
    }

    final int getCurrentNumber()
    {
        // With startAt 1 after three items (counter 3), this gives 1 + 3 - 1 = 3. Before any item
        // (counter 0), it gives startAt minus one.
        return this.level.getStartAt() + this.counter - 1;
    }

    final void setCurrentNumber(int value)
    {
        boolean wasSet = this.startAtSet;
        // Solves getCurrentNumber for startAt so that the current number becomes value. For
        // example, with counter 2 and value 5, startAt becomes 4, and 4 + 2 - 1 = 5. A start value
        // that ListLevel rejects leaves both the level and the flag unchanged.
        int newStartAt = value - this.counter + 1;
        if (ListLevel.isValidStartAt(newStartAt)) {
            this.level.setStartAt(newStartAt);
            this.startAtSet = true;
        }
    }

    private boolean startAtSet;

    final boolean isStartAtSet()
    {
        return this.startAtSet;
    }

    final int getNumberStyle()
    {
        return this.level.getNumberStyle();
    }

    private boolean styleSet;

    final void setNumberStyle(int value)
    {
        boolean wasSet = this.styleSet;
        this.level.setNumberStyle(value);
        this.styleSet = true;
    }

    final boolean isStyleSet()
    {
        return this.styleSet;
    }

    /**
     * getAlignment and setAlignment read and write the level's list index.
     */
    final int getAlignment()
    {
        return this.level.getListIndex();
    }

    private boolean alignSet;

    final void setAlignment(int value)
    {
        boolean wasSet = this.alignSet;
        this.level.setListIndex(value);
        this.alignSet = true;
    }

    final boolean isAlignSet()
    {
        return this.alignSet;
    }
}
