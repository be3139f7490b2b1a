/*
 * Checks bookmark start and end markers for matching names and removes markers that cannot be
 * paired, reporting each removal to an optional warning callback. Markers seen while no shape is
 * active are checked at once against a name-keyed map of ranges. While a shape is active, markers
 * are instead queued with a flag that tells whether they sit inside the top shape's first child
 * shape. The caller must keep pushShape and popShape balanced around shape content and call
 * resolveBookmarks last. That call replays the queued markers with save format 1 and then drops
 * any range still left open.
 */
package tika.words;

import java.util.ArrayList;

//BookmarkTracker - Creates links between the BookmarkStart and BookmarkEnd nodes.
//Removes BookmarkStart or BookmarkEnd nodes without correct counterparts.

final class BookmarkTracker {
    /**
     * One queued marker; the flag is true when the marker lay under the active shape's first child
     * shape and false when a shape was active but the marker lay outside it.
     */
    static final class BookmarkEntry {

        BookmarkEntry(Node node, boolean flag) {
            this.node = node;
            this.isStart = flag;
        }

        Node node;

        boolean isStart;
    }

    /**
     * The callback may be null, and warnings are then dropped; options supplies the save format
     * that decides whether long names are truncated.
     */
    BookmarkTracker(IWarningCallback callback, ShapeSaver options) {
        this.options = options;
        this.callback = callback;
    }

    //Registers BookmarkStart in tracker.

    final int registerStart(BookmarkStart start, int saveFormat) {

        // Returns 0 when the marker is queued or accepted and 1 when handleStart removed it as a
        // duplicate.
        if (isInsideShape(start)) {
            tika.words.internal.CollectionUtil.addTo(entries, new BookmarkEntry(start, true));
            return 0;
        }

        if (hasShapes()) {
            tika.words.internal.CollectionUtil.addTo(entries, new BookmarkEntry(start, false));
            return 0;
        }

        // No shape is active, so the start is checked now with the caller's save format, which
        // matchesStart later compares with the end's format.
        return handleStart(start, saveFormat);
    }

    //Registers BookmarkEnd in tracker

    final int registerEnd(BookmarkEnd end, int saveFormat) {
        // Queues exactly as registerStart does; otherwise returns handleEnd's 0 (paired) or 1
        // (removed).
        if (isInsideShape(end)) {
            tika.words.internal.CollectionUtil.addTo(entries, new BookmarkEntry(end, true));
            return 0;
        }

        if (hasShapes()) {
            tika.words.internal.CollectionUtil.addTo(entries, new BookmarkEntry(end, false));
            return 0;
        }

        return handleEnd(end, saveFormat);
    }

    //Registers active shape in tracker

    final void pushShape(ShapeBase shape) {
        // The top of this stack is the only shape that isInsideShape looks at, so nested shapes
        // must be pushed and popped in order.
        shapeStack.push(shape);
    }

    //Unregisters active shape from tracker

    final void popShape() {
        shapeStack.pop();
    }

    //Removes BookmarkStart and BookmarkEnd without counterparts

    final void resolveBookmarks() {
        // Entries flagged true are resolved and their unclosed starts removed, the map is
        // replaced, entries flagged false are resolved, all with save format 1, and then the
        // remaining unclosed ranges are removed.
        final tika.words.internal.ExtensionList<BookmarkRange> replacement =
                new tika.words.internal.ExtensionList<>(bookmarks, false);

        // Node type 9 marks a BookmarkStart; any other queued node is cast to BookmarkEnd.
        for (BookmarkEntry entry : entries) {
            final BookmarkEntry current = entry;

            if (!current.isStart)
                continue;
            else if (current.node.getNodeType() == 9)
                handleStart((BookmarkStart) current.node, 1);
            else
                handleEnd((BookmarkEnd) current.node, 1);
        }

        // Only ranges whose start is this exact queued node are checked, so a same-named range
        // from another marker is left alone.
        for (BookmarkEntry entry : entries) {
            if (!entry.isStart || entry.node.getNodeType() != 9)
                continue;
            final BookmarkRange range = bookmarks.get(((BookmarkStart) entry.node).getName());
            if (range != null && range.bookmarkStart == entry.node)
                removeIfUnclosed(range);
        }

        // The map built before the first loop becomes the live map, so the ranges added by the
        // first loop are no longer looked up when the outside-shape markers are replayed.
        bookmarks = replacement;

        for (BookmarkEntry entry : entries) {
            final BookmarkEntry current = entry;

            if (current.isStart)
                continue;
            else if (current.node.getNodeType() == 9)
                handleStart((BookmarkStart) current.node, 1);
            else
                handleEnd((BookmarkEnd) current.node, 1);
        }

        // Any range still active after the replay loses its start marker.
        reportUnclosed();
    }

    private boolean isNameTooLong(String id) {
        // For example, with any save format other than 40, a 45-character name is cut to its first
        // 40 characters; with format 40 names are never cut.
        return options.saveOptions.getSaveFormat() != 40 &&
                id.length() > 40;
    }

    private int handleStart(BookmarkStart start, int saveFormat) {
        // check the bookmark name according to save options.
        if (isNameTooLong(start.getName())) {
            NodeUtils.report(callback, 0,
                    "Bookmark name exceeded maximum allowed length was truncated.", new Object[0]);

            // Truncation happens before the lookup below, so two names that share their first 40
            // characters collide and the later start is removed as a duplicate.
            start.setNameChecked(start.getName().substring(0, 40));
        }


        // The first start seen for a name wins; the range is stored with no end and remembers the
        // save format it was registered with.
        final BookmarkRange range = bookmarks.get(start.getName());

        // Check if a bookmark with this name has already been seen.

        if (range == null) {
            bookmarks.put(start.getName(), new BookmarkRange(start, null, saveFormat));
            return 0;
        } else {
            start.remove();
            warn(1, tika.words.internal.MessageFormatter.format("Bookmark with duplicated name '{0}' was removed.", start.getName()));
            return 1;
        }
    }

    private int handleEnd(BookmarkEnd bookmarkEnd, int saveFormat) {

        // check the bookmark name according to save options.
        if (isNameTooLong(bookmarkEnd.getName())) {
            warn(1, "Bookmark name exceeded maximum allowed length was truncated.");

            bookmarkEnd.setNameChecked(bookmarkEnd.getName().substring(0, 40));
        }

        final BookmarkRange range = bookmarks.get(bookmarkEnd.getName());

        // Check if a matching bookmark start has been seen.
        if (matchesStart(range, bookmarkEnd, saveFormat)) {
            // Pairing stores this end in the range.
            range.bookmarkEnd = bookmarkEnd;
            return 0;
        } else {
            // The end is removed when no active range of that name exists, its save format
            // differs, or, for format 4, it lies in a different comment.
            bookmarkEnd.remove();
            warn(1,
                    tika.words.internal.MessageFormatter.format("Bookmark '{0}' without corresponding BookmarkStart was removed.", bookmarkEnd.getName()));
            return 1;
        }
    }

    private void reportUnclosed() {
        for (BookmarkRange range : bookmarks.values()) {
            removeIfUnclosed(range);
        }
    }

    private void removeIfUnclosed(BookmarkRange range) {
        // Ranges that do not report isActive are left as they are.
        if (!range.isActive())
            return;

        warn(1, tika.words.internal.MessageFormatter.format("Bookmark '{0}' without corresponding BookmarkEnd was removed.", range.bookmarkStart.getName()));
        range.bookmarkStart.remove();
    }

    private static boolean matchesStart(BookmarkRange range, BookmarkEnd bookmarkEnd, int saveFormat) {

        // A format 1 end can only close a start that was also registered with format 1.
        if ((range == null) || !range.isActive())
            return false;
        else if (range.index != saveFormat)
            return false;
        else if (saveFormat == 4) {
            // start and end must lie in the same comment
            final Comment endComment = (Comment) bookmarkEnd.getAncestor(19);
            // Node type 19 is the comment ancestor; the equal check below treats two null
            // ancestors as a match only if CollectionUtil.equal does so.
            final Comment startComment = (Comment) range.bookmarkStart.getAncestor(19);

            if (!tika.words.internal.CollectionUtil.equal(startComment, endComment))
                return false;
        }

        return true;
    }

    //Checks if the tracker contains an active shape.

    private boolean hasShapes() {
        return shapeStack.size() > 0;
    }

    //Checks whether bookmark marker is inside shape.

    private boolean isInsideShape(Node marker) {
        if (hasShapes()) {
            final ShapeBase shape = shapeStack.peek();

            // A shape with no first child shape never contains a marker.
            return shape.getFirstChildShape() != null && marker.hasAncestor(shape.getFirstChildShape());
        }
        return false;
    }

    final tika.words.internal.ItemCollection<String> getNames() {
        // Returns the names currently in the map, after any truncation.
        return new tika.words.internal.UniqueSet<>(bookmarks.keys());
    }

    private void warn(int type, String message) {
        // The type argument is not passed on; every warning is created with the fixed values 1 and
        // 17.
        if (callback != null)
            callback.warning(new WarningInfo(1, 17, message));
    }

    /**
     * Bookmark name to its range.
     */
    private tika.words.internal.ExtensionList<BookmarkRange> bookmarks =
            new tika.words.internal.ExtensionList<>(false);

    /**
     * Markers queued while a shape was active, kept in registration order.
     */
    private ArrayList<BookmarkEntry> entries = new ArrayList<>();

    private tika.words.internal.ObjectStack<ShapeBase> shapeStack =
            new tika.words.internal.ObjectStack<>();

    private IWarningCallback callback;

    private ShapeSaver options;
}
