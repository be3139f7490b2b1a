/*
 * A constant holder with no instances. Its one value, Boolean.TRUE, is stored as a marker under a
 * paragraph attribute key.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Values stored under attribute keys that only act as markers: readers test whether the key is
 * present, not what it holds.
 */
public final class AttrValues
{
    private AttrValues()
    {
    }

    /**
     * Stored under paragraph key 1643 on a list item imported from a nested list. ListNormalizer
     * gives such a paragraph a copy of its list and then removes the marker.
     */
    public static final Object LIST_ITEM_VALUE = Boolean.TRUE;
}
