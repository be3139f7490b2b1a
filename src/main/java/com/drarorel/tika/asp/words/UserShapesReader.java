/*
 * Reads every anchor child of a userShapes element into a shape and stamps the shape with the
 * anchor's two packed extents and a kind flag. read pushes the given namespace onto the reader,
 * walks the anchors with one helper instance that shares that reader, and then pops it, so the
 * push and pop bracket the whole walk. Within an anchor, from, to and ext children become packed
 * longs through readExtent, and a shape child is parsed by the reader for its kind. An empty group
 * shape is removed instead of being stamped.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.KeywordTable;

final class UserShapesReader extends ShapeXmlHelper {
    private UserShapesReader(AbstractDocumentReader nb) {
        this.reader = nb;
    }

    static void read(AbstractDocumentReader nb, String ns) throws Exception {
        nb.pushReader(ns);
        readUserShapes(nb);
        nb.popReader();
    }

    private static void readUserShapes(AbstractDocumentReader reader) throws Exception {
        final UserShapesReader helper = new UserShapesReader(reader);
        while (reader.getNodeBuilder().moveToNextChild("userShapes")) {
            helper.readUserShape();
        }
    }

    private void readUserShape() throws Exception {
        // The anchor's own name bounds the child loop and later decides the flag passed to
        // toGroupFlag.
        String prefix = reader.getNodeBuilder().getLocalName();
        ShapeBase shape = null;
        // Both extents stay 0 when the anchor lacks the matching child.
        long from = 0;
        long to = 0;

        while (reader.getNodeBuilder().moveToNextChild(prefix)) {
            switch (elementNames.indexOf(reader.getNodeBuilder().getLocalName())) {
                case 0:
                    from = readExtent();
                    break;
                case 1:
                    to = readExtent();
                    break;
                case 2: {
                    // ext writes the same variable as to, so whichever of the two comes later
                    // wins.
                    to = readExtent();
                    break;
                }
                case 3:
                case 4: {
                    // If an anchor holds several shape children, only the last one parsed gets the
                    // extents.
                    shape = DmlShapeParser.parse(reader);
                    break;
                }
                case 5: {
                    shape = GroupShapeReader.parseGroup(reader);
                    break;
                }
                case 6: {
                    shape = PictureShapeReader.readShape(reader);
                    break;
                }
                case 7: {
                    unexpectedTagError(reader.getNodeBuilder());
                    break;
                }
                default:
                    unexpectedAttributeError(reader.getNodeBuilder());
                    break;
            }

        }
        if (shape != null) {
            // A group with no child nodes is removed from its parent and is left without extents
            // or flag.
            if (shape.isGroup() && shape.hasChildNodes() == false) {
                shape.remove();
                return;
            }
            shape.setCachedRawA(from);
            shape.setCachedRawB(to);
            shape.setCachedFlags(toGroupFlag(prefix));
        }
    }

    private long readExtent() {
        float x;
        float y;

        // Taken before moving to children so the loop stops at this element's end tag.
        String prefix = reader.getNodeBuilder().getLocalName();

        // The cx and cy attributes give starting values that child elements may override; a
        // missing one becomes 0.0.
        x = (float) reader.getNodeBuilder().getDoubleAttribute("cx", 0.0);
        y = (float) reader.getNodeBuilder().getDoubleAttribute("cy", 0.0);

        while (reader.getNodeBuilder().moveToNextChild(prefix)) {
            switch (elementNames.indexOf(reader.getNodeBuilder().getLocalName())) {
                case 8:
                case 9: {
                    // x and cx text is parsed as an integer and widened, e.g. "914400" becomes
                    // 914400.0f.
                    x = (float) IntParser.parse(reader.getNodeBuilder().readElementText());
                    break;
                }
                case 10:
                case 11: {
                    y = (float) IntParser.parse(reader.getNodeBuilder().readElementText());
                    break;
                }
                default:
                    unexpectedAttributeError(reader.getNodeBuilder());
                    break;

            }
        }
        // Both coordinates are combined into one long by FixedPoint.pack, which is what
        // setCachedRawA and setCachedRawB receive.
        return FixedPoint.pack(x, y);
    }

    // "absSizeAnchor" yields 0, every other anchor yields 1
    private static int toGroupFlag(String localName) {
        switch (elementNames.indexOf(localName)) {
            case 12: {
                return 0;
            }
            default:
                return 1;
        }
    }

    private AbstractDocumentReader reader;

    private final static KeywordTable elementNames;

    static {
        // Positions matter: 0 to 2 are extents, 3 to 7 shape children, 8 to 11 coordinates and 12
        // to 13 anchors, matching the case numbers above.
        elementNames = new KeywordTable("from", "to", "ext", "cxnSp", "sp", "grpSp", "pic", "graphicFrame", "x", "cx",
                "y", "cy", "absSizeAnchor", "relSizeAnchor");
    }
}
