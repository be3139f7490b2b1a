package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IdMap2;

import java.util.Iterator;

/**
 * Represents effect list. Holds effects keyed by their effect key.
 */
final class EffectList implements Cloneable, Iterable<Effect> {
    /**
     * Initializes a new instance of the EffectList entity.
     */
    EffectList() {
        // Unsorted and unlocked by default.
        this(false, false);
    }

    /**
     * Initializes a new instance of the EffectList entity.
     */
    EffectList(boolean isSorted, boolean isLocked) {
        this.sorted = isSorted;
        this.locked = isLocked;
    }

    /**
     * Returns a deep copy of this object.
     */
    final EffectList copyList() {
        // The clone would share the item map, so a new map is filled with copies of each effect.
        // Name, flags and priority carry over as they are.
        EffectList result = (EffectList) memberwiseClone();
        result.items = new IdMap2<Effect>();

        for (Effect effect : this.items.values()) {
            result.add(effect.copy());
        }

        return result;
    }

    /**
     * Adds an effect.
     *
     * @param effect The effect to add. A null parameter is ignored.
     */
    final void add(Effect effect) {
        // One effect per key. A second effect with the same key replaces the first.
        if (effect != null)
            this.items.set(effect.getKey(), effect);
    }

    @Override
    public final Iterator<Effect> iterator() {
        return new EffectIterator(this);
    }

    /**
     * Gets an effect by the given key.
     *
     * @param key The key of the effect to get.
     */
    final Effect get(int key) {
        return this.items.get(key);
    }

    /**
     * Gets the number of effects.
     */
    final int getCount() {
        return this.items.getCount();
    }

    /**
     * Gets the "is sorted" flag of the effect list.
     */
    final boolean isSorted() {
        return this.sorted;
    }

    /**
     * Gets the "is locked" flag of the effect list.
     */
    final boolean isLocked() {
        return this.locked;
    }

    /**
     * Gets the name of the effect list.
     */
    final String getName() {
        return this.name;
    }

    /**
     * Sets the name of the effect list.
     */
    final void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the effect list priority
     */
    final int getPriority() {
        return this.priority;
    }

    /**
     * Sets the effect list priority
     */
    final void setPriority(int value) {
        this.priority = value;
    }

    /**
     * Holds items.
     */
    private IdMap2<Effect> items = new IdMap2<Effect>();

    /**
     * The "sorted" flag of the effect list.
     */
    private boolean sorted;

    /**
     * The "locked" flag of the effect list.
     */
    private boolean locked;

    /**
     * The name of the effect list.
     */
    private String name;

    /**
     * The priority of the effect list.
     */
    private int priority;

    private Object memberwiseClone() {
        try {
            // The class implements Cloneable, so the exception is rethrown unchecked.
            return clone();
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }


    /**
     * Supports a simple iteration over a EffectList.
     */
    static final class EffectIterator implements Iterator {
        /**
         * The iterator reads the list's item map directly, so it reflects that live map.
         */
        public EffectIterator(EffectList list) {
            this.cursor = list.items.cursor();
        }

        @Override
        public final boolean hasNext() {
            // hasNext moves the cursor, so each next must follow exactly one hasNext, as a
            // for-each loop does.
            return this.cursor.moveNext();
        }

        @Override
        public final void remove() {
            // Removal through the iterator is not supported.
            throw new UnsupportedOperationException();
        }

        @Override
        public final Object next() {
            return nextEffect();
        }

        private Effect nextEffect() {
            return this.cursor.getValue();
        }

        private IdMap2.GlyphCursor<Effect> cursor;
    }

}
