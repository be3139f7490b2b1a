package tika.words;

/**
 * A bookmark handler that reports a warning for every bookmark start found.
 */
final class BookmarkWarningVisitor extends BookmarkHandler
{
    /**
     * Initializes a new instance of the {@link BookmarkWarningVisitor} class.
     * @param warningReporter The
     *                        {@link WarningReporter}
     *                        to which warning messages are reported.
     */
    BookmarkWarningVisitor(WarningReporter warningReporter)
    {
        warnings = warningReporter;
    }

    private WarningReporter warnings;

    /// <summary>
    /// Called when the start of a bookmark is found.
    /// </summary>
    /// <param name="entry">A start bookmark object.</param>
    @Override
    final void startBookmark(BookmarkStart entry)
    {
        // Each bookmark start raises its own warning with no de-duplication, so a document with n
        // bookmarks yields n warnings.
        warnings.warn(1, "Bookmarks are not supported in XAML yet.");
    }

    /**
     * Called when the end of a bookmark is found.
     * @param entry An end bookmark object.
     */
    @Override
    final void endBookmark(BookmarkEnd entry)
    {
    }

    /**
     * Always reports an open bookmark. No state is kept, and endBookmark does nothing.
     */
    @Override
    final boolean hasOpenBookmark()
    {
        return true;
    }
}
