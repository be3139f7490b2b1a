/*
 * Holds an enabled flag and two FloatList values; the constructor does not store bufferSize.
 */
package com.drarorel.tika.asp.words.internal;

final class PairParams {
    PairParams(boolean enabled, int bufferSize, FloatList first, FloatList second) {
        this.enabled = enabled;
        this.first = first;
        this.second = second;
    }

    /**
     * Disabled instance with null lists.
     */
    static PairParams empty() {
        return new PairParams(false, 0, null, null);
    }

    private boolean enabled;

    final boolean isEnabled() {
        return enabled;
    }


    private FloatList first;

    final FloatList getFirst() {
        return first;
    }

    private FloatList second;

    final FloatList getSecond() {
        return second;
    }
}
