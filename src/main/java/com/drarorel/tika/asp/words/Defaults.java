/*
 * Carries a point length with a given-or-absent flag through additions, so callers can tell a
 * stated zero from nothing. For example, add(EMPTY, new Defaults(3.0, true)) is 3.0 and given,
 * while add(EMPTY, EMPTY) stays 0.0 and not given. Instances never change after construction.
 */
package com.drarorel.tika.asp.words;

/**
 * A length in points together with a flag telling whether it was given, so that a stated 0 and
 * an absent value stay apart. Sums are given when any of their parts is.
 */
final class Defaults {
    /**
     * No value: 0, not given.
     */
    static final Defaults EMPTY = new Defaults(0.0, false);

    Defaults(double value, boolean defined) {
        this.value = value;
        this.defined = defined;
    }

    final double getValue() {
        return this.value;
    }

    final boolean isDefined() {
        return this.defined;
    }

    /**
     * The sum of both values; given when either one is.
     */
    static Defaults add(Defaults first, Defaults second) {
        return new Defaults(first.value + second.value, first.defined || second.defined);
    }

    /**
     * The value when it is given, otherwise EMPTY, so that nothing computed from absent parts
     * carries a length.
     */
    static Defaults resolve(Defaults value) {
        // A given value comes back as the same instance. An absent one becomes EMPTY even if its
        // number is not 0.
        return value.defined ? value : EMPTY;
    }

    private final double value;

    private final boolean defined;
}
