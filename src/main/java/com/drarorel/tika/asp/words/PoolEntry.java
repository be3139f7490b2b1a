/*
 * Record of one shared attribute collection in an AttributeDeduplicator pool: the owner is fixed
 * at creation, while the shared collection and its reader count are plain fields that the pool
 * code reads and changes directly.
 */
package com.drarorel.tika.asp.words;

/**
 * One shared attribute collection of an AttributeDeduplicator pool: the collection whose contents
 * the pooled collections read through, and how many other collections read through it.
 */
final class PoolEntry
{
    /**
     * attributes starts null and refCount 0 until the pool fills them in.
     */
    PoolEntry(AttributeDeduplicator owner)
    {
        this.owner = owner;
    }

    /**
     * The pool this entry belongs to, told when a pooled collection is about to change.
     */
    final AttributeDeduplicator getOwner()
    {
        return owner;
    }

    private final AttributeDeduplicator owner;

    /**
     * The collection that holds the shared contents.
     */
    AttrCollection attributes;

    /**
     * The number of collections, besides the one holding the contents, that read through this
     * entry.
     */
    int refCount;
}
