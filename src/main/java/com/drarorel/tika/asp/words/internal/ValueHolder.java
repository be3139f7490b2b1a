/*
 * Declares only the reads; how the value, its class and its default are found is left to each
 * implementing class.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Describes a value of a template expression: its class, the value when it is known without
 * evaluation, and the value it stands for when unset.
 */
interface ValueHolder {
    /**
     * Raw Class, so callers cast the result of getValue themselves.
     */
    Class getValueClass();

    Object getValue();

    Object getDefaultValue();

    boolean isDefined();
}
