package com.drarorel.tika.asp.words.internal;

import java.io.Serializable;

/**
 * Instances are serializable and redeclare equals and hashCode, so implementations must keep the
 * two consistent.
 */
public interface NamedValue2 extends Serializable {
    /**
     * Get the name
     * @return the name
     */
    String getName();

    boolean isValid();

    @Override
    boolean equals(Object o);

    @Override
    int hashCode();
}
