package com.drarorel.tika.asp.words;

/**
 * Adds insert and delete revision attributes to a MoveRangeElement, each with a getter and a
 * setter.
 */
interface RevisionTrackable extends MoveRangeElement
{
    TypedAttr getInsertRevision();

    void setInsertRevision(TypedAttr value);

    TypedAttr getDeleteRevision();

    void setDeleteRevision(TypedAttr value);
}
