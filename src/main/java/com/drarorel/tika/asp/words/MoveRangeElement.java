/*
 * Gives get and set access to a node's move-from and move-to revisions, which are held separately,
 * and a way to drop both.
 */
package com.drarorel.tika.asp.words;

/**
 * A node that can be part of a moved range: the place its content moved from, or moved to.
 */
interface MoveRangeElement
{
    MoveRevision getMoveFromRevision();

    void setMoveFromRevision(MoveRevision value);

    MoveRevision getMoveToRevision();

    void setMoveToRevision(MoveRevision value);

    /** Removes both move revisions. */
    void removeMoveRevisions();
}
