/*
 * Writes document bookmarks as HTML anchors, with at most one a element open at a time, tracked by
 * currentBookmark. Starting a new bookmark closes the open anchor, and ending the open one closes
 * it. Between beginDeferred and endDeferred no anchors are written: names are queued and replayed
 * afterwards as empty anchors. With roundtrip export on, bookmarks that can't get their own anchor
 * leave start and end span markers instead. Names go through an optional mapping, and _GoBack (any
 * case) and names starting with _Hlt are skipped entirely.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ExtensionList;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;
import java.util.ArrayList;

final class BookmarkExporter extends BookmarkHandler {
    private ExtensionList<String> bookmarkNames;
    private HtmlSaveOptions options;
    private ExportSession writer;
    /**
     * Holds the resolved name of the anchor now open, or "" when none is open.
     */
    private String currentBookmark;
    private boolean collecting;
    /**
     * Holds the names queued while collecting; endDeferred replays them and then clears the list.
     */
    private ArrayList<String> deferredNames;
    /**
     * Holds every name given an anchor or a roundtrip start marker. endBookmark writes an end
     * marker only for names found here, and no method of this class removes them.
     */
    private ArrayList<String> emittedNames;

    BookmarkExporter(ExtensionList<String> names, HtmlSaveOptions saveOptions, ExportSession session) {
        this.bookmarkNames = names;
        this.options = saveOptions;
        this.writer = session;
        this.currentBookmark = "";
        this.collecting = false;
        this.deferredNames = new ArrayList<>();
        this.emittedNames = new ArrayList<>();
    }

    @Override
    final void startBookmark(BookmarkStart bookmarkStart) {
        startBookmark(bookmarkStart.getName(), bookmarkStart.getNodeType());
    }

    @Override
    final void endBookmark(BookmarkEnd bookmarkEnd) {
        endBookmark(bookmarkEnd.getName(), bookmarkEnd.getNodeType());
    }

    @Override
    final boolean hasOpenBookmark() {
        return false;
    }

    final void startBookmark(String name, int nodeType) {
        if (isIgnoredBookmark(name)) {
            return;
        }
        String resolveBookmarkName = resolveBookmarkName(name);
        // While collecting, the name is only queued. With roundtrip export on, node type 9 writes
        // a -aw-bookmark-start span and 33 writes a -aw-comment-start span. Any other type writes
        // nothing, but the name is still recorded as emitted.
        if (this.collecting) {
            CollectionUtil.addItem(this.deferredNames, resolveBookmarkName);
            if (this.options.getExportRoundtripInformation()) {
                String styleName;
                switch (nodeType) {
                    case 9:
                        styleName = "-aw-bookmark-start";
                        break;
                    case 33:
                        styleName = "-aw-comment-start";
                        break;
                    default:
                        styleName = "";
                        break;
                }
                if (StringUtil.isNotEmpty(styleName)) {
                    this.writer.getHtmlWriter().openElement("span", 0);
                    PropertySet3 style = new PropertySet3();
                    style.addLiteral(styleName, resolveBookmarkName);
                    this.writer.getStyleWriter().writeStyle(style);
                    this.writer.getHtmlWriter().closeNamedElement("span");
                }
                CollectionUtil.addItem(this.emittedNames, resolveBookmarkName);
                return;
            }
            return;
        }
        // Anchors don't nest: if A is open when B starts, A's a element is closed right here.
        if (!MessageFormatter.areEqual(this.currentBookmark, "")) {
            this.writer.getHtmlWriter().closeNamedElement("a");
        }
        this.currentBookmark = resolveBookmarkName;
        CollectionUtil.addItem(this.emittedNames, resolveBookmarkName);
        this.writer.getHtmlWriter().openElement("a", 0);
        // Legacy output puts the name in id; other output puts it in name.
        this.writer.getHtmlWriter().addProperty(this.options.isLegacyHtmlOutput() ? "id" : "name", resolveBookmarkName);
    }

    final void endBookmark(String name, int nodeType) {
        if (isIgnoredBookmark(name)) {
            return;
        }
        String resolveBookmarkName = resolveBookmarkName(name);
        // Only the open anchor gets a closing a. For start A, start B, end A, A was already closed
        // at B, so ending A writes at most a roundtrip end span (type 10 or 34).
        if (MessageFormatter.areEqual(this.currentBookmark, resolveBookmarkName)) {
            this.writer.getHtmlWriter().closeNamedElement("a");
            this.currentBookmark = "";
        } else if (this.options.getExportRoundtripInformation() && this.emittedNames.contains(resolveBookmarkName)) {
            String styleName;
            switch (nodeType) {
                case 10:
                    styleName = "-aw-bookmark-end";
                    break;
                case 34:
                    styleName = "-aw-comment-end";
                    break;
                default:
                    styleName = "";
                    break;
            }
            if (StringUtil.isNotEmpty(styleName)) {
                this.writer.getHtmlWriter().openElement("span", 0);
                PropertySet3 style = new PropertySet3();
                style.addLiteral(styleName, resolveBookmarkName);
                this.writer.getStyleWriter().writeStyle(style);
                this.writer.getHtmlWriter().closeNamedElement("span");
            }
        }
    }

    /**
     * Both calls pass 20 whatever nodeType is, so no span marker matches. Outside deferred mode
     * the result is an anchor that is opened and then closed empty.
     */
    final void markBookmark(String name, int nodeType) {
        startBookmark(name, 20);
        endBookmark(name, 20);
    }

    final void beginDeferred() {
        this.collecting = true;
        // Closes the open anchor first, so no a element spans the content collected after this
        // call.
        closeOpenAnchor();
    }

    final void endDeferred() {
        this.collecting = false;
        // Replays each name with types 9 and 10 after collecting is switched off, so each start
        // opens an anchor and the matching end closes it at once. A duplicated name is replayed
        // twice.
        for (String next : this.deferredNames) {
            startBookmark(next, 9);
            endBookmark(next, 10);
        }
        this.deferredNames.clear();
    }

    final void closeOpenAnchor() {
        if (!MessageFormatter.areEqual(this.currentBookmark, "")) {
            this.writer.getHtmlWriter().closeNamedElement("a");
            this.currentBookmark = "";
        }
    }

    static boolean isIgnoredBookmark(String name) {
        return StringUtil.equalsIgnoreCase(name, "_goback") || name.startsWith("_Hlt");
    }

    /**
     * Uses the mapped name when bookmarkNames exists and has an entry for the name; otherwise
     * keeps the name as given.
     */
    private String resolveBookmarkName(String name) {
        String mapped;
        return (this.bookmarkNames == null || (mapped = this.bookmarkNames.get(name)) == null) ? name : mapped;
    }
}
