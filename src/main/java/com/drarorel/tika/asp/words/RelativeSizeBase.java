/*
 * An immutable pair of sizes, set once at construction and read through two getters. No check or
 * default is applied, so a -Double.MAX_VALUE passed in comes back unchanged.
 */
package com.drarorel.tika.asp.words;

/**
 * The sizes font-relative lengths are resolved against: the base size for rem (the root font
 * size) and the parent size for em and ex (the font size of the element). Either may be
 * -Double.MAX_VALUE when it is not known, and lengths in that unit then stay unresolved.
 */
class RelativeSizeBase
{
    RelativeSizeBase(double baseSize, double parentSize)
    {
        this.baseSize = baseSize;
        this.parentSize = parentSize;
    }

    final double getBaseSize()
    {
        return baseSize;
    }

    final double getParentSize()
    {
        return parentSize;
    }

    private final double baseSize;
    private final double parentSize;
}
