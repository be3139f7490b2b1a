package com.drarorel.tika.asp.words;

import java.util.HashMap;

/**
 * The bookmark markers of a document layout by bookmark name. The start marker of a bookmark is
 * paired with its end marker (BookmarkMarker.getParent) once both were seen. The table is filled
 * from the laid-out main story (and the stories of its shapes) when it is first asked after a
 * story was laid out.
 */
final class BookmarkTable
{
    /**
     * Called before a story is laid out with the given walker mode: the markers found so far are
     * out of date and are collected again on the next lookup.
     */
    final void initFor(DocumentLayout layout, int walkerMode)
    {
        this.layout = layout;
        this.walkerMode = walkerMode;
        this.starts = null;
    }

    /**
     * The start marker of the named bookmark (its end marker as parent), or null when the layout
     * has no marker of that name. Bookmark names are matched ignoring case, as in the document.
     */
    final BookmarkMarker get(String name) throws Exception
    {
        if (name == null || layout == null)
            return null;
        if (starts == null)
            collect();
        return starts.get(name.toLowerCase());
    }

    /** The walker mode of the story laid out last. */
    final int getWalkerMode()
    {
        return walkerMode;
    }

    private void collect() throws Exception
    {
        starts = new HashMap<String, BookmarkMarker>();
        HashMap<String, BookmarkMarker> ends = new HashMap<String, BookmarkMarker>();
        collectFrom(layout.getMainStory(), ends);

        // Ends seen before their start (or without one) are paired once all markers are known.
        for (java.util.Map.Entry<String, BookmarkMarker> entry : ends.entrySet())
        {
            BookmarkMarker start = starts.get(entry.getKey());
            if (start != null && start.getParent() == null)
                start.setParent(entry.getValue());
        }
    }

    private void collectFrom(StoryRangeBase story, HashMap<String, BookmarkMarker> ends) throws Exception
    {
        if (story == null || story.getRangeCursor().isEmpty())
            return;

        ListCursor cursor = story.getRangeCursor().copy();
        cursor.reset();
        while (cursor.moveNext())
        {
            DocumentNode node = (DocumentNode) cursor.getCurrentSkipped();
            if (node instanceof BookmarkMarker)
            {
                BookmarkMarker marker = (BookmarkMarker) node;
                String key = marker.getName().toLowerCase();
                if (marker.getMarkerType() == 2)
                {
                    // The first start of a name is kept.
                    if (!starts.containsKey(key))
                        starts.put(key, marker);
                }
                else if (!ends.containsKey(key))
                {
                    ends.put(key, marker);
                }
            }
            else if (node instanceof ShapeEntity && node.hasStory())
            {
                collectFrom(node.getStoryRange(false), ends);
            }
        }
    }

    private DocumentLayout layout;
    private int walkerMode;
    private HashMap<String, BookmarkMarker> starts;
}
