/*
 * Reads frameset and frame elements into a tree of Attachment objects, one per frameset or frame,
 * with case labels taken from a shared keyword table. Nested framesets recurse through
 * readFrameset, and each child Attachment is added to its parent's children before it is filled.
 * Helpers turn frame sizes and scrollbar values into numeric codes on the Attachment.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

final class FramesetReader
{
    /**
     * Reads frameset element.
     */
    static void readFrameset(XmlDocumentReaderBase context, Attachment output, boolean resolvePath)
    {
        XmlReader attrs = context.getNodeBuilder();
        while (attrs.moveToNextChild("frameset"))
        {
            // Case labels are keyword table positions, for example 3 for title, 4 for frame and 5
            // for frameset.
            switch (keywordTable.indexOf(attrs.getLocalName()))
            {
                case 3:
                {
                    output.setTitle(attrs.getAttribute("val", null));
                    break;
                }
                case 4:
                {
                    Attachment page = new Attachment();
                    // The child is attached before it is read, so it stays in the tree even if
                    // reading stops partway.
                    output.getChildren().add(page);
                    readFrame(context, page, resolvePath);
                    break;
                }
                case 5:
                {
                    Attachment page = new Attachment();
                    output.getChildren().add(page);
                    FramesetReader.readFrameset(context, page, resolvePath);
                    break;
                }
                case 1:
                    output.setOffset(ValueParser.parseFrameLayout(attrs.getAttribute("val", null)));
                    break;
                case 2:
                    FramesetReader.parseFrameSize(output, attrs.getAttribute("val", null));
                    break;
                case 0:
                    FramesetReader.readFramesetSplitbar(context, output);
                    break;
                default:
                    attrs.warnUnexpectedElement(false);
                    break;
            }
        }
    }

    /**
     * Reads frameset splitbar element
     */
    private static void readFramesetSplitbar(XmlDocumentReaderBase context, Attachment output)
    {
        XmlReader attrs = context.getNodeBuilder();
        DocumentCompliance compatSettings = context.getImportSettings();
        while (attrs.moveToNextChild("framesetSplitbar"))
        {
            switch (keywordTable.indexOf(attrs.getLocalName()))
            {
                case 6:
                case 7:
                {
                    // Both flatBorders and noBorder take effect only when switched on, and the
                    // element's own name is what gets parsed into the scale.
                    boolean enabled = attrs.readOnOffValue();
                    if (enabled)
                        output.setScale(ValueParser.parseBorderOption(attrs.getLocalName()));
                    break;
                }
                case 8:
                    output.setKind(SdtLockMode.parseColor(attrs.getAttribute("val", null)).toArgb());
                    break;
                case 9:
                    output.setExtent(attrs.readSpacing(compatSettings));
                    break;
                default:
                    attrs.warnUnexpectedElement(false);
            }
        }
    }

    /**
     * Reads frameset frame element.
     */
    private static void readFrame(XmlDocumentReaderBase context, Attachment output, boolean resolvePath)
    {
        XmlReader attrs = context.getNodeBuilder();
        while (attrs.moveToNextChild("frame"))
        {
            switch (keywordTable.indexOf(attrs.getLocalName()))
            {
                case 10:
                    output.setName(attrs.getAttribute("val", null));
                    break;
                case 11:
                    // When paths are resolved, the file name comes from the id attribute through
                    // context.resolveName; otherwise the val attribute is used as given.
                    if (resolvePath)
                        output.setFileName(context.resolveName(attrs.getAttribute("id", null)));
                    else
                        output.setFileName(attrs.getAttribute("val", null));
                    break;
                case 17:
                    // longDesc is matched but skipped, so it raises no unexpected-element warning.
                    break;
                case 12:
                    FramesetReader.parseScrollType(output, attrs.getAttribute("val", null));
                    break;
                case 13:
                    output.setLocked(attrs.readOnOffValue());
                    break;
                case 16:
                    output.setCount(attrs.readIntValue());
                    break;
                case 3:
                    output.setTitle(attrs.getAttribute("val", null));
                    break;
                case 15:
                    output.setSize(attrs.readIntValue());
                    break;
                case 2:
                    FramesetReader.parseFrameSize(output, attrs.getAttribute("val", null));
                    break;
                case 14:
                    output.setHidden(attrs.readOnOffValue());
                    break;
                default:
                    attrs.warnUnexpectedElement(false);
            }
        }
    }

    /**
     * Parses a frame scrollbar setting.
     */
    private static void parseScrollType(Attachment target, String val)
    {
        // Indexes 20, 18 and 19 are "auto", "on" and "off", which set positions 0, 1 and 2; any
        // other value, null included, throws.
        switch (keywordTable.indexOf(val))
        {
            case 20:
                target.setPosition(0);
                return;
            case 18:
                target.setPosition(1);
                return;
            case 19:
                target.setPosition(2);
                return;
            default:
                throw new IllegalStateException(MessageFormatter.format("Invalid scroll type value {0}.", val));
        }
    }

    /**
     * Parses a Word frame size specification.
     */
    private static void parseFrameSize(Attachment target, String val)
    {
        // Trace: "50%" gives level 2 and step 50, "2*" gives level 3 and step 2, and "120" gives
        // level 1 and step 120. val must not be null, since endsWith is called on it.
        if (val.endsWith("%"))
            target.setLevel(2);
        else if (val.endsWith("*"))
            target.setLevel(3);
        else
            target.setLevel(1);

        target.setStep(IntParser.parseValue(MessageFormatter.trim(val, sizeSuffixes)));
    }

    /**
     * Characters that may be at the end of a frame size in Word.
     */
    private static char[] sizeSuffixes = {'*', '%'};

    /**
     * Order matters: each switch in this class relies on these positions.
     */
    private static final KeywordTable keywordTable = new KeywordTable("framesetSplitbar", "frameLayout", "sz", "title", "frame", "frameset", "flatBorders", "noBorder", "color", "w", "name", "sourceFileName", "scrollbar", "noResizeAllowed", "linkedToFile", "marH", "marV", "longDesc", "on", "off", "auto");
}
