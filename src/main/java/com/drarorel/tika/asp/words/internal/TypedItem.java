/*
 * Exposes a typed item's flags, where the fingerprint is getTypeFlags() & 0xFFF, so flags of
 * 0x1005 give fingerprint 5.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * An item of typed XML data (an atomic value or a node) that tells its type: the low twelve bits
 * of the flags are the type's fingerprint, 0 for an untyped item.
 */
public interface TypedItem
{
    int getTypeFlags();
}
