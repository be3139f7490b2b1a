/*
 * Tracks the running numbers of a multi-level list. It holds one counter per level, per-level
 * offsets subtracted on read, the current level, and a bit mask of the levels used. advance is
 * called for each list paragraph: it bumps that level's counter, fills in skipped parent levels
 * and re-seeds deeper levels. startAt re-seeds counters from a given level down. getNumber maps a
 * level through the list's level index and returns the counter minus its offset.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.UniqueSet;

/**
 * Collects list labelling state for a given list and nesting information.
 */
final class ListCounterState {
    ListCounterState(List list) {
        this.definition = list.getDefinition();
        this.list = list;
        this.restartedLists = new UniqueSet<Integer>();
        reset();
    }

    /**
     * The caller's array becomes the counters without a copy, and all offsets start at zero.
     */
    ListCounterState(List list, int restartLevel, int[] numbers) {
        this.definition = list.getDefinition();
        this.list = list;
        this.restartedLists = new UniqueSet<Integer>();
        this.currentLevel = restartLevel;
        this.levelCounters = numbers;
        this.levelOffsets = new int[this.list.getListLevels().getCount()];
    }

    /**
     * Creates a copy.
     */
    private ListCounterState(ListCounterState prototype) {
        // Definition, restart level and locale are not copied and stay at their defaults; the
        // restarted set is copied.
        this.list = prototype.list;
        this.restartedLists = new UniqueSet<Integer>(prototype.restartedLists);
        this.currentLevel = prototype.currentLevel;
        // The arrays are copied, so advancing the copy leaves the prototype's counters untouched.
        this.levelCounters = new int[prototype.levelCounters.length];
        System.arraycopy(prototype.levelCounters, 0, this.levelCounters, 0, prototype.levelCounters.length);
        this.levelOffsets = new int[prototype.levelOffsets.length];
        System.arraycopy(prototype.levelOffsets, 0, this.levelOffsets, 0, prototype.levelOffsets.length);
        this.levelMask = prototype.levelMask;
    }

    /**
     * Creates a copy of the state.
     */
    final ListCounterState copy() {
        return new ListCounterState(this);
    }

    private void reset() {
        // -1 means no paragraph has been numbered yet, so the fill loop in advance starts at level
        // 0.
        this.currentLevel = -1;
        this.levelCounters = new int[list.getListLevels().getCount()];
        this.levelOffsets = new int[list.getListLevels().getCount()];
        this.levelMask = 0;
        for (int i = 0; i < levelCounters.length; i++) {
            // Each counter starts one below its level's start value, so the first advance yields
            // the start value: start 1 gives 0, then 1.
            levelCounters[i] = list.getStartValue(i) - 1;
        }
    }

    final void startAt(int level) {
        this.currentLevel = level - 1;
        this.levelMask = level - 1;
        this.levelOffsets = new int[list.getListLevels().getCount()];
        if (levelCounters == null) {
            levelCounters = new int[list.getListLevels().getCount()];
        } else {
            // Levels from the given one downward go back to start value minus one, while shallower
            // levels keep their counts. For example, startAt(2) on a list starting at 1 keeps
            // counters 0 and 1 and sets counters 2 and up to 0.
            for (int i = level; i < levelCounters.length; i++) {
                levelCounters[i] = 0;
            }
        }
        for (int i = level; i < levelCounters.length; i++) {
            levelCounters[i] = list.getStartValue(i) - 1;
        }
    }

    /**
     * Advances state to the next paragraph at the specified nesting level.
     */
    final void advance(List targetList, int listLevel, boolean sequenceBreak) {
        targetList.getDefinition();
        this.list = targetList;
        int baseLevel = this.list.getListLevels().indexOfLevel(listLevel);
        // A start override on the target list takes effect only the first time that list ID
        // reaches this state; restartedLists records it so later paragraphs keep counting.
        if (!restartedLists.contains(targetList.getListId()) && targetList.hasStartOverride(baseLevel)) {
            restartedLists.add(targetList.getListId());
            levelCounters[baseLevel] = targetList.getStartValue(baseLevel) - 1;
        }
        levelCounters[baseLevel]++;
        // Levels skipped between the previous level and this one are bumped when they have a
        // restart-after level or when the mask is empty. This way a jump from level 0 to level 2
        // also gives level 1 a number.
        for (int i = currentLevel + 1; i < baseLevel; i++) {
            if (getRestartAfter(i) != -1 || levelMask == 0) {
                levelCounters[i]++;
            }
        }
        // When moving to a shallower level, each deeper level whose restart-after level is this
        // level or deeper is re-seeded. For example, returning to level 0 re-seeds a level 2 that
        // restarts after 0, so its next number is its start value.
        if (baseLevel < currentLevel) {
            for (int i = baseLevel + 1; i < levelCounters.length; i++) {
                if (getRestartAfter(i) >= baseLevel) {
                    levelCounters[i] = targetList.getStartValue(i) - 1;
                }
            }
        }
        currentLevel = baseLevel;
        if (sequenceBreak) {
            restartLevel = baseLevel;
        }
        // Sets this level's bit and clears the bits of deeper levels. For baseLevel 1 the mask is
        // ANDed with 0b11.
        levelMask = CollectionUtil.updateBits(levelMask, 1 << baseLevel, true);
        levelMask = levelMask & ((1 << (1 + baseLevel)) - 1);
    }

    final int getCurrentNumber() {
        return getNumber(currentLevel);
    }

    final void setCurrentNumber(int value) {
        setNumber(currentLevel, value);
    }

    final int getNumber(int level) {
        // Levels go through the list's level index mapping before the arrays are indexed, in both
        // the getter and the setter.
        int index = list.getListLevels().indexOfLevel(level);
        return levelCounters[index] - levelOffsets[index];
    }

    private void setNumber(int level, int number) {
        int index = list.getListLevels().indexOfLevel(level);
        levelCounters[index] = number;
    }

    final ListLevel getListLevel() {
        return getLevelAt(currentLevel);
    }

    final ListLevel getLevelAt(int level) {
        return list.getLevelAt(level);
    }

    private int getRestartAfter(int level) {
        return list.getListLevels().getLevel(level).getRestartAfterLevel();
    }

    final int getCurrentLevel() {
        return currentLevel;
    }

    final int getRestartLevel() {
        return restartLevel;
    }

    final int getLocaleId() {
        return localeId;
    }

    final void setLocaleId(int value) {
        localeId = value;
    }

    final ListDefinition getDefinition() {
        return definition;
    }

    final int getLevelMask() {
        return levelMask;
    }

    private ListDefinition definition;
    private List list;
    private UniqueSet<Integer> restartedLists;
    private int currentLevel;
    private int restartLevel;
    private int localeId;
    private int[] levelCounters;
    private int[] levelOffsets;
    private int levelMask;
}
