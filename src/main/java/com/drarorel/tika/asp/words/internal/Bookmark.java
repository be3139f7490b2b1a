/*
 * Holds an outline entry's id, title and wrapped action, all fixed at construction. The action is
 * wrapped in a BookmarkAction whose object number starts at -1. The registry must set that number
 * before getReference is called, or getReference throws IllegalStateException. The object number
 * is the only value that can change after construction.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A bookmark of the PDF document outline, as the object registry keeps it: its id, its title
 * and the action that opens its destination. The registry gives the action an object number of
 * its own when the bookmark is added (ObjectRegistry.addBookmark), so the action is written as
 * an indirect object the outline item refers to.
 */
final class Bookmark
{
    Bookmark(int id, String title, Action action)
    {
        this.id = id;
        this.title = title;
        // Each bookmark wraps its action in its own BookmarkAction, so two bookmarks sharing one
        // Action still get separate object numbers.
        this.action = new BookmarkAction(action);
    }

    /** The id the registry keeps the bookmark under. */
    final int getId()
    {
        return id;
    }

    final String getTitle()
    {
        return title;
    }

    /** The action of the bookmark with the object number it is written under. */
    final BookmarkAction getAction()
    {
        return action;
    }

    /**
     * The action of a bookmark and the number of the indirect object it is written as; -1 until
     * the registry gives it one.
     */
    static final class BookmarkAction
    {
        BookmarkAction(Action action)
        {
            this.action = action;
        }

        final Action getAction()
        {
            return action;
        }

        final int getObjectId()
        {
            return objectId;
        }

        final void setObjectId(int value)
        {
            objectId = value;
        }

        /** The indirect reference to the action, e.g. "12 0 R". */
        final String getReference()
        {
            // Any negative value, not only -1, counts as unnumbered; 0 is accepted as a number.
            if (objectId < 0)
                throw new IllegalStateException("The bookmark action has no object number yet.");
            return objectId + " 0 R";
        }

        private final Action action;
        private int objectId = -1;
    }

    private final int id;
    private final String title;
    private final BookmarkAction action;
}
