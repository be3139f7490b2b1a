/*
 * Dispatches each child of the current trPr through one KeywordTable lookup. The element name
 * picks a case, which reads a value with the XmlReader and stores it in the PropertyCollection
 * under a fixed key or through a dedicated setter. Revisions are handed to AnnotationDispatcher
 * and TrackedChangesHandler. readRowHeight reuses the same table for the attributes of trHeight,
 * which is why attribute names are listed at its end. read is the trPrChange entry point and only
 * forwards to readRowProperties.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

/**
 * Reads the row properties element (trPr) of a table row, of a table style or of a row revision
 * into a PropertyCollection: the widths and grid cells before and after the row, the row height
 * and its rule, splitting across pages, the repeated header flag, cell spacing, justification,
 * hidden rows and the row revisions. Both the WordprocessingML and the WordML 2003 forms are
 * read.
 */
final class RowPropertiesReader
{
    private RowPropertiesReader()
    {
    }

    /**
     * Reads the trPr element of a row properties change (trPrChange) into its former properties.
     */
    static void read(XmlDocumentReaderBase builder, PropertyCollection rowProps)
    {
        readRowProperties(rowProps, builder);
    }

    /**
     * Reads the trPr element the builder's reader stands on. With formatting ignored (document
     * mode loading) the element is skipped.
     */
    static void readRowProperties(PropertyCollection rowProps, XmlDocumentReaderBase builder)
    {
        XmlReader reader = builder.getNodeBuilder();
        // In document mode no child is read and rowProps is left unchanged.
        if (builder.getLoadOptions().hasDocumentMode())
        {
            reader.finishElement();
            return;
        }

        DocumentCompliance compliance = builder.getImportSettings();
        // The trPr name is taken before the loop and passed to moveToNextChild. Inside the loop,
        // getLocalName returns each child's name.
        String localName = reader.getLocalName();
        while (reader.moveToNextChild(localName))
        {
            // An index with no case, including the attribute names at positions 16 to 18 when used
            // as element names, goes to default and is skipped.
            switch (ELEMENT_NAMES.indexOf(reader.getLocalName()))
            {
                case 0:
                    // cnfStyle is derived from the table style and not kept.
                    reader.finishElement();
                    break;
                case 1:
                    // divId is stored as an int under key 5015.
                    rowProps.setLocal(5015, reader.readIntValue());
                    break;
                case 2:
                {
                    // The width before the row is kept under both keys, as the RTF reader does.
                    int width = reader.readWidthValue(compliance);
                    rowProps.setRowIndent(width);
                    rowProps.setLocal(4251, width);
                    break;
                }
                case 3:
                    // Unlike wBefore, wAfter goes only through setWidthAfter.
                    rowProps.setWidthAfter(reader.readWidthValue(compliance));
                    break;
                case 4:
                    // gridBefore and gridAfter are stored as ints under keys 5104 and 5105.
                    rowProps.setLocal(5104, reader.readIntValue());
                    break;
                case 5:
                    rowProps.setLocal(5105, reader.readIntValue());
                    break;
                case 6:
                    // The stored flag allows the row to break across pages: the inverse of
                    // cantSplit.
                    rowProps.setLocal(4360, !reader.readOnOffValue());
                    break;
                case 7:
                    readRowHeight(rowProps, reader);
                    break;
                case 8:
                    // tblHeader is stored as an on/off flag under key 4040.
                    rowProps.setLocal(4040, reader.readOnOffValue());
                    break;
                case 9:
                {
                    // When the reader returns null, nothing is stored, so any value already under
                    // key 4290 stays.
                    PreferredWidth spacing = reader.readOptionalWidth(compliance);
                    if (spacing != null)
                        rowProps.setLocal(4290, spacing);
                    break;
                }
                case 10:
                    // The val attribute is fetched with null as its fallback, so
                    // parseJustification receives null when the attribute is absent.
                    rowProps.setLocal(4010, AlignmentParser.parseJustification(reader.getAttribute("val", null), compliance));
                    break;
                case 11:
                    rowProps.setHidden(reader.readOnOffValue());
                    break;
                case 12:
                    // WordML 2003 keeps the row revision in an annotation.
                    AnnotationDispatcher.readDeletedRevision(builder, rowProps);
                    break;
                case 13:
                {
                    CommentInfo info = new CommentInfo(reader);
                    // ins is stored as revision type 0 under key 14, and del as revision type 1
                    // under key 12, each with the author and date read by CommentInfo.
                    rowProps.setLocal(14, new InsertDeleteRevision(0, info.getAuthor(), info.getDate()));
                    break;
                }
                case 14:
                {
                    CommentInfo info = new CommentInfo(reader);
                    rowProps.setLocal(12, new InsertDeleteRevision(1, info.getAuthor(), info.getDate()));
                    break;
                }
                case 15:
                    TrackedChangesHandler.readRowRevision(builder, rowProps);
                    break;
                default:
                    // Unknown children are skipped, so the loop keeps going with the next sibling.
                    reader.skip();
                    break;
            }
        }
    }

    /**
     * Reads trHeight. A height given without a rule is taken as an "at least" height.
     */
    private static void readRowHeight(PropertyCollection rowProps, XmlReader reader)
    {
        // The flags are checked only after all attributes have been read, so attribute order does
        // not matter.
        boolean hasHeight = false;
        boolean hasRule = false;
        while (reader.moveToNextAttribute())
        {
            switch (ELEMENT_NAMES.indexOf(reader.getLocalName()))
            {
                case 16:
                case 17:
                    // Both spellings of the rule attribute are handled alike through
                    // parseLineRule.
                    rowProps.setHeightRule(AlignmentParser.parseLineRule(reader.getValue()));
                    hasRule = true;
                    break;
                case 18:
                    // Example: val 400 with no rule attribute stores height 400 and then the
                    // AT_LEAST rule.
                    rowProps.setHeight(reader.getIntValue());
                    hasHeight = true;
                    break;
                default:
                    // An unexpected attribute only raises a warning, and reading continues with
                    // the next attribute.
                    reader.emitWarning(16777216, 13,
                            MessageFormatter.format("Tag or attribute with name '{0}' is unexpected.", reader.getLocalName()));
                    break;
            }
        }

        if (hasHeight && !hasRule)
            rowProps.setHeightRule(HeightRule.AT_LEAST);
    }

    /** Element and attribute names; their positions are the case numbers above. */
    private static final KeywordTable ELEMENT_NAMES = new KeywordTable(
        "cnfStyle",         // 0
        "divId",            // 1
        "wBefore",          // 2
        "wAfter",           // 3
        "gridBefore",       // 4
        "gridAfter",        // 5
        "cantSplit",        // 6
        "trHeight",         // 7
        "tblHeader",        // 8
        "tblCellSpacing",   // 9
        "jc",               // 10
        "hidden",           // 11
        "annotation",       // 12
        "ins",              // 13
        "del",              // 14
        "trPrChange",       // 15
        "hRule",            // 16
        "h-rule",           // 17
        "val");             // 18
}
