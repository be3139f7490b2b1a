/*
 * Builds an HTML frameset tree through the TreeBuilder from a document's root Attachment.
 * writeFrameset opens a frameset and walks the children, recursing into those that have children
 * and writing the rest as frame elements. Along the way it collects each child's size into a
 * comma-separated list, which becomes the rows or cols attribute according to the parent's offset.
 * Leaf frames with a file name are saved through the FrameFileSaver and linked by src.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.PathUtil;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class FramesetWriter {
    private TreeBuilder writer;
    private FrameFileSaver frameFileSaver;

    FramesetWriter(TreeBuilder writer, FrameFileSaver frameFileSaver) {
        this.writer = writer;
        this.frameFileSaver = frameFileSaver;
    }

    final void write(Document doc) throws Exception {
        doc.getCompatStateValue();
        writeFrameset(doc.getCompatStateValue());
    }

    private void writeFrameset(Attachment frame) throws Exception {
        frame.hasChildren();

        writer.openElement("frameset", 0);
        // The frameset element is kept here so that rows or cols can be added after every child
        // has been written and all sizes collected.
        Element frameset = writer.getCurrent();
        String sizes = "";
        for (Attachment child : frame.getChildren()) {
            String size = toSizeString(child);
            if (sizes.length() != 0) {
                sizes = MessageFormatter.concat(sizes, ",");
            }
            sizes = MessageFormatter.concat(sizes, size);

            if (child.hasChildren()) {
                writeFrameset(child);
            } else {
                writeFrame(child);
            }
        }

        // Offset 0 gives rows and 1 gives cols; any other value adds neither. For example,
        // children sized 100px, 25% and * give "100px,25%,*".
        switch (frame.getOffset()) {
        case 0:
            frameset.getAttributes().add(new ValueAttribute("rows", sizes));
            break;

        case 1:
            frameset.getAttributes().add(new ValueAttribute("cols", sizes));
            break;
        }

        writer.endElement("frameset");
    }

    private void writeFrame(Attachment frame) throws Exception {
        writer.openElement("frame", 1);

        if (StringUtil2.isNotEmpty(frame.getTitle())) {
            writer.addAttribute("title", frame.getTitle());
        }

        if (StringUtil2.isNotEmpty(frame.getName())) {
            writer.addAttribute("name", frame.getName());
        }

        if (StringUtil2.isNotEmpty(frame.getFileName())) {
            String filename = frameFileSaver.saveFrame(frame);
            writer.addAttribute("src", PathUtil.getFileName(filename));
        }

        if (frame.getSize() > 0) {
            writer.addIntAttribute("marginwidth", frame.getSize());
        }

        if (frame.getCount() > 0) {
            writer.addIntAttribute("marginheight", frame.getCount());
        }

        // A border is written only when the scale is nonzero and the extent is positive.
        if (frame.getScale() != 0 && frame.getExtent() > 0) {
            writer.addIntAttribute("frameborder", 1);
        }

        if (frame.isLocked()) {
            writer.addAttribute("noresize", "noresize");
        }

        // Position 1 gives scrolling yes and 2 gives no; any other value leaves the attribute out.
        switch (frame.getPosition()) {
        case 1:
            writer.addAttribute("scrolling", "yes");
            break;

        case 2:
            writer.addAttribute("scrolling", "no");
            break;
        }

        writer.endElement("frame");
    }

    /**
     * Level 0 gives a plain number, 1 gives pixels and 2 gives a percentage; level 3 or any other
     * value gives "*". For example, step 30 at level 2 yields "30%".
     */
    private static String toSizeString(Attachment frame) {
        String size = "*";
        switch (frame.getLevel()) {
        case 0:
            size = IntParser.formatInt(frame.getStep());
            break;

        case 1:
            size = IntParser.formatInt(frame.getStep()) + "px";
            break;

        case 2:
            size = IntParser.formatInt(frame.getStep()) + "%";
            break;

        case 3:
        default:
            size = "*";
            break;
        }

        return size;
    }
}
