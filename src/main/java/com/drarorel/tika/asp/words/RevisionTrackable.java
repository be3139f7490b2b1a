/*
 * A MoveRangeElement that also carries an insert revision and a delete revision, each of which can
 * be read and set.
 */
package com.drarorel.tika.asp.words;

interface RevisionTrackable extends MoveRangeElement
{
    InsertDeleteRevision getInsertRevision();

    void setInsertRevision(InsertDeleteRevision value);

    InsertDeleteRevision getDeleteRevision();

    void setDeleteRevision(InsertDeleteRevision value);
}
