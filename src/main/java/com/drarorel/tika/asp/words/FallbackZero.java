/*
 * Singleton value whose getType always reports 0; use the shared INSTANCE, since the constructor
 * is private.
 */
package com.drarorel.tika.asp.words;

/** Shared {@link ResultValue} of type 0. */
final class FallbackZero extends Value
{
    private FallbackZero()
    {
    }

    @Override
    final int getType()
    {
        return 0;
    }

    static FallbackZero INSTANCE = new FallbackZero();
}
