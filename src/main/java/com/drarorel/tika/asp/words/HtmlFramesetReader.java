/*
 * Turns a frameset element into a tree of Attachment objects and stores the root on the document
 * through setCompatState. readFrames pairs each size from the cols or rows list with the next
 * frame or frameset child and recurses into nested framesets. readFrameAttributes copies a frame's
 * attributes and loads its src through the resource loader, against the base URL. Each size is
 * classified by parsing it as a single CSS value.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;

final class HtmlFramesetReader {
    private Document document;
    private String baseUrl;
    private ResourceLoader urlResolver;

    HtmlFramesetReader(Document document, String baseUrl, ResourceLoader urlResolver) {
        this.document = document;
        this.baseUrl = baseUrl;
        this.urlResolver = urlResolver;
    }

    final void read(HtmlDomElement element) throws Exception {
        element.getName();
        Attachment frame = new Attachment();
        // If reading throws, setCompatState is never reached and the document keeps its earlier
        // state.
        readFrames(element, frame);
        document.setCompatState(frame);
    }

    /**
     * If cols is present, it wins over rows. If neither is present, the single size "*" is used,
     * so the first child frame is still read.
     */
    private void readFrames(HtmlDomElement element, Attachment frame) throws Exception {
        String[] values = new String[0];
        String cols;
        if (!MessageFormatter.areEqual(cols = element.getAttributeMap().getAttributeValue("cols", ""), "")) {
            // Offset 1 goes with cols and 0 with rows; a frameset with neither leaves the
            // Attachment's offset as constructed.
            frame.setOffset(1);
            // Each comma-separated piece becomes one size, so "25%,*" gives two sizes.
            values = MessageFormatter.split(cols, ',');
        } else {
            String rows;
            if (!MessageFormatter.areEqual(rows = element.getAttributeMap().getAttributeValue("rows", ""), "")) {
                frame.setOffset(0);
                values = MessageFormatter.split(rows, ',');
            }
        }

        if (values.length == 0) {
            values = new String[] {
                "*"
            };
        }

        // The index carries over between sizes, so each size pairs with the next frame or frameset
        // child in document order. Text nodes and other tags are skipped. Children beyond the last
        // size are ignored, and the read stops early when frames run out.
        int index = 0;
        for (String value : values) {
            HtmlDomElement nextFrame = null;
            // The increment runs before the nextFrame test ends the loop, so index always moves
            // past the matched child. Example: for children [text, frame, frame], the first size
            // takes index 1 and leaves index at 2.
            for (; index < element.getChildList().getCount() && nextFrame == null; index += 1) {
                HtmlDomElement e;
                if ((e = NodeUtils.castOrNull(element.getChildList().childAt(index), HtmlDomElement.class)) != null && ("frame".equals(e.getName()) || "frameset".equals(e.getName()))) {
                    nextFrame = e;
                }
            }

            if (nextFrame == null) {
                // The remaining sizes get no Attachment; sizes already read stay in the tree.
                return;
            }

            Attachment child = new Attachment();
            // The child is added before it is filled, so a failing nested read leaves a partly
            // filled child in the parent.
            frame.getChildren().add(child);
            applyFrameSize(value, child);
            // Index 0 is "frame" and index 1 is "frameset" in frameTags.
            switch (frameTags.indexOf(nextFrame.getName())) {
            case 0:
                readFrameAttributes(nextFrame, child);
                break;

            case 1:
                readFrames(nextFrame, child);
                break;
            }
        }
    }

    private void readFrameAttributes(HtmlDomElement element, Attachment frame) throws Exception {
        frame.setTitle(element.getAttributeMap().getAttributeValue("title", ""));
        frame.setName(element.getAttributeMap().getAttributeValue("name", ""));
        // marginwidth goes into size and marginheight into count; a missing attribute gives 0.
        frame.setSize(element.getAttributeMap().getIntAttribute("marginwidth", 0));
        frame.setCount(element.getAttributeMap().getIntAttribute("marginheight", 0));

        // Only frameborder exactly 1 turns the border on. It is stored as scale 1 with a 4.5
        // extent in twips, which the writer checks.
        if (element.getAttributeMap().getIntAttribute("frameborder", 0) == 1) {
            frame.setScale(1);
            frame.setExtent(NodeUtils.toTwips(4.5));
        }

        // The frame is locked only when the value is literally "noresize".
        frame.setLocked("noresize".equals(element.getAttributeMap().getAttributeValue("noresize", "")));

        // Indices 2, 3 and 4 are yes, no and auto. Any other value leaves the position unchanged.
        switch (frameTags.indexOf(element.getAttributeMap().getAttributeValue("scrolling", ""))) {
        case 2:
            frame.setPosition(1);
            break;

        case 3:
            frame.setPosition(2);
            break;

        case 4:
            frame.setPosition(0);
            break;
        }

        String src;
        // src is stored as given and also resolved against the base URL. Nothing here catches an
        // exception from loading, so it propagates out of read.
        if (!MessageFormatter.areEqual(src = element.getAttributeMap().getAttributeValue("src", ""), "")) {
            frame.setFileName(src);
            frame.setData(urlResolver.loadRawResource(baseUrl, src));
        }
    }

    /**
     * A bare number (kind 3) and a length (kind 4) both become level 1, so "100" is written back
     * as "100px". A percent becomes level 2. Anything else, including "*", becomes level 3.
     * Fractions are truncated, so "33.7%" gives step 33.
     */
    private static void applyFrameSize(String size, Attachment frame) {
        CssValue item;
        // A size that does not parse as one value yields null and falls through to level 3.
        if ((item = CssValueReader.parseSingle(MessageFormatter.trim(size))) != null) {
            switch (item.getValueType()) {
            case 3:
                frame.setLevel(1);
                frame.setStep((int)((CssNumberValue)item).getNumericValue());
                return;

            case 4:
                frame.setLevel(1);
                frame.setStep((int)((CssLength)item).getNumericValue());
                return;

            case 5:
                frame.setLevel(2);
                frame.setStep((int)((PercentValue)item).getNumericValue());
                return;
            }
        }

        // Reached for a null parse and for value types other than 3, 4 and 5; the step is left
        // unset.
        frame.setLevel(3);
    }

    /**
     * One table serves both tag names and scrolling keywords. Each switch tests only its own
     * positions, so a scrolling value of "frame" matches no case.
     */
    private static final KeywordTable frameTags = new KeywordTable("frame", "frameset", "yes", "no", "auto");
}
