/*
 * Holds per-build state: an IndexSettings owner and a DocumentBuilder, both fixed at construction,
 * plus a FieldEntry node and a boolean flag that callers change through the methods below.
 */
package com.drarorel.tika.asp.words;

final class BuilderState
{
    BuilderState(IndexSettings owner, DocumentBuilder builder)
    {
        this.owner = owner;
        this.builder = builder;
    }

    /// <summary>
    /// Resets the node and clears the flag.
    /// </summary>
    final void clearState()
    {
        this.node = null;
        this.flag = false;
    }

    /**
     * Like clearState, this drops the node, but it sets the flag, so isFlagged reports true until
     * clearState runs.
     */
    final void markState()
    {
        this.node = null;
        this.flag = true;
    }

    private IndexSettings owner;

    final IndexSettings getOwner()
    {
        return owner;
    }

    private DocumentBuilder builder;

    final DocumentBuilder getBuilder()
    {
        return builder;
    }

    /**
     * Null after clearState or markState; only setNode stores a value here.
     */
    private FieldEntry node;

    final FieldEntry getNode()
    {
        return node;
    }

    final void setNode(FieldEntry value)
    {
        node = value;
    }

    final boolean hasNode()
    {
        return node != null;
    }

    private boolean flag;

    final boolean isFlagged()
    {
        return flag;
    }
}
