/*
 * Exposes a kind code and read-write flags whose meaning depends on that kind.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A value that tells its kind and carries flags the kind gives meaning to.
 */
interface TypedValue
{
    int getType();

    int getFlags();

    void setFlags(int flags);
}
