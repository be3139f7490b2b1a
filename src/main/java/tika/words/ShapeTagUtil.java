/*
 * Static helpers for shape readers that log warnings through the reader, skip elements that cannot
 * be handled, and turn shape tag names into numeric ids. Each report method warns before it skips,
 * so the message carries the local name of the element being skipped.
 */
package tika.words;

/// class with set of utility functions for daughter classes
class ShapeTagUtil
{
    protected static void reportUnsupportedTag(ElementReader2 reader)
    {
        addUnsupportedTagError(reader);
        // Skipping after the warning lets the reader continue past this element.
        reader.skipElement();
    }

    protected static void reportUnexpectedTag(ElementReader2 reader)
    {
        addUnexpectedTagError(reader);
        reader.skipElement();
    }


    private static void addUnsupportedTagError(ElementReader2 reader)
    {
        reader.warn(1, 2, tika.words.internal.MessageFormatter.format("Tag with name '{0}' is not supported.", reader.getLocalName()));
    }

    protected static void addUnexpectedTagError(ElementReader2 reader)
    {
        reader.warn(16777216, 2, tika.words.internal.MessageFormatter.format("Tag or attribute with name '{0}' is unexpected.", reader.getLocalName()));
    }

    protected static void reportIgnoredShape(ElementReader2 reader, String shapeName)
    {
        reader.warn(16777216, 2, tika.words.internal.MessageFormatter.format("Shape is ignored due to: {0}", shapeName));
    }

    protected static int getTagId(String tagName)
    {
        // The id is not the table position: wsp sits at position 1 but maps to 8, and graphicFrame
        // at 11 maps to 12. Each case is a position in TAG_NAMES, so the case order must follow
        // that table.
        switch (TAG_NAMES.indexOf(tagName))
        {
            case 0: // sp
                return 0;

            case 1: // wsp
                return 8;

            case 2: // cxnSp
                return 1;

            case 3: // lockedCanvas
                return 5;

            case 4: // wpc
                return 10;

            case 5: // grpSp
                return 3;

            case 6: // wgp
                return 9;

            case 7: // spTree
                return 4;

            case 8: // chart
                return 6;

            case 9: // relIds
                return 7;

            case 10: // pic
                return 2;

            case 11: // graphicFrame
                return 12;

            default:
                // Any position outside 0 to 11, such as one for a name missing from the table,
                // ends here.
                throw new IllegalArgumentException("Unexpected tag name");
        }
    }


    private static final tika.words.internal.KeywordTable TAG_NAMES = new tika.words.internal.KeywordTable(new String[]
            {
                    "sp",
                    "wsp",
                    "cxnSp",
                    "lockedCanvas",
                    "wpc",
                    "grpSp",
                    "wgp",
                    "spTree",
                    "chart",
                    "relIds",
                    "pic",
                    "graphicFrame"
            }
    );
}
