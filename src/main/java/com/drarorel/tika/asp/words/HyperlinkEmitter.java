/*
 * Turns the link state kept by HyperlinkWriterBase into HTML a elements in the writer's tree
 * builder. The base decides when a link opens, resumes or ends, and calls startLink and endLink.
 * This class supplies the element, checks bookmark targets and lets the package writer resolve
 * URIs. A paragraph writer uses breakLink and continueLink to close the element at each paragraph
 * end and reopen it in the next, while the base keeps the link open.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * Writes hyperlinks into the HTML output as a elements with href, target and title. Links are
 * never underlined by the element itself (the run formatting decides), so every link gets
 * text-decoration:none.
 */
final class HyperlinkEmitter extends HyperlinkWriterBase
{
    /**
     * @param checkBookmarks when true, links to bookmarks that are not in the document are dropped
     *                       (EPUB readers reject dangling fragment links)
     */
    HyperlinkEmitter(Document document, boolean checkBookmarks, PackageWriter writer,
                     HtmlBookmarkExporter bookmarkExporter)
    {
        this.document = document;
        this.checkBookmarks = checkBookmarks;
        this.writer = writer;
        this.bookmarkExporter = bookmarkExporter;
    }

    /**
     * A link can span paragraphs, but an a element cannot; a paragraph that starts inside an open
     * link opens the element again with the same values.
     */
    final void continueLink() throws Exception
    {
        reemitLink();
    }

    /**
     * Closes the a element at the end of a paragraph; the link stays open for the next paragraph.
     */
    final void breakLink() throws Exception
    {
        endIfOpen();
    }

    @Override
    protected final void startLink(String href, String target, String screenTip, boolean ignored)
            throws Exception
    {
        // An a element cannot contain another one, so a bookmark anchor still open is closed.
        bookmarkExporter.closePendingAnchor();

        TreeBuilder builder = writer.getTreeBuilder();
        builder.openElement("a", 0);
        builder.addAttribute("href", href);
        if (StringUtil2.isNotEmpty(target))
            builder.addAttribute("target", target);
        if (StringUtil2.isNotEmpty(screenTip))
            builder.addAttribute("title", screenTip);

        StyleBlock style = new StyleBlock();
        style.setKeyword("text-decoration", "none");
        // This flag arrives in the position the base stores as newWindow. Here it only adds the
        // -aw-ignore style and never sets a target.
        if (ignored)
            style.setStringValue("-aw-ignore", "true");
        builder.addStyle(style.build());
    }

    @Override
    protected final void endLink() throws Exception
    {
        writer.getTreeBuilder().endElement("a");
    }

    /**
     * Only links to bookmarks are checked, and only when checking is on: "#name" passes when the
     * document has a bookmark called name.
     */
    @Override
    protected final boolean validateLink(String uri, boolean suppressWarnings) throws Exception
    {
        // Example: with checking on, "#intro" is looked up as intro. "page.html", or any link with
        // warnings suppressed, passes unchecked.
        if (!checkBookmarks || suppressWarnings || !uri.startsWith("#"))
            return true;
        return BookmarkFinder.findBookmarkStart(document, uri.substring(1)) != null;
    }

    @Override
    protected final String resolveLink(String uri)
    {
        // The base calls this for both href and target before they are normalized.
        return writer.resolveLink(uri);
    }

    private final Document document;
    private final boolean checkBookmarks;
    private final PackageWriter writer;
    private final HtmlBookmarkExporter bookmarkExporter;
}
