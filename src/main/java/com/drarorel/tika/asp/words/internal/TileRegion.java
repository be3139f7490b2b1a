/*
 * Pairs a start and end FontKey with an origin Range starting at (0, 0).
 */
package com.drarorel.tika.asp.words.internal;

public final class TileRegion {
    FontKey start;
    FontKey end;
    Range origin = new Range(0L, 0L);
}
