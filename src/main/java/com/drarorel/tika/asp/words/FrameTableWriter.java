/*
 * Walks the attachment tree from the document's root recursively. An attachment with children
 * becomes a collapsed table through writeFrameset, and a leaf becomes an iframe through
 * writeFrame. Every element is opened and closed on the shared TreeBuilder, so the output nesting
 * follows the tree. Frames with a file name are saved through FrameFileSaver and referenced by
 * file name only. Frame margins are reported to HtmlWarnings and not written.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.PathUtil;
import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * Writes the document's frameset as nested tables of iframes, for HTML5, which has no frameset:
 * a frameset split in rows becomes one table row per child, one split in columns one row with a
 * cell per child. Each frame becomes an iframe in its cell.
 */
final class FrameTableWriter
{
    FrameTableWriter(TreeBuilder writer, FrameFileSaver frameFileSaver, HtmlWarnings warnings,
                     String tableClass, String iframeClass)
    {
        this.writer = writer;
        this.frameFileSaver = frameFileSaver;
        this.warnings = warnings;
        this.tableClass = tableClass;
        this.iframeClass = iframeClass;
    }

    final void writeDocument(Document doc) throws Exception
    {
        // Without a root nothing is written. A root without children becomes a single iframe with
        // no table around it.
        Attachment root = doc.getCompatStateValue();
        if (root == null)
            return;
        if (root.hasChildren())
            writeFrameset(root);
        else
            writeFrame(root);
    }

    private void writeFrameset(Attachment frameset) throws Exception
    {
        writer.openElement("table", 0);
        writer.addAttribute("class", tableClass);
        StyleBlock tableStyle = new StyleBlock();
        tableStyle.setKeyword("border-collapse", "collapse");
        writer.addStyle(tableStyle.build());

        // Offset 0 splits in rows, 1 in columns; anything else stacks the children in rows.
        boolean inColumns = frameset.getOffset() == 1;
        // In columns, one tr holds all the cells and each td gets a width. In rows, each child
        // gets its own tr and the size becomes a height. Each open call must stay paired with its
        // end call in this order.
        if (inColumns)
            writer.openElement("tr", 0);
        for (Attachment child : frameset.getChildren())
        {
            if (!inColumns)
                writer.openElement("tr", 0);
            writer.openElement("td", 0);
            StyleBlock cellStyle = new StyleBlock();
            // Zero padding keeps the cell from adding space around the iframe or the nested table.
            cellStyle.setLength("padding", 0.0, 4);
            String size = toCssSize(child);
            if (size != null)
                cellStyle.setStringValue(inColumns ? "width" : "height", size);
            writer.addStyle(cellStyle.build());

            if (child.hasChildren())
                writeFrameset(child);
            else
                writeFrame(child);

            writer.endElement("td");
            if (!inColumns)
                writer.endElement("tr");
        }
        if (inColumns)
            writer.endElement("tr");
        writer.endElement("table");
    }

    private void writeFrame(Attachment frame) throws Exception
    {
        writer.openElement("iframe", 0);
        writer.addAttribute("class", iframeClass);
        if (StringUtil2.isNotEmpty(frame.getTitle()))
            writer.addAttribute("title", frame.getTitle());
        if (StringUtil2.isNotEmpty(frame.getName()))
            writer.addAttribute("name", frame.getName());
        if (StringUtil2.isNotEmpty(frame.getFileName()))
        {
            String filename = frameFileSaver.saveFrame(frame);
            // Only the file name of the saved path goes into src, so the link is relative to the
            // folder of the page.
            writer.addAttribute("src", PathUtil.getFileName(filename));
        }

        StyleBlock style = new StyleBlock();
        // A border is shown only when both values are set, as in FramesetWriter.
        if (frame.getScale() == 0 || frame.getExtent() <= 0)
            style.setKeyword("border-style", "none");
        // Position 1 sets overflow to scroll and 2 to hidden. Any other position sets no overflow.
        switch (frame.getPosition())
        {
            case 1:
                style.setKeyword("overflow", "scroll");
                break;
            case 2:
                style.setKeyword("overflow", "hidden");
                break;
            default:
                break;
        }
        writer.addStyle(style.build());

        // One warning is reported for each frame that has either margin value set.
        if (frame.getSize() > 0 || frame.getCount() > 0)
            warnings.reportWarning(268435456,
                    "Frame margins are not supported in HTML5 and have been ignored.");

        writer.endElement("iframe");
    }

    /**
     * The frame size as CSS: level 0 and 1 in pixels, 2 in percent. Relative sizes (level 3) give
     * null, leaving the cell to share the remaining space.
     */
    private static String toCssSize(Attachment frame)
    {
        switch (frame.getLevel())
        {
            case 0:
            case 1:
                // For example, a step of 200 gives "200px" at level 0 or 1 and "200%" at level 2.
                return frame.getStep() + "px";
            case 2:
                return frame.getStep() + "%";
            default:
                return null;
        }
    }

    private final TreeBuilder writer;
    private final FrameFileSaver frameFileSaver;
    private final HtmlWarnings warnings;
    private final String tableClass;
    private final String iframeClass;
}
