/*
 * Converts ODF text field elements into the document model's field nodes while the XML stream is
 * read. importField looks up the local name of the current element in the shared keyword table and
 * sends it to a handler. Each handler walks the element's attributes, reports through the context
 * any it cannot carry over, and builds a field instruction. Most then go through importSimpleField
 * or writeComplexField, which append a start character, an instruction run, a separator, a result
 * run and an end character to the paragraph, then move the reader past the element. Hyperlinks,
 * index marks and form fields build their own node sequences. Every handler shares the one reader
 * cursor held by the context, so the order of attribute reads, text reads and skips matters.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MathUtil;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.internal.XmlReaderFactory;
import com.drarorel.tika.asp.words.ref.Ref;

import org.w3c.dom.Attr;
import org.w3c.dom.NodeList;

/**
 * Has only static members; every handler works on the reader, document and style table held by the
 * OdfReaderContext it receives. The keyword table below serves element names, attribute names and
 * reference-format values alike. Its position indices are written as literals in every switch, so
 * inserting or removing an entry shifts every later index and redirects those cases.
 */
final class OdfFieldImporter {

    /**
     * Maps the local names of ODF field elements and attributes to the indices used by the importers
     */
    private static final KeywordTable elementNames =
            new KeywordTable(
                    "bookmark-ref", //0
                    "editing-cycles",//1
                    "editing-duration",//2
                    "keywords", //3
                    "subject",//4
                    "description",//5
                    "a",//6
                    "database-display", //7
                    "database-next",//8
                    "database-row-number", //9
                    "sequence", //10
                    "file-name", //11
                    "template-name", //12
                    "variable-set", //13
                    "variable-get", //14
                    "page-number", //15
                    "author-name", //16
                    "author-initials", //17
                    "initial-creator", //18
                    "date", //19
                    "time", //20
                    "print-date", //21
                    "print-time", //22
                    "creation-date", //23
                    "creation-time", //24
                    "title", //25
                    "modification-time", //26
                    "modification-date", //27
                    "creator", //28
                    "paragraph-count", //29
                    "character-count", //30
                    "page-count", //31
                    "word-count", //32
                    "text-input", //33
                    "drop-down",  //34
                    "user-defined", //35
                    "alphabetical-index-mark", //36

                    "num-format", //37
                    "num-letter-sync", //38

                    "database-name", //39
                    "table-name",//40
                    "table-type",//41

                    "value", //42
                    "condition", //43
                    "column-name", //44
                    "data-style-name", //45

                    "", //46 - text
                    "connection-resource", //47
                    "name", //48

                    "boolean-value", //49
                    "date-value", //50
                    "string-value", //51
                    "time-value", //52
                    "fixed", //53

                    "ref-name", //54
                    "formula", //55

                    "key1", //56
                    "key2", //57
                    "key1-phonetic", //58
                    "key2-phonetic", //59

                    "main-entry", //60
                    "string-value-phonetic", //61

                    //referencing field types
                    "page", //62
                    "number", //63
                    "direction", //64
                    "text", //65
                    "chapter", //66
                    "number-no-superior", //67
                    "number-all-superior", //68

                    //link-api
                    "target-frame-name", //69
                    "href", //70
                    "style-name",    //71
                    "visited-style-name", //72
                    "actuate", //73
                    "show", //74
                    "type", //75
                    "display", //76

                    "currency", //77
                    "value-type", //78
                    "label", //79
                    "page-adjust", //80
                    "select-page", //81
                    "time-adjust", //82
                    "date-adjust" //83
            );

    /**
     * Imports field based on the current fieldName tag; returns false if the tag is not a known field
     */
    static boolean importField(
            OdfReaderContext pContext,
            Paragraph pCnpParagraph,
            RunAttrCollection pRunProperties,
            Style context,
            RunAttrCollection pHyperlinkProperties,
            CompositeNode pParent) throws Exception {

        // Starts true and is cleared only by the default branch, so the caller learns whether the
        // element was handled as a field.
        boolean result = true;

        ReaderCursor reader = pContext.getXmlReader();
        // The local name of the element under the cursor selects the handler; element names share
        // the table with attribute names, so the indices here must match the table's entry order.
        switch (elementNames.indexOf(reader.getLocalName())) {
            // A reference takes its kind from the text:reference-format attribute rather than from
            // the element name; see importReference.
            case 0: {
                //text:bookmark-ref
                importReference(pContext, pCnpParagraph, pRunProperties, context);
                break;
            }
            //document information fields
            case 1: {
                //text:editing-cycles
                applyFixedAttribute(pContext, "text:editing-cycles");
                // applyFixedAttribute only reports a text:fixed attribute, so this simple field is
                // never locked, because importSimpleField always passes false for fixed.
                importSimpleField(pContext, pCnpParagraph, 24, "REVNUM", pRunProperties, context);
                break;
            }
            // Edit duration checks its attributes by plain string comparison rather than by table
            // index.
            case 2: {
                //text:editing-duration
                importEditTime(pContext, pCnpParagraph, pRunProperties, context);
                break;
            }
            case 3: {
                //text:keywords
                applyFixedAttribute(pContext, "text:keywords");
                importSimpleField(pContext, pCnpParagraph, 18, "KEYWORDS", pRunProperties, context);
                break;
            }
            case 4: {
                //text:subject
                applyFixedAttribute(pContext, "text:subject");
                importSimpleField(pContext, pCnpParagraph, 16, "SUBJECT", pRunProperties, context);
                break;
            }
            case 5: {
                //text:description
                applyFixedAttribute(pContext, "text:description");
                importSimpleField(pContext, pCnpParagraph, 19, "COMMENTS", pRunProperties, context);
                break;
            }
            // A link passes on the hyperlink run properties and the parent container, because
            // importHyperlink converts its child content recursively through ParagraphConverter.
            case 6: {//case "a":
                //link attributes and children parsed inside
                importHyperlink(pContext, pCnpParagraph, pHyperlinkProperties, pParent, pRunProperties, context);
                break;
            }
            case 7: {
                //text:database-display
                importMergeField(pContext, pCnpParagraph, pRunProperties, context);
                break;
            }
            case 8: {
                //text:database-next
                importMergeNext(pContext, pCnpParagraph, pRunProperties, context);
                break;
            }
            case 9: {
                //text:database-row-number
                importMergeRecord(pContext, pCnpParagraph, pRunProperties, context);
                break;
            }
            case 10: {
                //text:sequence
                importSequence(pContext, pCnpParagraph, pRunProperties, context);
                break;
            }
            case 11: {   //case "file-name":
                importFileName(pContext, pCnpParagraph, pRunProperties, context);
                break;
            }
            case 12: {   //case "template-name":
                importPathFlag(pContext, pCnpParagraph, pRunProperties, context);
                break;
            }
            case 13: {   //case "variable-set":
                //text:variable-set
                importVariableSet(pContext, pCnpParagraph, pRunProperties, context);
                break;
            }
            case 14: {
                //text:variable-get
                importVariableGet(pContext, pCnpParagraph, pRunProperties, context);
                break;
            }
            case 15: {
                //text:page-number
                importPageNumber(pContext, pCnpParagraph, 33, "PAGE", pRunProperties, context);
                break;
            }
            // Author name, author initials, initial creator, title and creator all follow one
            // pattern: report text:fixed, then write a fixed keyword with the element text as the
            // result.
            case 16: {
                //text:author-name
                applyFixedAttribute(pContext, "text:author-name");
                importSimpleField(pContext, pCnpParagraph, 60, "USERNAME", pRunProperties, context);
                break;
            }
            case 17: {
                //text:author-initials
                applyFixedAttribute(pContext, "text:author-initials");
                importSimpleField(pContext, pCnpParagraph, 61, "USERINITIALS", pRunProperties, context);
                break;
            }
            case 18: {//case "initial-creator":
                //text:initial-creator
                applyFixedAttribute(pContext, "text:initial-creator");
                importSimpleField(pContext, pCnpParagraph, 17, "AUTHOR", pRunProperties, context);
                break;
            }
            // Plain date and time elements map to DATE or TIME. The print, creation and
            // modification variants below map both their date and their time element to one
            // instruction each, so a print-time element also yields PRINTDATE.
            case 19: {
                //text:*-date field
                importDateTime(pContext, pCnpParagraph, "DATE", pRunProperties, context);
                break;
            }
            case 20: {
                //text:*-time field
                importDateTime(pContext, pCnpParagraph, "TIME", pRunProperties, context);
                break;
            }
            case 21:
            case 22: {
                //text:print-date
                importDateTime(pContext, pCnpParagraph, "PRINTDATE", pRunProperties, context);
                break;
            }
            case 23:
            case 24: {
                //text:creation-date
                importDateTime(pContext, pCnpParagraph, "CREATEDATE", pRunProperties, context);
                break;
            }
            case 25: {
                //text:title
                applyFixedAttribute(pContext, "text:title");
                importSimpleField(pContext, pCnpParagraph, 15, "TITLE", pRunProperties, context);
                break;
            }
            case 26:
            case 27: {
                //text:modification-*
                importDateTime(pContext, pCnpParagraph, "SAVEDATE", pRunProperties, context);
                break;
            }
            case 28: {
                //text:creator
                applyFixedAttribute(pContext, "text:creator");
                importSimpleField(pContext, pCnpParagraph, 20, "LASTSAVEDBY", pRunProperties, context);
                break;
            }
            //docstat fields
            case 29: {
                // Document statistics share importTypedField, which gets the element name for
                // warnings, the field type code and the base instruction. Only the page-count and
                // word-count calls can have a numbering switch appended.
                importTypedField(pContext, pCnpParagraph, pRunProperties, context, "paragraph-count", 85, "DOCPROPERTY PARAGRAPHS");
                break;
            }
            case 30: {
                importTypedField(pContext, pCnpParagraph, pRunProperties, context, "character-count", 85, "DOCPROPERTY CHARACTERSWITHSPACES");
                break;
            }
            case 31: {
                importTypedField(pContext, pCnpParagraph, pRunProperties, context, "page-count", 26, "NUMPAGES");
                break;
            }
            case 32: {
                importTypedField(pContext, pCnpParagraph, pRunProperties, context, "word-count", 27, "NUMWORDS");
                break;
            }
            case 33: {
                //text:text-input
                importTextInput(pContext, pCnpParagraph, pRunProperties, context);
                break;
            }
            case 34: {
                //text:drop-down
                importDropDown(pContext, pCnpParagraph, pRunProperties, context);
                break;
            }
            case 35: {
                //text:user-defined
                importUserProperty(pContext, pCnpParagraph, pRunProperties, context);
                break;
            }
            // The index mark handler gets the cursor directly and writes its own node sequence
            // without the caller's run properties or style.
            case 36: {
                //text:alphabetical-index-mark
                importIndexMark(pContext, pCnpParagraph, reader);
                break;
            }
            // An unknown name leaves the reader where it was, so the caller must handle or skip
            // the element itself.
            default: {
                result = false;
            }

        }
        return result;
    }

    //complex fields
    private static void importPathFlag(OdfReaderContext context, Paragraph pCnpParagraph, RunAttrCollection pRunProperties, Style style)
            throws Exception {
        // The display attribute defaults to name-and-extension, and only the value full sets the
        // \p flag. The instruction is therefore either "\p" or empty, and an empty instruction
        // writes no instruction run because appendRun drops empty text.
        String name = context.getXmlReader().getAttribute("display", "name-and-extension");
        String flag = "";
        if ("full".equals(name))
            flag = "\\p";

        importSimpleField(context, pCnpParagraph, 30, flag, pRunProperties, style);
    }

    private static void importFileName(OdfReaderContext context, Paragraph pCnpParagraph, RunAttrCollection pRunProperties, Style style)
            throws Exception {
        applyFixedAttribute(context, "text:file-name");
        // The display value, defaulting to name-and-extension, is turned into the instruction by
        // FieldUtils.buildFilenameField. It is read by name before importSimpleField consumes the
        // element text.
        String name = context.getXmlReader().getAttribute("display", "name-and-extension");
        importSimpleField(context, pCnpParagraph, 29, FieldUtils.buildFilenameField(name), pRunProperties, style);
    }

    private static void importMergeRecord(OdfReaderContext context, Paragraph pCnpParagraph, RunAttrCollection pRunProperties, Style style)
            throws Exception {
        ReaderCursor reader = context.getXmlReader();
        // Walks every attribute of the row-number element and carries none into the field.
        // num-format raises one warning kind, the database and value attributes raise another, and
        // any other attribute is reported as unexpected.
        while (reader.moveToNextAttribute()) {
            String name = reader.getLocalName();
            switch (elementNames.indexOf(name)) {
                case 37: {  //attr: 'num-format'
                    context.warnImportCurrentTag(256, false, "text:database-row-number");
                    break;
                }
                case 38:  //attr: 'num-letter-sync'
                case 39:  //attr: 'database-name'
                case 40:  //attr: 'table-name'
                case 41:  //attr: 'table-type'
                case 42: {  //attr: 'value'
                    context.warnImportCurrentTag(1, false, "text:database-row-number");
                    break;
                }
                default:
                    context.warnUnexpectedTag("database-row-number", name);

            }
        }

        // Only text children are collected. The instruction stays the bare MERGEREC keyword, and
        // the collected text becomes the shown result of an unlocked field.
        String data = readElementText(context, "database-row-number");
        writeComplexField(context, pCnpParagraph, 44, "MERGEREC", data, pRunProperties, style, false);
    }

    private static void importMergeNext(OdfReaderContext context, Paragraph pCnpParagraph, RunAttrCollection pRunProperties, Style style)
            throws Exception {
        ReaderCursor reader = context.getXmlReader();
        // Every recognised attribute, condition included, is dropped with a warning, so the result
        // is always the bare NEXT instruction with whatever text the element holds.
        while (reader.moveToNextAttribute()) {
            switch (elementNames.indexOf(reader.getLocalName())) {
                case 39:  //attr: 'database-name'
                case 40:  //attr: 'table-name'
                case 41:  //attr: 'table-type'
                case 43: {  //attr: 'condition' not supported
                    context.warnImportCurrentTag(1, false, "text:database-next");
                    break;
                }
                default:
                    context.warnUnexpectedTag("text:database-next", reader.getLocalName());
            }
        }

        String data = readElementText(context, "database-next");
        writeComplexField(context, pCnpParagraph, 41, "NEXT", data, pRunProperties, style, false);
    }

    private static void importMergeField(OdfReaderContext context, Paragraph pCnpParagraph, RunAttrCollection pRunProperties, Style style)
            throws Exception {
        ReaderCursor reader = context.getXmlReader();
        // Stays null when no column-name attribute is present; it is the only attribute that
        // reaches the instruction.
        String columnName = null;
        while (reader.moveToNextAttribute()) {
            switch (elementNames.indexOf(reader.getLocalName())) {
                case 39:  //attr: 'database-name'
                case 40:  //attr: 'table-name'
                case 41:  //attr: 'table-type'
                case 45: {  //attr: 'data-style-name'
                    context.warnImportCurrentTag(1, false, "text:database-display");
                    break;
                }
                case 44: {  //attr: 'column-name'
                    columnName = reader.getValue();
                    break;
                }
                default:
                    context.warnUnexpectedTag("text:database-display", reader.getLocalName());
            }
        }

        String data = readElementText(context, "database-display");
        // Column Surname gives the unquoted instruction MERGEFIELD Surname, and the element text
        // becomes the displayed result.
        String instruction = MessageFormatter.format("MERGEFIELD {0}", columnName);
        writeComplexField(context, pCnpParagraph, 59, instruction, data, pRunProperties, style, false);
    }

    /**
     * Joins the text children of the named element and returns them, or the empty string when
     * there are none. Entry 46 of the table is the empty string, so a child with an empty local
     * name counts as text. A connection-resource child only raises a warning, and any other child
     * is skipped whole, so its nested text never reaches the result. Children "12" and "3" give
     * "123".
     */
    private static String readElementText(OdfReaderContext pContext, String fieldName) {
        String text = "";

        ReaderCursor reader = pContext.getXmlReader();
        // Advances through the element's children until moveToNext reports the end of fieldName;
        // every caller passes the same second argument.
        while (reader.moveToNext(fieldName, 7)) {
            switch (elementNames.indexOf(reader.getLocalName())) {
                case 46: {
                    text = MessageFormatter.format("{0}{1}", text, reader.getValue());
                    break;
                }
                case 47: {
                    pContext.warnImportCurrentTag(1, true, MessageFormatter.format("text:{0}", fieldName));
                    break;
                }
                default:
                    pContext.getXmlReader().skip();//do not go inside a nested tag
            }
        }

        return text;
    }

    private static void importTypedField(
            OdfReaderContext context,
            Paragraph pCnpParagraph,
            RunAttrCollection pRunProperties,
            Style style,
            String warningName,
            int fieldTypeCode,
            String instruction) throws Exception {
        // Scans the attributes, may extend the instruction, then lets importSimpleField read the
        // element text as the result.
        ReaderCursor reader = context.getXmlReader();

        while (reader.moveToNextAttribute()) {
            switch (elementNames.indexOf(reader.getLocalName())) {
                case 37: {//attr: 'num-format'
                    // Only the codes passed for page-count and word-count accept a numbering
                    // format. For them the text from FieldUtils.toNumberingSwitch is appended with
                    // no separator added here, for example NUMPAGES followed directly by that
                    // text. The other statistics fields only warn.
                    if (fieldTypeCode == 26 || fieldTypeCode == 27) {
                        String switches = FieldUtils.toNumberingSwitch(reader.getValue());
                        instruction = MessageFormatter.format("{0}{1}", instruction, switches);
                        break;
                    }
                    context.warnImportCurrentTag(256, false, warningName);
                    break;
                }
                case 38: {  //attr: 'num-letter-sync'
                    context.warnImportCurrentTag(1, false, warningName);
                    break;
                }
                default:
                    context.warnUnexpectedTag(warningName, reader.getLocalName());
            }
        }
        importSimpleField(context, pCnpParagraph, fieldTypeCode, instruction, pRunProperties, style);
    }


    private static void importEditTime(OdfReaderContext context, Paragraph pCnpParagraph, RunAttrCollection pRunProperties, Style style)
            throws Exception {
        ReaderCursor reader = context.getXmlReader();

        // Attributes other than data-style-name, duration and fixed are passed over without a
        // warning, unlike in most handlers here. No attribute value reaches the EDITTIME
        // instruction.
        while (reader.moveToNextAttribute()) {
            String name = reader.getLocalName();
            if ("data-style-name".equals(name))
                context.warnImportCurrentTag(256, false, "text:editing-duration");
            else if ("duration".equals(name) || ("fixed".equals(name)))
                context.warnImportCurrentTag(1, false, "text:editing-duration");
        }
        importSimpleField(context, pCnpParagraph, 25, "EDITTIME", pRunProperties, style);
    }

    private static void importUserProperty(OdfReaderContext context, Paragraph pCnpParagraph, RunAttrCollection pRunProperties, Style style)
            throws Exception {
        ReaderCursor reader = context.getXmlReader();

        // Defaults to empty, so a missing name attribute yields DOCPROPERTY "". Name Project gives
        // DOCPROPERTY "Project".
        String property_name = "";
        while (reader.moveToNextAttribute()) {
            switch (elementNames.indexOf(reader.getLocalName())) {
                // The value, type and fixed attributes of the user field are dropped with a
                // warning, so the shown result always comes from the element body.
                case 42:
                case 45:  //attr: 'data-style-name'
                case 49:
                case 50:
                case 51:
                case 52:
                case 53: {  //attr: 'fixed'
                    context.warnImportCurrentTag(1, false, "text:user-defined");
                    break;
                }
                case 48: {  //attr: 'name' supported
                    property_name = reader.getValue();
                    break;
                }
                default:
                    context.warnUnexpectedTag("text:user-defined", reader.getLocalName());
            }
        }
        importSimpleField(context, pCnpParagraph, 85, MessageFormatter.format("DOCPROPERTY \"{0}\"", property_name), pRunProperties, style);
    }

    private static void importSequence(OdfReaderContext context, Paragraph pCnpParagraph, RunAttrCollection pRunProperties, Style style)
            throws Exception {
        ReaderCursor reader = context.getXmlReader();

        // The sequence name becomes the unquoted SEQ identifier: name Figure gives SEQ Figure.
        // Formula, reference name and numbering attributes are only reported and never reach the
        // instruction.
        String name = "";
        while (reader.moveToNextAttribute()) {
            switch (elementNames.indexOf(reader.getLocalName())) {
                case 37:
                case 54: {
                    context.warnImportCurrentTag(256, false, "text:sequence");
                    break;
                }

                case 38: //attr: 'num-letter-sync'
                case 55: //attr: 'formula'
                {
                    context.warnImportCurrentTag(1, false, "text:sequence");
                    break;
                }

                case 48: {//attr: 'name'
                    name = reader.getValue();
                    break;
                }
                default:
                    context.warnUnexpectedTag("sequence", reader.getLocalName());
            }
        }
        importSimpleField(context, pCnpParagraph, 12, MessageFormatter.format("SEQ {0}", name), pRunProperties, style);
    }

    /**
     * Reads text:fixed by local name without moving through the attributes. It warns whenever the
     * attribute is present, whatever its value, and never locks the field.
     */
    private static void applyFixedAttribute(OdfReaderContext context, String elementName) {
        // The null default tells an absent attribute apart from any present value, "false"
        // included.
        String value = context.getXmlReader().getAttribute("fixed", null);
        if (value != null)
            context.warnImportElementOrAttribute(1, false, elementName, "text:fixed");
    }

    private static void importIndexMark(OdfReaderContext context, Paragraph pCnpParagraph, ReaderCursor reader)
            throws Exception {
        // The three parts of the XE text: string-value fills the first, key1 the second and key2
        // the third, as the switch below assigns them.
        String key1 = null;
        String key2 = null;
        String key3 = null;

        while (reader.moveToNextAttribute()) {
            String value = reader.getValue();
            switch (elementNames.indexOf(reader.getLocalName())) {
                case 51: {  //attr: 'string-value'
                    key1 = value;
                    break;
                }
                case 56: {  //attr: 'key1'
                    key2 = value;
                    break;
                }
                case 57: {  //attr: 'key2'
                    key3 = value;
                    break;
                }
                case 58:  //attr: 'key1-phonetic'
                case 59:  //attr: 'key2-phonetic'
                case 60:  //attr: 'main-entry'
                case 61: {  //attr: 'string-value-phonetic'
                    context.warnImportCurrentTag(256, false, "text:alphabetical-index-mark");
                    break;
                }
                default:
                    context.warnUnexpectedTag("alphabetical-index-mark", reader.getLocalName());
            }
        }
        // Each present key adds a colon and its text. String-value apple with key1 fruit and no
        // key2 gives XE "apple:fruit".
        String fieldCode =
                MessageFormatter.format("XE \"{0}{1}{2}\"",
                        new Object[]{
                                key1,
                                key2 != null ? MessageFormatter.format(":{0}", key2) : "",
                                key3 != null ? MessageFormatter.format(":{0}", key3) : ""
                        });
        // The mark is a start, one instruction run and an end, with no separator or result. Each
        // node gets fresh empty run properties, and none gets the style font or the tracked-change
        // insertion properties.
        pCnpParagraph.appendChild(new FieldStart(context.getDocument(), new RunAttrCollection(), 4));
        pCnpParagraph.appendChild(new Run(context.getDocument(), fieldCode, new RunAttrCollection()));
        pCnpParagraph.appendChild(new FieldEnd(context.getDocument(), new RunAttrCollection(), 4, false));
    }

    //referencing fields
    private static void importReference(OdfReaderContext context, Paragraph pCnpParagraph, RunAttrCollection pRunProperties, Style style)
            throws Exception {
        // reference-format defaults to text and ref-name to empty, so a bookmark-ref without
        // attributes becomes REF with an empty name.
        String refType = context.getXmlReader().getAttribute("reference-format", "text");
        String referenceName = context.getXmlReader().getAttribute("ref-name", "");
        String fieldCode = "";

        // The format value is looked up in the same keyword table as element names. Page and
        // number both give PAGEREF name, direction gives REF name \p, and text gives REF name.
        // Ref-name Intro with format page gives PAGEREF Intro.
        switch (elementNames.indexOf(refType)) {
            case 62:
            case 63: {  //'page' or 'number'
                fieldCode = MessageFormatter.format("PAGEREF {0}", referenceName);
                importSimpleField(context, pCnpParagraph, 37, fieldCode, pRunProperties, style);
                break;
            }
            case 64: {  //'direction'
                fieldCode = MessageFormatter.format("REF {0} \\p", referenceName);
                importSimpleField(context, pCnpParagraph, 3, fieldCode, pRunProperties, style);
                break;
            }
            case 65: {//'text'
                fieldCode = MessageFormatter.format("REF {0}", referenceName);
                importSimpleField(context, pCnpParagraph, 3, fieldCode, pRunProperties, style);
                break;
            }
            // Chapter-style formats have no mapping: only a warning is raised, and no field is
            // written for the element.
            case 66:
            case 67:
            case 68: {//'chapter' or 'number-no-superior' or 'number-all-superior'
                context.warnImportAttributeValue(256, "text:bookmark-ref", "text:reference-format", refType);
                break;
            }
            default:
                context.warnUnexpectedTag("text:reference-format", refType);
        }
    }

    private static void importHyperlink(
            OdfReaderContext context,
            Paragraph pCnpParagraph,
            RunAttrCollection props,
            CompositeNode parent,
            RunAttrCollection pRunProperties,
            Style section) throws Exception {
        ReaderCursor reader = context.getXmlReader();
        // The element prefix decides how the link is carried. Text links become HYPERLINK field
        // characters around the content, draw links are handed to the nested drawing content
        // through the context, and any other prefix gets neither.
        String prefix = reader.getPrefix();
        // Ref holders let readLinkAttributes return both values; each stays empty when its
        // attribute is absent.
        Ref<String> hRef = new Ref<String>("");
        Ref<String> target = new Ref<String>("");

        readLinkAttributes(context, reader, hRef, target);

        String hrefValue = hRef.get();
        String targetValue = target.get();

        // The order matters: start character, then instruction and separator, then the converted
        // link content as the field result, then the end character.
        importTextFieldStart(context, pCnpParagraph, pRunProperties, section, prefix);

        importTextFieldSeparator(context, pCnpParagraph, pRunProperties, section, prefix, hrefValue, targetValue);

        // Href and target sit on the context only while the children are converted, so drawing
        // nodes created inside can pick them up.
        if ("draw".equals(prefix)) {
            context.setHRef(hrefValue);
            context.setTarget(targetValue);
        }

        // Converts the link's children up to the end of the a element and appends them to the
        // paragraph between the separator and the end character.
        ParagraphConverter.processContainer(context, pCnpParagraph, "a", props, parent);

        if ("draw".equals(prefix)) {
            //clear context state to ensure that hyperlink is not applied to all next nodes
            context.setHRef(null);
            context.setTarget(null);
        }

        importTextFieldEnd(context, pCnpParagraph, pRunProperties, section, prefix);

    }

    /**
     * Consumes the link element's attributes. target-frame-name and href are stored, href after
     * FieldUtils.normalizeUri. Title, name, style and behaviour attributes only raise a warning,
     * and anything else is reported as unexpected. A repeated attribute overwrites the earlier
     * value.
     */
    private static void readLinkAttributes(OdfReaderContext pContext, ReaderCursor reader, Ref<String> refHRef, Ref<String> refTarget) {
        while (reader.moveToNextAttribute()) {
            switch (elementNames.indexOf(reader.getLocalName())) {
                case 25:  //attr: 'title'
                case 48:  //attr: 'name'
                case 71:  //attr: 'style-name'
                case 72:  //attr: 'visited-style-name'
                case 73:
                case 74:
                case 75: {
                    pContext.warnImportCurrentTag(256, false, "a");
                    break;
                }
                case 69: {  //attr: 'target-frame-name' (named object where to display info)
                    refTarget.set(reader.getValue());
                    break;
                }
                case 70: {  //attr: 'href' - link property
                    refHRef.set(FieldUtils.normalizeUri(reader.getValue()));
                    break;
                }
                default:
                    pContext.warnUnexpectedTag("a", reader.getLocalName());
            }
        }
    }

    private static void importTextFieldEnd(OdfReaderContext pContext, Paragraph pCnpParagraph, RunAttrCollection props, Style section, String prefix)
            throws Exception {
        // Non-text prefixes produce no field character here, as in the start and separator
        // methods, which keeps start, separator and end balanced.
        if (!"text".equals(prefix))
            return;
        // fixed is true only for the exact value "true". appendFieldChar applies locking to start
        // characters only, so it has no effect on this end character.
        boolean fixed = "true".equals(pContext.getXmlReader().getAttribute("fixed", null));
        FieldChar fieldChar = new FieldEnd(pContext.getDocument(), props, 88, true);
        TrackedChangesReader.applyInsertionRunProperties(pContext, fieldChar);
        appendFieldChar(pContext, pCnpParagraph, section, fieldChar, fixed);
    }

    private static void importTextFieldSeparator(
            OdfReaderContext context,
            Paragraph pCnpParagraph,
            RunAttrCollection props,
            Style style,
            String prefix,
            String href,
            String target) throws Exception {
        if (!"text".equals(prefix))
            return;
        // The instruction run is written only for a non-empty href. Href doc.odt with target
        // frame1 gives HYPERLINK "doc.odt" \t "frame1", and without a target the \t part is left
        // off. With an empty href the start is followed directly by the separator.
        if (StringUtil2.isNotEmpty(href)) {
            String fieldCode = MessageFormatter.format("HYPERLINK \"{0}\"", href);
            if (StringUtil2.isNotEmpty(target))
                fieldCode = MessageFormatter.format("{0} \\t \"{1}\"", fieldCode, target);
            appendRun(context, pCnpParagraph, fieldCode, props, style);
        }
        boolean fixed = "true".equals(context.getXmlReader().getAttribute("fixed", null));

        FieldChar fieldChar = new FieldSeparator(context.getDocument(), props, 88);
        TrackedChangesReader.applyInsertionRunProperties(context, fieldChar);
        appendFieldChar(context, pCnpParagraph, style, fieldChar, fixed);
    }

    private static void importTextFieldStart(OdfReaderContext pContext, Paragraph pCnpParagraph, RunAttrCollection props, Style style, String prefix)
            throws Exception {
        if (!"text".equals(prefix))
            return;

        // The lock state of the whole hyperlink field comes from this start character;
        // appendFieldChar sets it from the element's fixed attribute.
        FieldChar fieldChar = new FieldStart(pContext.getDocument(), props, 88);
        boolean fixed = "true".equals(pContext.getXmlReader().getAttribute("fixed", null));

        TrackedChangesReader.applyInsertionRunProperties(pContext, fieldChar);
        appendFieldChar(pContext, pCnpParagraph, style, fieldChar, fixed);
    }

    private static void importVariableSet(OdfReaderContext context, Paragraph pCnpParagraph, RunAttrCollection pRunProperties, Style style)
            throws Exception {
        ReaderCursor reader = context.getXmlReader();

        // The holders start null, so an attribute that never appears stays distinguishable from
        // one given an empty value.
        Ref<String> variableName = new Ref<String>(null);
        Ref<String> variableValue = new Ref<String>(null);
        Ref<String> displayAttr = new Ref<String>(null);

        readVariableSetAttributes(context, reader, variableName, variableValue, displayAttr);

        String name = variableName.get();
        String value = variableValue.get();
        String display = displayAttr.get();

        // Without a string-value attribute, the element body is read as the value. This happens
        // before the display check, so it runs even for hidden variables.
        if (!StringUtil2.isNotEmpty(value))
            value = reader.readElementText();

        // Nothing is written for an unnamed variable or for one whose display is none.
        if (StringUtil2.isNotEmpty(name) && !"none".equals(display)) {

            boolean fixed = "true".equals(reader.getAttribute("fixed", null));

            // A set variable becomes two fields: a SET that stores the value with an empty result,
            // and a REF that shows it. Name total with value 5 gives SET total "5", followed by
            // REF "total" with result 5.
            writeComplexField(context, pCnpParagraph, 6, MessageFormatter.format("SET {0} \"{1}\"", name, value), "", pRunProperties, style, fixed);
            writeComplexField(context, pCnpParagraph, 3, MessageFormatter.format("REF \"{0}\"", name), value, pRunProperties, style, fixed);

            // The bookmark lets REF fields resolve the name. It is added empty, and only when the
            // document has no bookmark of that name yet, so later sets of the same variable add
            // none.
            Document doc = context.getDocument();
            int index = doc.getRange().getBookmarks().indexOf(name);
            if (index == -1) {
                pCnpParagraph.appendChild(new BookmarkStart(doc, name));
                pCnpParagraph.appendChild(new BookmarkEnd(doc, name));
            }
        }
    }

    private static void readVariableSetAttributes(
            OdfReaderContext pContext,
            ReaderCursor pReader,
            Ref<String> refVariableName,
            Ref<String> refValue,
            Ref<String> refDisplayAttr) {
        // Only name, display and string-value are stored. Typed values, formula, currency and
        // style are reported and dropped, so a numeric or date variable gets its value only from
        // its body text.
        while (pReader.moveToNextAttribute()) {
            String value = pReader.getValue();
            switch (elementNames.indexOf(pReader.getLocalName())) {
                case 48: {  //attr: 'name'
                    refVariableName.set(value);
                    break;
                }
                case 76: {  //attr: 'display'
                    refDisplayAttr.set(value);
                    break;
                }
                case 51: {  //attr: 'string-value'
                    refValue.set(value);
                    break;
                }
                case 50:  //attr: 'date-value'
                case 42:
                case 45:  //attr: 'data-style-name'
                case 49:
                case 52:  //attr: 'time-value'
                case 55:  //attr: 'formula'
                case 77:  //attr: 'currency'
                case 78: {  //attr: 'value-type'
                    pContext.warnImportCurrentTag(1, false, "text:variable-set");
                    break;
                }
                default:
                    pContext.warnUnexpectedTag("variable-set", pReader.getLocalName());
            }
        }

    }

    private static void importVariableGet(OdfReaderContext context, Paragraph pCnpParagraph, RunAttrCollection pRunProperties, Style style)
            throws Exception {
        ReaderCursor reader = context.getXmlReader();

        String name = null;
        // Only name is kept; data-style-name and display raise a warning, and any other attribute
        // is ignored without one.
        while (reader.moveToNextAttribute()) {
            String attName = reader.getLocalName();

            if ("name".equals(attName)) {  //attr: 'name'
                name = reader.getValue();
            } else if ("data-style-name".equals(attName) || "display".equals(attName)) {
                context.warnImportCurrentTag(256, false, "text:variable-get");
            }
        }

        // An absent or empty name ends the method before the element text is read, so nothing is
        // written.
        if (!StringUtil2.isNotEmpty(name))
            return;

        boolean fixed = "true".equals(reader.getAttribute("fixed", null));
        // The element body becomes the REF result: variable total showing 5 gives REF "total" with
        // result 5.
        writeComplexField(context, pCnpParagraph, 3, MessageFormatter.format("REF \"{0}\"", name), reader.readElementText(), pRunProperties, style, fixed);
    }

    private static void importDropDown(OdfReaderContext context, Paragraph pCnpParagraph, RunAttrCollection pRunProperties, Style style)
            throws Exception {
        // Falls back to the paragraph-break run properties when the caller passes none, so every
        // node of the field shares one formatting source.
        if (pRunProperties == null) {
            pRunProperties = pCnpParagraph.getParagraphBreakRunProperties();
        }

        Document doc = context.getDocument();
        //Creates dropdown form field
        FormField field = new FormField(doc, new FormFieldProperties(), pRunProperties);

        // The field nodes are appended before the children are read. The FormField appended here
        // is filled in from the children afterwards, so its result and items change after it is
        // already in the paragraph. No separator is written between the form field and the end.
        pCnpParagraph.appendChild(new FieldStart(doc, pRunProperties, 83));
        appendRun(context, pCnpParagraph, "FORMDROPDOWN", pRunProperties, style);
        pCnpParagraph.appendChild(field);
        pCnpParagraph.appendChild(new FieldEnd(doc, pRunProperties, 83, false));

        ReaderCursor reader = context.getXmlReader();
        while (reader.moveToNext("drop-down", 7)) {

            switch (elementNames.indexOf(reader.getLocalName())) {
                // A later text child replaces an earlier one as the selected result.
                case 46: {  //children: 'text'
                    String text = reader.getValue();
                    field.setResult(text);
                    break;
                }
                case 79: {  //children: 'label'
                    // Each label contributes its value attribute, or an empty item when the
                    // attribute is absent. Past 25 items, every further label adds one more
                    // warning instead of an item.
                    if (field.getDropDownItems().getCount() < 25) {
                        field.getDropDownItems().add(reader.getAttribute("value", ""));
                    } else {
                        context.addWarning(1, "The first 25 elements in a dropdown form field have been imported to Aspose.Word model only. There can be a maximum of 25 items in a dropdown form field in OOXML and Aspose.Word model.");
                    }
                    break;
                }
                default:
                    context.getXmlReader().skip();//do not go inside a nested tag
            }
        }
    }

    static void importCheckBox(
            OdfReaderContext context,
            CompositeNode parent,
            CheckboxControl cntrl,
            RunAttrCollection pRunProperties,
            Style sectionState) throws Exception {

        // A parent that is not a paragraph has no paragraph-break properties, so it falls back to
        // a new empty collection.
        if (pRunProperties == null)
            pRunProperties = parent instanceof Paragraph ? ((Paragraph) parent).getParagraphBreakRunProperties() : new RunAttrCollection();

        FormField field = new FormField(context.getDocument(), new FormFieldProperties(), pRunProperties);
        // Only the exact state checked ticks the box; any other or missing state leaves the form
        // field's default.
        if (StringUtil2.isNotEmpty(cntrl.getCurrentState()) && "checked".equals(cntrl.getCurrentState()))
            field.setChecked(true);
        // The size is the larger of width and height, converted by MathUtil.toPoints. The
        // exact-size flag is set only when the two are equal, so a 10 by 12 control gets the
        // converted 12 and no exact size.
        field.setCheckBoxSize(MathUtil.toPoints(Math.max(cntrl.getWidth(), cntrl.getHeight())));
        field.isCheckBoxExactSize(DoubleUtil.areEqual(cntrl.getWidth(), cntrl.getHeight()));

        // The order is start, FORMCHECKBOX run, form field, separator and end. The label follows
        // the end as an ordinary run, without the run properties or the style font.
        parent.appendChild(new FieldStart(context.getDocument(), pRunProperties, 71));
        appendRun(context, parent, "FORMCHECKBOX", pRunProperties, sectionState);
        parent.appendChild(field);
        parent.appendChild(new FieldSeparator(context.getDocument(), pRunProperties, 71));
        parent.appendChild(new FieldEnd(context.getDocument(), pRunProperties, 71, true));

        if (StringUtil2.isNotEmpty(cntrl.getLabel()))
            parent.appendChild(new Run(context.getDocument(), cntrl.getLabel()));
    }

    private static void importTextInput(OdfReaderContext context, Paragraph pCnpParagraph, RunAttrCollection pRunProperties, Style sectionState)
            throws Exception {
        if (pRunProperties == null)
            pRunProperties = pCnpParagraph.getParagraphBreakRunProperties();

        // The form field's name comes from the description attribute, or is null without one.
        FormField field = new FormField(context.getDocument(), new FormFieldProperties(), pRunProperties);
        field.getProperties().setTextInputType(0);
        field.getProperties().setName(context.getXmlReader().getAttribute("description", null));

        Document doc = context.getDocument();
        pCnpParagraph.appendChild(new FieldStart(doc, pRunProperties, 70));
        appendRun(context, pCnpParagraph, "FORMTEXT", pRunProperties, sectionState);
        pCnpParagraph.appendChild(field);
        pCnpParagraph.appendChild(new FieldSeparator(doc, pRunProperties, 70));

        // The element's inner XML, markup included, is flattened by toPlainText and becomes the
        // field result between the separator and the end.
        String textValue = context.getXmlReader().readInnerXml();
        textValue = toPlainText(textValue);

        appendRun(context, pCnpParagraph, textValue, pRunProperties, sectionState);

        pCnpParagraph.appendChild(new FieldEnd(doc, pRunProperties, 70, true));
    }

    /**
     * Turns an ODF text fragment into plain text with control characters. Line breaks and tabs in
     * the source become spaces, the ends are trimmed and runs of spaces collapse to one. The
     * fragment is then parsed under a wrapper element, and only its direct children are read. For
     * a<text:s text:c="2"/>b the result is a, two spaces, then b.
     */
    private static String toPlainText(String nodeValue) throws Exception {

        nodeValue = MessageFormatter.replace(nodeValue, '\r', ' ');
        nodeValue = MessageFormatter.replace(nodeValue, '\n', ' ');
        nodeValue = MessageFormatter.replace(nodeValue, '\t', ' ');

        if (!MessageFormatter.isNullOrEmpty(nodeValue))
            nodeValue = MessageFormatter.trim(nodeValue);

        // The condition compares the value before and after one replacement and keeps the result.
        // The loop repeats until no double space is left, so four spaces end as one.
        while (!MessageFormatter.areEqual(nodeValue, nodeValue = nodeValue.replace("  ", " "))) {
            nodeValue = nodeValue.replace("  ", " ");
        }

        StringBuilder value = new StringBuilder();

        // Matched by qualified name, so the count is found only when the attribute is written with
        // the text prefix.
        final String testId = "text:c";
        // The wrapper declares the text prefix so that prefixed elements in the fragment can be
        // parsed.
        NodeList nodes = XmlReaderFactory.parse("<fake xmlns:text=\"uri\">" + nodeValue + "</fake>", true).getFirstChild().getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            org.w3c.dom.Node child = nodes.item(i);

            // text content
            if (XmlReaderFactory.isNodeType(child, 4)) {
                NodeUtils.append(value, child.getNodeValue());
            }
            // element
            if (XmlReaderFactory.isNodeType(child, 1)) {
                // Elements are told apart by local name only. Any element other than line-break,
                // tab and s is dropped, together with any text nested inside it.
                if ("line-break".equals(child.getLocalName()))
                    NodeUtils.append(value, ControlChar.LINE_BREAK);
                if ("tab".equals(child.getLocalName()))
                    NodeUtils.append(value, ControlChar.TAB);
                if ("s".equals(child.getLocalName())) {
                    // One space by default, so text:c="3" gives three spaces. A non-numeric count
                    // makes Integer.parseInt throw NumberFormatException out of the method.
                    int count = 1;
                    Attr item = (Attr) child.getAttributes().getNamedItem(testId);
                    if (item != null)
                        count = Integer.parseInt(item.getNodeValue());

                    for (int j = 0; j < count; j++) {
                        NodeUtils.append(value, ControlChar.SPACE);
                    }
                }
            }
        }
        return value.toString();
    }

    private static void importPageNumber(OdfReaderContext context, Paragraph pCnpParagraph, int fieldId, String instruction, RunAttrCollection pRunProperties, Style style)
            throws Exception {

        ReaderCursor reader = context.getXmlReader();
        // Every recognised attribute, page-adjust and select-page included, is only reported, so
        // the instruction stays the one importField passed in.
        while (reader.moveToNextAttribute()) {
            switch (elementNames.indexOf(reader.getLocalName())) {
                case 37:

                case 80:
                case 81: {  //attr: 'page-adjust' select-page
                    context.warnImportCurrentTag(256, false, "text:page-number");
                    break;
                }

                case 38:  //attr: 'num-letter-sync'

                case 53: {  //attr: 'fixed'
                    context.warnImportCurrentTag(1, false, "text:page-number");
                    break;
                }
                default:
                    context.warnUnexpectedTag("page-number", reader.getLocalName());
            }
        }
        importSimpleField(context, pCnpParagraph, fieldId, instruction, pRunProperties, style);
    }

    private static void importDateTime(OdfReaderContext context, Paragraph pCnpParagraph, String fieldName, RunAttrCollection pRunProperties, Style style)
            throws Exception {
        ReaderCursor reader = context.getXmlReader();
        // Built from the actual element name, so warnings name elements such as text:print-time
        // even where several elements share one instruction.
        String warningName = MessageFormatter.format("text:{0}", reader.getLocalName());

        // Stays null without a data-style-name and is then passed to the style-table lookup as
        // null.
        String styleName = null;
        boolean fixed = false;
        while (reader.moveToNextAttribute()) {
            switch (elementNames.indexOf(reader.getLocalName())) {
                case 45: {  //attr: 'data-style-name'
                    styleName = reader.getValue();
                    break;
                }
                case 53: {  //attr: 'fixed'
                    String value = reader.getValue();
                    // Only the exact value "true" locks the field; any other value leaves it
                    // unlocked.
                    fixed = "true".equals(value);
                    break;
                }
                case 50:  //attr: 'date-value'
                case 52: {  //attr: 'time-value'
                    context.warnImportCurrentTag(1, false, warningName);
                    break;
                }
                case 82:  //attr: 'time-adjust'
                case 83: {  //attr: 'date-adjust'
                    context.warnImportCurrentTag(256, false, warningName);
                    break;
                }
                default:
                    context.warnUnexpectedTag("*-date or *-time", reader.getLocalName());
            }
        }

        // A found data style supplies run formatting and a date-time picture switch. The
        // formatting is copied into the caller's run properties and so reaches every node of the
        // field. DATE with format dd.MM.yyyy gives DATE \@ "dd.MM.yyyy".
        StyledFormatNode mappedStyle = (StyledFormatNode) context.getStyleTable().find(styleName, null, context.isUseAltStyles(), true);
        String styleSwitch = "";
        if (mappedStyle != null) {
            if (mappedStyle.getStyle() != null)
                mappedStyle.getStyle().copyAllWithDefaultsTo(pRunProperties);
            styleSwitch = MessageFormatter.format(" \\@ \"{0}\"", mappedStyle.getFormat());
        }

        String data = reader.readElementText();
        // The field type code is derived from the instruction keyword by FieldTypes.typeOf rather
        // than passed in, unlike in the other handlers.
        int fieldType = FieldTypes.typeOf(fieldName);
        writeComplexField(context, pCnpParagraph, fieldType, MessageFormatter.format("{0}{1}", fieldName, styleSwitch), data, pRunProperties, style, fixed);
    }

    private static void importSimpleField(OdfReaderContext context, Paragraph pCnpParagraph, int fieldType, String instruction, RunAttrCollection pRunProperties, Style style)
            throws Exception {

        // Reads the element body as the result before writeComplexField skips past the element; on
        // this path the field is never locked.
        String textValue = context.getXmlReader().readElementText();
        writeComplexField(context, pCnpParagraph, fieldType, instruction, textValue, pRunProperties, style, false);
    }

    private static void writeComplexField(
            OdfReaderContext context,
            Paragraph pCnpParagraph,
            int fieldType,
            String instruction,
            String result,
            RunAttrCollection pRunProperties,
            Style style,
            boolean fixed)
            throws Exception {
        // Callers may pass null run properties; all five nodes then share the paragraph-break
        // properties.
        if (pRunProperties == null)
            pRunProperties = pCnpParagraph.getParagraphBreakRunProperties();

        Document doc = context.getDocument();
        //Create field character
        appendFieldChar(context, pCnpParagraph, style, new FieldStart(doc, pRunProperties, fieldType), fixed);
        //create instruction and result
        appendRun(context, pCnpParagraph, instruction, pRunProperties, style);
        // Empty instruction or result text adds no run, because appendRun drops empty strings. A
        // field with no body text is then just start, separator and end.
        appendFieldChar(context, pCnpParagraph, style, new FieldSeparator(doc, pRunProperties, fieldType), fixed);

        appendRun(context, pCnpParagraph, result, pRunProperties, style);
        appendFieldChar(context, pCnpParagraph, style, new FieldEnd(doc, pRunProperties, fieldType, true), fixed);

        //go beyond text:field tag
        context.getXmlReader().skip();
    }

    private static void appendFieldChar(OdfReaderContext context, Paragraph pCnpParagraph, Style style, FieldChar fieldChar, boolean fixed) throws Exception {
        // Only start characters carry the field's lock state, so separators and ends ignore fixed.
        if (fieldChar instanceof FieldStart)
            fieldChar.isLocked(fixed);
        // The style font is set first, then the character is appended, and the insertion
        // properties from the context are applied after it joins the paragraph.
        OdfReaderContext.applyStyleFont(fieldChar, style);
        pCnpParagraph.appendChild(fieldChar);
        TrackedChangesReader.applyInsertionRunProperties(context, fieldChar);
    }

    private static void appendRun(OdfReaderContext context, CompositeNode pParent, String text, RunAttrCollection pRunProperties, Style style) throws Exception {
        // Empty text adds nothing; callers rely on this to leave out empty instructions and
        // results.
        if (StringUtil2.isNotEmpty(text)) {
            Run run = new Run(context.getDocument(), text, pRunProperties);
            OdfReaderContext.applyStyleFont(run, style);
            pParent.appendChild(run);
            TrackedChangesReader.applyInsertionRunProperties(context, run);
        }
    }

}
