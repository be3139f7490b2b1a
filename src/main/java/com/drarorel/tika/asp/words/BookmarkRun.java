/*
 * A layout run for a bookmark marker. Its source must be a BookmarkMarker, and it reaches visitors
 * through visitSymbol.
 */
package com.drarorel.tika.asp.words;

/**
 * The run a bookmark marker makes on a rendered page: a point that names a place in the output,
 * visited as a symbol. Only the start of a bookmark is drawn.
 */
final class BookmarkRun extends LayoutTextRun
{
    BookmarkRun(DocumentPart source) throws Exception
    {
        super(source);
    }

    @Override
    final void accept(LayoutTreeVisitor visitor) throws Exception
    {
        visitor.visitSymbol(this);
    }

    /**
     * Whether the marker is the start of its bookmark.
     */
    final boolean isBookmarkStart()
    {
        // Marker type 2 marks a start; any other type is treated as not a start.
        return getMarker().getMarkerType() == 2;
    }

    final String getName()
    {
        return getMarker().getName();
    }

    /**
     * Whether the output wants the bookmark as a named place: only when bookmarks are exported.
     */
    final boolean needsBookmark(DocumentLayoutSettings settings)
    {
        // Only the settings decide the answer; this run and its marker are not consulted.
        return settings.getExportBookmarks();
    }

    private BookmarkMarker getMarker()
    {
        // The cast fails with ClassCastException if the run was built from a source that is not a
        // BookmarkMarker.
        return (BookmarkMarker) source;
    }
}
