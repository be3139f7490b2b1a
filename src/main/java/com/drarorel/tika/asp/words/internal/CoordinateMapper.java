/*
 * Has a single abstract method, so a lambda can supply each mapping.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Maps a packed window or viewport value (x in the low, y in the high 32 bits) to a new one, as a
 * metafile record that scales or offsets the window extent asks.
 */
public interface CoordinateMapper {

    long map(long value);
}
