/*
 * Carries the outcome of an update: an optional error message together with the IndexSettings
 * owner and Bookmark it relates to. All three stay null when the public no-argument constructor is
 * used.
 */
package com.drarorel.tika.asp.words;

final class FieldUpdateResult
{
    public FieldUpdateResult()
    {
    }

    FieldUpdateResult(String errorMessage, IndexSettings owner, Bookmark bookmark)
    {
        this.errorMessage = errorMessage;
        this.owner = owner;
        this.bookmark = bookmark;
    }

    private String errorMessage;

    final boolean hasError()
    {
        return errorMessage != null;
    }

    final String getErrorMessage()
    {
        return errorMessage;
    }

    private IndexSettings owner;

    final IndexSettings getOwner()
    {
        return owner;
    }

    private Bookmark bookmark;

    final Bookmark getBookmark()
    {
        return bookmark;
    }

}
