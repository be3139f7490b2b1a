package com.drarorel.tika.asp.words.internal;

/**
 * Static helpers shared across the engine: null-safe equality, checked casts, collection
 * shortcuts, argument checks, unit conversions and builder appends.
 */
public final class CommonUtil {
    private CommonUtil() {
    }
}
