/*
 * Turns ODF field elements met while reading a paragraph into word-processing field nodes appended
 * to that paragraph. It covers document metadata, dates and times, page numbers and counts,
 * database merge fields, variables, sequences, bookmark references, hyperlinks, form controls and
 * index marks. The entry point looks up the reader's current local name in one shared keyword
 * table and dispatches to a converter. Most converters first walk the element's attributes,
 * reporting the ones they cannot carry over, then build a field code string. They hand that code,
 * with the element's text, to one helper that writes the start, code run, separator, result run
 * and end in that order, applying font and tracked-change data to each node.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.MathUtil;
import tika.words.internal.MathUtil2;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;
import tika.words.internal.XmlConverter;
import gti.cn.tika.words.ref.Ref;

import org.w3c.dom.Attr;

/**
 * Holds only static routines, and its only shared data is the read-only keyword table at the
 * bottom. Every switch in the class depends on positions in that table, so inserting, removing or
 * reordering an entry changes which branch each name reaches.
 */
final class FieldConverter {
    /**
     * Called with the reader on a candidate field element. Returns true when the element's local
     * name sits at positions 0 to 36 of the table and a converter has run, and false otherwise so
     * the caller can treat the element some other way. Only the hyperlink branch receives the
     * second property collection and the composite node.
     */
    static boolean convertElement(OdtReader h, Paragraph paragraph, PropertyCollection2 yr, Style style, PropertyCollection2 yr1, CompositeNode compositeNode) throws Exception {
        ElementReader j = h.getXmlReader();
        // The case numbers are positions in elementNames, not field types; the numbers passed on
        // to the converters are the field types.
        switch (elementNames.indexOf(j.getLocalName())) {
            case 0:
                convertReference(h, paragraph, yr, style);
                return true;

            case 1:
                // For metadata elements a fixed attribute is only reported; convertFieldCode
                // always passes false, so these field starts are never locked.
                markFixed(h, "text:editing-cycles");
                convertFieldCode(h, paragraph, 24, "REVNUM", yr, style);
                return true;

            case 2:
                convertEditTime(h, paragraph, yr, style);
                return true;

            case 3:
                markFixed(h, "text:keywords");
                convertFieldCode(h, paragraph, 18, "KEYWORDS", yr, style);
                return true;

            case 4:
                markFixed(h, "text:subject");
                convertFieldCode(h, paragraph, 16, "SUBJECT", yr, style);
                return true;

            case 5:
                markFixed(h, "text:description");
                convertFieldCode(h, paragraph, 19, "COMMENTS", yr, style);
                return true;

            case 6:
                convertHyperlink(h, paragraph, yr1, compositeNode, yr, style);
                return true;

            case 7:
                convertDatabaseDisplay(h, paragraph, yr, style);
                return true;

            case 8:
                convertDatabaseNext(h, paragraph, yr, style);
                return true;

            case 9:
                convertDatabaseRowNumber(h, paragraph, yr, style);
                return true;

            case 10:
                convertSequence(h, paragraph, yr, style);
                return true;

            case 11:
                convertFileName(h, paragraph, yr, style);
                return true;

            case 12:
                convertPathFileName(h, paragraph, yr, style);
                return true;

            case 13:
                convertVariableSet(h, paragraph, yr, style);
                return true;

            case 14:
                convertVariableGet(h, paragraph, yr, style);
                return true;

            case 15:
                // Page numbers go through their own converter so that their page-adjust,
                // select-page and format attributes are reported before the field is written.
                convertPageNumber(h, paragraph, 33, "PAGE", yr, style);
                return true;

            case 16:
                markFixed(h, "text:author-name");
                convertFieldCode(h, paragraph, 60, "USERNAME", yr, style);
                return true;

            case 17:
                markFixed(h, "text:author-initials");
                convertFieldCode(h, paragraph, 61, "USERINITIALS", yr, style);
                return true;

            case 18:
                markFixed(h, "text:initial-creator");
                convertFieldCode(h, paragraph, 17, "AUTHOR", yr, style);
                return true;

            case 19:
                convertDateTime(h, paragraph, "DATE", yr, style);
                return true;

            case 20:
                convertDateTime(h, paragraph, "TIME", yr, style);
                return true;

            // Each print, creation and modification pair folds its -date and -time element into
            // one keyword, so both print-date and print-time yield PRINTDATE.
            case 21:
            case 22:
                convertDateTime(h, paragraph, "PRINTDATE", yr, style);
                return true;

            case 23:
            case 24:
                convertDateTime(h, paragraph, "CREATEDATE", yr, style);
                return true;

            case 25:
                markFixed(h, "text:title");
                convertFieldCode(h, paragraph, 15, "TITLE", yr, style);
                return true;

            case 26:
            case 27:
                convertDateTime(h, paragraph, "SAVEDATE", yr, style);
                return true;

            case 28:
                markFixed(h, "text:creator");
                convertFieldCode(h, paragraph, 20, "LASTSAVEDBY", yr, style);
                return true;

            case 29:
                // The paragraph and character counts become DOCPROPERTY fields of type 85, while
                // page and word counts use their own keywords and types 26 and 27. This matters in
                // convertSimpleField, where only 26 and 27 accept a number format.
                convertSimpleField(h, paragraph, yr, style, "paragraph-count", 85, "DOCPROPERTY PARAGRAPHS");
                return true;

            case 30:
                convertSimpleField(h, paragraph, yr, style, "character-count", 85, "DOCPROPERTY CHARACTERSWITHSPACES");
                return true;

            case 31:
                convertSimpleField(h, paragraph, yr, style, "page-count", 26, "NUMPAGES");
                return true;

            case 32:
                convertSimpleField(h, paragraph, yr, style, "word-count", 27, "NUMWORDS");
                return true;

            case 33:
                convertTextInput(h, paragraph, yr, style);
                return true;

            case 34:
                convertDropDown(h, paragraph, yr, style);
                return true;

            case 35:
                convertUserProperty(h, paragraph, yr, style);
                return true;

            case 36:
                // The index mark is the only branch that receives the reader directly and ignores
                // the run properties and style.
                convertIndexMark(h, paragraph, j);
                return true;

            default:
                return false;
        }
    }

    /**
     * Handles the template-name element. A display value of "full" gives the code "\p"; every
     * other value, including the default name-and-extension, gives an empty code, and appendRun
     * then writes no code run, leaving only the field characters and the element's text.
     */
    private static void convertPathFileName(OdtReader h, Paragraph paragraph, PropertyCollection2 yr, Style style) throws Exception {
        String str = "full".equals(h.getXmlReader().getAttribute("display", "name-and-extension")) ? "\\p" : "";
        convertFieldCode(h, paragraph, 30, str, yr, style);
    }

    /**
     * The display attribute, defaulting to name-and-extension, is turned into a switch string by
     * FieldUtils.filenameField, and that string alone becomes the code of the type-29 field.
     */
    private static void convertFileName(OdtReader h, Paragraph paragraph, PropertyCollection2 yr, Style style) throws Exception {
        markFixed(h, "text:file-name");
        String displayValue = h.getXmlReader().getAttribute("display", "name-and-extension");
        String fileNameSwitch = FieldUtils.filenameField(displayValue);
        convertFieldCode(h, paragraph, 29, fileNameSwitch, yr, style);
    }

    /**
     * Builds a MERGEREC field whose attributes are only reported, never carried over.
     * num-letter-sync and the database, table and value attributes warn with one code, num-format
     * warns with 256, and anything else counts as unexpected. The result is the text gathered by
     * readTextContent, and the start is never locked.
     */
    private static void convertDatabaseRowNumber(OdtReader h, Paragraph paragraph, PropertyCollection2 yr, Style style) throws Exception {
        ElementReader j = h.getXmlReader();
        // While this loop runs, getLocalName names the attribute the reader is on, not the
        // element, which is why the switch tests attribute names.
        while (j.moveToNextAttribute()) {
            String localName = j.getLocalName();
            switch (elementNames.indexOf(localName)) {
                case 38:
                case 39:
                case 40:
                case 41:
                case 42:
                    h.warnUnsupportedNode(1, false, "text:database-row-number");
                    continue;
                case 37:
                    h.warnUnsupportedNode(256, false, "text:database-row-number");
                    continue;
                default:
                    h.warnUnexpectedTag("database-row-number", localName);
                    continue;
            }
        }
        String text = readTextContent(h, "database-row-number");
        appendFieldSequence(h, paragraph, 44, "MERGEREC", text, yr, style, false);
    }

    /**
     * Built like MERGEREC. The database, table, table-type and condition attributes are all
     * reported as unsupported, so the NEXT code never carries a condition.
     */
    private static void convertDatabaseNext(OdtReader h, Paragraph paragraph, PropertyCollection2 yr, Style style) throws Exception {
        ElementReader j = h.getXmlReader();
        while (j.moveToNextAttribute()) {
            String localName = j.getLocalName();
            switch (elementNames.indexOf(localName)) {
                case 39:
                case 40:
                case 41:
                case 43:
                    h.warnUnsupportedNode(1, false, "text:database-next");
                    continue;
                default:
                    h.warnUnexpectedTag("text:database-next", localName);
                    continue;
            }
        }
        String text = readTextContent(h, "database-next");
        appendFieldSequence(h, paragraph, 41, "NEXT", text, yr, style, false);
    }

    /**
     * Builds a MERGEFIELD from the column-name attribute; for example, column-name City gives the
     * code MERGEFIELD City. Database and table names and data-style-name are reported rather than
     * mapped.
     */
    private static void convertDatabaseDisplay(OdtReader h, Paragraph paragraph, PropertyCollection2 yr, Style style) throws Exception {

        ElementReader j = h.getXmlReader();
        String str = null;
        while (j.moveToNextAttribute()) {
            String localName = j.getLocalName();
            switch (elementNames.indexOf(localName)) {
                case 39:
                case 40:
                case 41:
                case 45:
                    h.warnUnsupportedNode(1, false, "text:database-display");
                    continue;
                case 44:
                    // The column name is kept as it stands; it is not quoted when it is placed
                    // into the code.
                    str = j.getValue();
                    continue;
                default:
                    h.warnUnexpectedTag("text:database-display", localName);
                    continue;
            }
        }
        str = MessageFormatter.format("MERGEFIELD {0}", str);
        String text = readTextContent(h, "database-display");
        appendFieldSequence(h, paragraph, 59, str, text, yr, style, false);
    }

    /**
     * Gathers the result text of a database element by reading children until the element named
     * endLocalName closes. Values at table position 46 are joined in document order, a
     * connection-resource child only warns, and every other child is skipped whole. Returns an
     * empty string when no child adds text, and appendFieldSequence then writes no result run.
     */
    private static String readTextContent(OdtReader h, String endLocalName) {
        ElementReader j = h.getXmlReader();
        String text = "";
        while (j.readNextChild(endLocalName, 7)) {
            switch (elementNames.indexOf(j.getLocalName())) {
                case 46:
                    text = MessageFormatter.format("{0}{1}", text, j.getValue());
                    continue;
                case 47:
                    h.warnUnsupportedNode(1, true, MessageFormatter.format("text:{0}", endLocalName));
                    continue;
                default:
                    h.getXmlReader().skip();
                    continue;
            }
        }
        return text;
    }

    /**
     * Shared converter for the count fields. For types 26 and 27 a num-format attribute is turned
     * into a switch and appended to the code; for the other types the same attribute is only
     * reported. num-letter-sync always warns. The element text then becomes the result through
     * convertFieldCode.
     */
    private static void convertSimpleField(OdtReader h, Paragraph paragraph, PropertyCollection2 yr, Style style, String odfElementName, int fieldType, String fieldCode) throws Exception {
        ElementReader j = h.getXmlReader();
        while (j.moveToNextAttribute()) {
            String localName = j.getLocalName();
            switch (elementNames.indexOf(localName)) {
                case 38:
                    h.warnUnsupportedNode(1, false, odfElementName);
                    continue;
                case 37:
                    // Only the page and word counts take a number format switch
                    if (fieldType != 26 && fieldType != 27) {
                        h.warnUnsupportedNode(256, false, odfElementName);
                        continue;
                    }
                    String doubleValue = j.getValue();
                    // No separator is inserted here, so the switch text is appended exactly as
                    // FieldUtils.numberFormatSwitch returns it.
                    fieldCode = MessageFormatter.format("{0}{1}", fieldCode, FieldUtils.numberFormatSwitch(doubleValue));
                    continue;
                default:
                    h.warnUnexpectedTag(odfElementName, localName);
                    continue;
            }
        }
        convertFieldCode(h, paragraph, fieldType, fieldCode, yr, style);
    }

    /**
     * Unlike its siblings this converter compares names directly and has no default branch.
     * Attributes other than data-style-name, duration and fixed therefore pass without any
     * warning, and the EDITTIME start is never locked.
     */
    private static void convertEditTime(OdtReader h, Paragraph paragraph, PropertyCollection2 yr, Style style) throws Exception {
        ElementReader j = h.getXmlReader();
        while (j.moveToNextAttribute()) {
            String localName = j.getLocalName();
            if ("data-style-name".equals(localName)) {
                h.warnUnsupportedNode(256, false, "text:editing-duration");
                continue;
            }
            if ("duration".equals(localName) || "fixed".equals(localName)) {
                h.warnUnsupportedNode(1, false, "text:editing-duration");
                continue;
            }
        }
        convertFieldCode(h, paragraph, 25, "EDITTIME", yr, style);
    }

    /**
     * Only the name attribute is kept, and it is quoted so names with spaces survive; for example,
     * name Project Code gives DOCPROPERTY "Project Code". The value, type and fixed attributes
     * warn, because the shown result comes from the element text. With no name the code is
     * DOCPROPERTY "".
     */
    private static void convertUserProperty(OdtReader h, Paragraph paragraph, PropertyCollection2 yr, Style style) throws Exception {
        ElementReader j = h.getXmlReader();
        String propertyName = "";
        while (j.moveToNextAttribute()) {
            String localName = j.getLocalName();
            switch (elementNames.indexOf(localName)) {
                case 49:
                case 42:
                case 50:
                case 51:
                case 52:
                case 45:
                case 53:
                    h.warnUnsupportedNode(1, false, "text:user-defined");
                    continue;
                case 48:
                    propertyName = j.getValue();
                    continue;
                default:
                    h.warnUnexpectedTag("text:user-defined", localName);
                    continue;
            }
        }
        String fieldCode = MessageFormatter.format("DOCPROPERTY \"{0}\"", propertyName);
        convertFieldCode(h, paragraph, 85, fieldCode, yr, style);
    }

    /**
     * The name attribute becomes the sequence identifier; for example, name Figure gives SEQ
     * Figure. With no name the code is just "SEQ " with no identifier. Format, ref-name,
     * num-letter-sync and formula attributes are reported rather than mapped.
     */
    private static void convertSequence(OdtReader h, Paragraph paragraph, PropertyCollection2 yr, Style style) throws Exception {
        ElementReader j = h.getXmlReader();
        String fieldCode = "";
        while (j.moveToNextAttribute()) {
            String localName = j.getLocalName();
            switch (elementNames.indexOf(localName)) {
                case 48:
                    fieldCode = j.getValue();
                    continue;
                case 37:
                case 54:
                    h.warnUnsupportedNode(256, false, "text:sequence");
                    continue;
                case 38:
                case 55:
                    h.warnUnsupportedNode(1, false, "text:sequence");
                    continue;
                default:
                    h.warnUnexpectedTag("sequence", localName);
                    continue;
            }
        }
        fieldCode = MessageFormatter.format("SEQ {0}", fieldCode);
        convertFieldCode(h, paragraph, 12, fieldCode, yr, style);
    }

    /**
     * Reports a fixed attribute as an unsupported value of the named element. Its mere presence
     * triggers the warning, so fixed="false" warns too. Callers run it before convertFieldCode
     * reads the element text, while the reader is still on the element.
     */
    private static void markFixed(OdtReader h, String name) {
        String fieldAttr = h.getXmlReader().getAttribute("fixed", null);
        if (fieldAttr != null)
            h.warnUnsupportedValue(1, false, name, "text:fixed");
    }

    /**
     * Builds an XE index entry from up to three attribute values joined by colons; for example,
     * parts fruit, apple and red give XE "fruit:apple:red". A missing second or third part drops
     * its colon. The entry uses fresh empty property collections, has no separator or result run,
     * and the reader is not advanced here.
     */
    private static void convertIndexMark(OdtReader h, Paragraph paragraph, ElementReader j) throws Exception {
        String key1 = null;
        String key2 = null;
        String mainEntry = null;
        while (j.moveToNextAttribute()) {
            String text = j.getValue();
            switch (elementNames.indexOf(j.getLocalName())) {
                case 51:
                    key1 = text;
                    continue;
                case 56:
                    key2 = text;
                    continue;
                case 57:
                    mainEntry = text;
                    continue;
                case 61:
                case 60:
                case 59:
                case 58:
                    h.warnUnsupportedNode(256, false, "text:alphabetical-index-mark");
                    continue;
                default:
                    h.warnUnexpectedTag("alphabetical-index-mark", j.getLocalName());
                    continue;
            }
        }
        String fieldCode = MessageFormatter.format("XE \"{0}{1}{2}\"", new Object[]{key1, (key2 != null) ? MessageFormatter.format(":{0}", key2) : "", (mainEntry != null) ? MessageFormatter.format(":{0}", mainEntry) : ""});

        // A type-4 start and end bracket only the code run, and the end's last argument is false,
        // unlike the ends written by appendFieldSequence.
        paragraph.appendChild(new FieldStart(h.getDocument(), new PropertyCollection2(), 4));
        paragraph.appendChild(new Run(h.getDocument(), fieldCode, new PropertyCollection2()));
        paragraph.appendChild(new FieldEnd(h.getDocument(), new PropertyCollection2(), 4, false));
    }

    /**
     * Cross-reference to a bookmark. The reference-format value, default "text", is looked up in
     * the same table as names. "text" gives REF name, "direction" gives REF name \p, and the page
     * formats give PAGEREF name. The chapter-based formats and any unknown value only warn and
     * write no field.
     */
    private static void convertReference(OdtReader h, Paragraph paragraph, PropertyCollection2 yr, Style style) throws Exception {
        String refFormat = h.getXmlReader().getAttribute("reference-format", "text");
        String refName = h.getXmlReader().getAttribute("ref-name", "");
        switch (elementNames.indexOf(refFormat)) {
            case 64:
                convertFieldCode(h, paragraph, 3, MessageFormatter.format("REF {0} \\p", refName), yr, style);
                break;
            case 66:
            case 67:
            case 68:
                h.warnUnsupportedAttributeValue(256, "text:bookmark-ref", "text:reference-format", refFormat);
                break;
            case 63:
            case 62:
                convertFieldCode(h, paragraph, 37, MessageFormatter.format("PAGEREF {0}", refName), yr, style);
                break;
            case 65:
                convertFieldCode(h, paragraph, 3, MessageFormatter.format("REF {0}", refName), yr, style);
                break;
            default:
                h.warnUnexpectedTag("text:reference-format", refFormat);
                break;
        }
    }

    /**
     * The reader's namespace prefix decides the form. With "text" the link becomes a type-88 field
     * whose start, code and separator come before the converted children and whose end follows
     * them. With "draw" no field characters are written; instead the href and target are set on
     * the reader while the children convert. Any other prefix gets neither.
     */
    private static void convertHyperlink(OdtReader h, Paragraph paragraph, PropertyCollection2 yr, CompositeNode compositeNode, PropertyCollection2 yr1, Style style) throws Exception {
        ElementReader j;
        String ns = (j = h.getXmlReader()).getPrefix();

        String hRef = "";
        String target = "";

        // The Ref holders act as out-parameters so one attribute pass can return both values; both
        // start empty, so a missing attribute leaves an empty string.
        Ref<String> hRefRef = new Ref<>(hRef);
        Ref<String> targetRef = new Ref<>(target);

        readHyperlinkAttributes(h, j, hRefRef, targetRef);

        hRef = (String) hRefRef.get();
        target = (String) targetRef.get();

        convertFieldStart(h, paragraph, yr1, style, ns);
        convertHyperlinkField(h, paragraph, yr1, style, ns, hRef, target);

        // The link is stored on the reader only for the duration of the child conversion, so nodes
        // built from these children can pick it up.
        if ("draw".equals(ns)) {
            h.setHRef(hRef);
            h.setTarget(target);
        }

        // Children are converted up to the closing "a" element with the collection passed third;
        // the field characters use the one passed fifth.
        OdfParagraphConverter.convertChildren(h, paragraph, "a", yr, compositeNode);

        // Clearing afterwards stops the link from leaking into later drawing content converted by
        // the same reader.
        if ("draw".equals(ns)) {
            h.setHRef(null);
            h.setTarget(null);
        }

        convertFieldEnd(h, paragraph, yr1, style, ns);
    }

    /**
     * Takes target from target-frame-name and href from the normalised href value. Style, xlink
     * behaviour, title and name attributes are reported as unsupported.
     */
    private static void readHyperlinkAttributes(OdtReader h, ElementReader j, Ref<String> hRef, Ref<String> target) {
        while (j.moveToNextAttribute()) {
            String localName = j.getLocalName();
            switch (elementNames.indexOf(localName)) {
                case 69:
                    target.set(j.getValue());
                    continue;
                case 70:
                    hRef.set(FieldUtils.normalizeUri(j.getValue()));
                    continue;
                case 71:
                case 72:
                case 73:
                case 74:
                case 75:
                case 25:
                case 48:
                    h.warnUnsupportedNode(256, false, "a");
                    continue;
                default:
                    h.warnUnexpectedTag("a", localName);
                    continue;
            }
        }
    }

    /**
     * The fixed flag is read again, but appendFieldChar only applies it to starts, so it has no
     * effect on this end.
     */
    private static void convertFieldEnd(OdtReader h, Paragraph paragraph, PropertyCollection2 yr, Style style, String ns) throws Exception {
        if (!"text".equals(ns))
            return;
        String fixed = h.getXmlReader().getAttribute("fixed", null);
        boolean isFixed = "true".equals(fixed);

        FieldEnd end = new FieldEnd(h.getDocument(), yr, 88, true);
        TrackedChanges.applyRevisionAttr(h, end);
        appendFieldChar(h, paragraph, style, end, isFixed);
    }

    /**
     * Writes the HYPERLINK code and then the separator; for example, href report.odt with target
     * _blank gives HYPERLINK "report.odt" \t "_blank". An empty href drops the code run, but the
     * separator is still written, so the separator stays paired with the start and end.
     */
    private static void convertHyperlinkField(OdtReader h, Paragraph paragraph, PropertyCollection2 yr, Style style, String ns, String href, String target) throws Exception {
        if (!"text".equals(ns))
            return;
        if (StringUtil.isNotEmpty(href)) {
            String fieldCode = MessageFormatter.format("HYPERLINK \"{0}\"", href);
            if (StringUtil.isNotEmpty(target))
                fieldCode = MessageFormatter.format("{0} \\t \"{1}\"", fieldCode, target);
            appendRun(h, (CompositeNode) paragraph, fieldCode, yr, style);
        }
        String fixed = h.getXmlReader().getAttribute("fixed", null);
        boolean isFixed = "true".equals(fixed);
        FieldSeparator separator = new FieldSeparator(h.getDocument(), yr, 88);
        TrackedChanges.applyRevisionAttr(h, separator);
        appendFieldChar(h, paragraph, style, separator, isFixed);
    }

    /**
     * Opens the hyperlink field, locking the start when the element carries fixed="true".
     */
    private static void convertFieldStart(OdtReader h, Paragraph paragraph, PropertyCollection2 yr, Style style, String ns) throws Exception {
        if (!"text".equals(ns))
            return;
        FieldStart start = new FieldStart(h.getDocument(), yr, 88);
        String fixed = h.getXmlReader().getAttribute("fixed", null);
        boolean isFixed = "true".equals(fixed);
        TrackedChanges.applyRevisionAttr(h, start);
        appendFieldChar(h, paragraph, style, start, isFixed);
    }

    /**
     * Declares a variable. Its value comes from string-value, or from the element text when that
     * attribute is empty or absent. With a name and a display other than "none", two fields are
     * written: a SET field with no result, then a REF field showing the value. For example, name
     * total with value 5 gives SET total "5" followed by REF "total" showing 5. A hidden or
     * unnamed variable produces nothing.
     */
    private static void convertVariableSet(OdtReader h, Paragraph paragraph, PropertyCollection2 yr, Style style) throws Exception {
        ElementReader j = h.getXmlReader();
        Ref<String> nameRef = new Ref<>(null);
        Ref<String> stringValueRef = new Ref<>(null);
        Ref<String> displayRef = new Ref<>(null);
        readVariableSetAttributes(h, j, nameRef, stringValueRef, displayRef);

        String name = (String) nameRef.get();
        String stringValue = (String) stringValueRef.get();
        String display = (String) displayRef.get();
        if (!StringUtil.isNotEmpty(stringValue))
            stringValue = j.readElementText();
        if (StringUtil.isNotEmpty(name) && !"none".equals(display)) {
            String fixed = j.getAttribute("fixed", null);
            boolean isFixed = "true".equals(fixed);
            // The empty result string means appendRun writes nothing between the separator and end
            // of the SET field.
            appendFieldSequence(h, paragraph, 6, MessageFormatter.format("SET {0} \"{1}\"", name, stringValue), "", yr, style, isFixed);
            appendFieldSequence(h, paragraph, 3, MessageFormatter.format("REF \"{0}\"", name), stringValue, yr, style, isFixed);
            Document document = h.getDocument();
            // The bookmark carrying the variable's name is added only once per document, so a
            // second declaration of the same variable reuses the first bookmark.
            if (document.getRange().getBookmarks().indexOf(name) == -1) {
                paragraph.appendChild(new BookmarkStart(document, name));
                paragraph.appendChild(new BookmarkEnd(document, name));
            }
        }
    }

    /**
     * Keeps name, display and string-value; the other value, type, style and formula attributes
     * only warn.
     */
    private static void readVariableSetAttributes(OdtReader h, ElementReader j, Ref<String> name, Ref<String> stringValue, Ref<String> display) {
        while (j.moveToNextAttribute()) {
            String text = j.getValue();
            switch (elementNames.indexOf(j.getLocalName())) {
                case 48:
                    name.set(text);
                    continue;
                case 76:
                    display.set(text);
                    continue;
                case 51:
                    stringValue.set(text);
                    continue;
                case 49:
                case 50:
                case 42:
                case 45:
                case 52:
                case 77:
                case 78:
                case 55:
                    h.warnUnsupportedNode(1, false, "text:variable-set");
                    continue;
                default:
                    h.warnUnexpectedTag("variable-set", j.getLocalName());
                    continue;
            }
        }
    }

    /**
     * Writes REF "name" with the element text as the result, pointing at the bookmark of the same
     * name that convertVariableSet adds. data-style-name and display warn, while other attributes
     * pass silently. Without a name nothing is written.
     */
    private static void convertVariableGet(OdtReader h, Paragraph paragraph, PropertyCollection2 yr, Style style) throws Exception {
        ElementReader j = h.getXmlReader();
        String name = null;
        while (j.moveToNextAttribute()) {
            String localName = j.getLocalName();
            if ("name".equals(localName)) {
                name = j.getValue();
                continue;
            }
            if ("data-style-name".equals(localName) || "display".equals(localName)) {
                h.warnUnsupportedNode(256, false, "text:variable-get");
                continue;
            }
        }
        if (!StringUtil.isNotEmpty(name))
            return;
        String fixed = j.getAttribute("fixed", null);
        boolean isFixed = "true".equals(fixed);
        appendFieldSequence(h, paragraph, 3, MessageFormatter.format("REF \"{0}\"", name), j.readElementText(), yr, style, isFixed);
    }

    /**
     * Drop-down form field of type 83. Start, the FORMDROPDOWN code, the form field node and the
     * end are appended first, with no separator. The field object is filled afterwards from the
     * children; this works because the node already in the paragraph is that same object.
     */
    private static void convertDropDown(OdtReader h, Paragraph paragraph, PropertyCollection2 yr, Style style) throws Exception {
        // Null run properties fall back to the paragraph's break-run properties, so every node of
        // the field shares one collection.
        if (yr == null)
            yr = paragraph.getBreakRunProperties();
        Document document = h.getDocument();
        FormField field = new FormField(document, new FormFieldProperties(), yr);
        paragraph.appendChild(new FieldStart(document, yr, 83));
        appendRun(h, (CompositeNode) paragraph, "FORMDROPDOWN", yr, style);
        paragraph.appendChild(field);
        paragraph.appendChild(new FieldEnd(document, yr, 83, false));
        ElementReader j = h.getXmlReader();
        while (j.readNextChild("drop-down", 7)) {
            switch (elementNames.indexOf(j.getLocalName())) {
                case 46:
                    // A value at table position 46 overwrites the result text, so the last such
                    // child wins.
                    field.setResultText(j.getValue());
                    continue;
                case 79:
                    // Once 25 items are held, each further label is dropped with its own warning,
                    // so 30 labels give 5 warnings.
                    if (field.getDropDownItems().getCount() >= 25) {
                        h.emitWarning(1, "The first 25 elements in a dropdown form field have been imported to Lexiwell model only. There can be a maximum of 25 items in a dropdown form field in OOXML and Lexiwell model.");
                        continue;
                    }
                    // Items take each label's value attribute, or an empty string when it is
                    // absent.
                    field.getDropDownItems().add(j.getAttribute("value", ""));
                    continue;
                default:
                    h.getXmlReader().skip();
                    continue;
            }
        }
    }

    /**
     * Checkbox entry that appends to any composite node. Properties fall back to the paragraph's
     * break-run properties, or to a new empty collection when the parent is not a paragraph. The
     * box is checked only when the label is exactly "checked".
     */
    static void convertCheckBox(OdtReader h, CompositeNode compositeNode, CheckBoxControl checkBoxControl, PropertyCollection2 yr, Style style) throws Exception {
        if (yr == null) {
            if (compositeNode instanceof Paragraph) {
                yr = ((Paragraph) compositeNode).getBreakRunProperties();
            } else {
                yr = new PropertyCollection2();
            }
        }
        FormField field = new FormField(h.getDocument(), new FormFieldProperties(), yr);
        if (StringUtil.isNotEmpty(checkBoxControl.getLabel()) &&
                "checked".equals(checkBoxControl.getLabel()))
            field.setChecked(true);
        // The size comes from the larger side after unit conversion, and the exact-size flag is
        // set only when MathUtil.areEqual finds width and height equal; for example, 10 by 12
        // takes its size from 12 and is not exact.
        field.setCheckBoxSize(MathUtil2.convertUnits(Math.max(checkBoxControl.getWidth(), checkBoxControl.getHeight())));
        field.isCheckBoxExactSize(MathUtil.areEqual(checkBoxControl.getWidth(), checkBoxControl.getHeight()));
        compositeNode.appendChild(new FieldStart(h.getDocument(), yr, 71));
        appendRun(h, compositeNode, "FORMCHECKBOX", yr, style);
        compositeNode.appendChild(field);
        compositeNode.appendChild(new FieldSeparator(h.getDocument(), yr, 71));
        compositeNode.appendChild(new FieldEnd(h.getDocument(), yr, 71, true));
        // The current-state text goes after the field end as a plain run, outside the field.
        if (StringUtil.isNotEmpty(checkBoxControl.getCurrentState()))
            compositeNode.appendChild(new Run(h.getDocument(), checkBoxControl.getCurrentState()));
    }

    /**
     * Text-input form field of type 70. It writes the start, the FORMTEXT code, the form field
     * named from the description attribute, the separator, the element's inner markup flattened by
     * normalizeText as the result, and the end. A null description leaves the name null.
     */
    private static void convertTextInput(OdtReader h, Paragraph paragraph, PropertyCollection2 yr, Style style) throws Exception {
        if (yr == null)
            yr = paragraph.getBreakRunProperties();
        FormField field = new FormField(h.getDocument(), new FormFieldProperties(), yr);
        field.getProperties().setTextInputType(0);
        field.getProperties().setName(h.getXmlReader().getAttribute("description", null));
        Document document = h.getDocument();
        paragraph.appendChild(new FieldStart(document, yr, 70));
        appendRun(h, (CompositeNode) paragraph, "FORMTEXT", yr, style);
        paragraph.appendChild(field);
        paragraph.appendChild(new FieldSeparator(document, yr, 70));
        String inputText = h.getXmlReader().readInnerXml();
        inputText = XmlConverter.normalizeInnerXml(inputText);
        // The inner markup is normalised before flattening, so normalizeText receives a fragment
        // it can wrap and parse.
        inputText = normalizeText(inputText);
        appendRun(h, (CompositeNode) paragraph, inputText, yr, style);
        paragraph.appendChild(new FieldEnd(document, yr, 70, true));
    }

    /**
     * Flattens ODF inline markup to plain text. Carriage returns, newlines and tabs become spaces,
     * the ends are trimmed and runs of spaces collapse, so layout whitespace disappears. Explicit
     * line-break, tab and s elements are then turned back into control characters, and only direct
     * children of the wrapper are visited.
     */
    private static String normalizeText(String text) throws Exception {
        text = MessageFormatter.replace(text, '\r', ' ');
        text = MessageFormatter.replace(text, '\n', ' ');
        text = MessageFormatter.replace(text, '\t', ' ');
        if (!StringUtil.isNullOrEmpty(text))
            text = MessageFormatter.trim(text);
        // Collapse runs of spaces until nothing changes
        while (!MessageFormatter.stringEquals(text, (text = text.replace("  ", " "))));
        StringBuilder builder = new StringBuilder();
        // The wrapper declares the text prefix so prefixed elements in the fragment parse.
        org.w3c.dom.Document doc = XmlConverter.parseXml("<fake xmlns:text=\"uri\">" + text + "</fake>", true);
        org.w3c.dom.NodeList list = doc.getFirstChild().getChildNodes();
        for (int ni = 0; ni < list.getLength(); ni++) {
            org.w3c.dom.Node node = list.item(ni);
            // Nodes passing the kind-4 check add their value unchanged.
            if (XmlConverter.isNodeType(node, 4))
                CollectionUtil.append(builder, node.getNodeValue());
            if (XmlConverter.isNodeType(node, 1)) {
                if ("line-break".equals(node.getLocalName()))
                    CollectionUtil.append(builder, ControlChar.LINE_BREAK);
                if ("tab".equals(node.getLocalName()))
                    CollectionUtil.append(builder, ControlChar.TAB);
                if ("s".equals(node.getLocalName())) {
                    int count = 1;
                    Attr attr = (Attr) node.getAttributes().getNamedItem("text:c");
                    // An s element without c counts one space, while c="3" gives three; a
                    // non-numeric count makes Integer.parseInt throw NumberFormatException, which
                    // ends the conversion.
                    if (attr != null)
                        count = Integer.parseInt(attr.getNodeValue());
                    for (int i = 0; i < count; i++)
                        CollectionUtil.append(builder, ControlChar.space);
                }
            }
        }
        return builder.toString();
    }

    /**
     * Page offsets and formats are not carried over. fixed and num-letter-sync warn with one code,
     * while page-adjust, select-page and num-format warn with 256, and the field is always written
     * with type 33.
     */
    private static void convertPageNumber(OdtReader h, Paragraph paragraph, int i, String fieldCode, PropertyCollection2 style, Style textStyle) throws Exception {
        ElementReader j = h.getXmlReader();
        while (j.moveToNextAttribute()) {
            String localName = j.getLocalName();
            switch (elementNames.indexOf(localName)) {
                case 53:
                case 38:
                    h.warnUnsupportedNode(1, false, "text:page-number");
                    continue;
                case 80:
                case 81:
                case 37:
                    h.warnUnsupportedNode(256, false, "text:page-number");
                    continue;
                default:
                    h.warnUnexpectedTag("page-number", localName);
                    continue;
            }
        }
        convertFieldCode(h, paragraph, 33, fieldCode, style, textStyle);
    }

    /**
     * One converter serves all date and time keywords; only the keyword passed in differs.
     */
    private static void convertDateTime(OdtReader h, Paragraph paragraph, String field, PropertyCollection2 style, Style textStyle) throws Exception {
        ElementReader j = h.getXmlReader();
        // Captured before the attribute loop, because getLocalName names attributes once
        // moveToNextAttribute has run.
        String elementName = MessageFormatter.format("text:{0}", j.getLocalName());

        String dataStyleName = null;
        boolean isFixed = false;
        while (j.moveToNextAttribute()) {
            String localName = j.getLocalName();
            switch (elementNames.indexOf(localName)) {
                case 82:
                case 83:
                    h.warnUnsupportedNode(256, false, elementName);
                    continue;
                case 45:
                    dataStyleName = j.getValue();
                    continue;
                case 50:
                case 52:
                    h.warnUnsupportedNode(1, false, elementName);
                    continue;
                case 53:
                    isFixed = "true".equals(j.getValue());
                    continue;
                default:
                    h.warnUnexpectedTag("*-date or *-time", localName);
                    continue;
            }
        }
        // The data style is looked up by name. When it is found, its text properties are merged
        // into the run properties and its format becomes a \@ switch; for example, DATE with
        // format dd/MM/yyyy gives DATE \@ "dd/MM/yyyy". Without a style the bare keyword is used.
        NumberStyle dateStyle = (NumberStyle) h.getStyleSheet().findStyle(dataStyleName, null, h
                .isInHeading(), true);
        String dateSwitch = "";
        if (dateStyle != null) {
            if (dateStyle.getTextProperties() != null)
                dateStyle.getTextProperties().applyTo(style);
            dateSwitch = MessageFormatter.format(" \\@ \"{0}\"", dateStyle.getFormat());
        }
        // The type is looked up from the bare keyword before the switch is appended, so the switch
        // never affects it.
        int fieldType = FieldTypes.getFieldType(field);
        field = MessageFormatter.format("{0}{1}", field, dateSwitch);
        // The element text becomes the shown result, and the start is locked only when
        // fixed="true".
        String urlDateValue = j.readElementText();
        appendFieldSequence(h, paragraph, fieldType, field, urlDateValue, style, textStyle, isFixed);
    }

    /**
     * Uses the element text as the result and never locks the start.
     */
    private static void convertFieldCode(OdtReader h, Paragraph paragraph, int fieldType, String fieldCode, PropertyCollection2 style, Style textStyle) throws Exception {
        String fieldValue = h.getXmlReader().readElementText();
        appendFieldSequence(h, paragraph, fieldType, fieldCode, fieldValue, style, textStyle, false);
    }

    /**
     * Writes a complete field in a fixed order: start, code, separator, result, end, all with the
     * same type and properties. Null properties fall back to the paragraph's break-run properties.
     * An empty code or result leaves that run out but keeps all three field characters, and skip
     * is then called on the reader.
     */
    private static void appendFieldSequence(OdtReader h, Paragraph paragraph, int fieldType, String fieldCode, String fieldValue, PropertyCollection2 style, Style textStyle, boolean isFixed) throws Exception {
        if (style == null)
            style = paragraph.getBreakRunProperties();
        Document document = h.getDocument();
        appendFieldChar(h, paragraph, textStyle, new FieldStart(document, style, fieldType), isFixed);
        appendRun(h, (CompositeNode) paragraph, fieldCode, style, textStyle);
        appendFieldChar(h, paragraph, textStyle, new FieldSeparator(document, style, fieldType), isFixed);
        appendRun(h, (CompositeNode) paragraph, fieldValue, style, textStyle);
        appendFieldChar(h, paragraph, textStyle, new FieldEnd(document, style, fieldType, true), isFixed);
        h.getXmlReader().skip();
    }

    /**
     * Only a FieldStart takes the lock flag; separators and ends ignore it. The font is applied
     * before appending and the revision attributes after.
     */
    private static void appendFieldChar(OdtReader h, Paragraph paragraph, Style textStyle, FieldChar fieldChar, boolean fixed) throws Exception {
        if (fieldChar instanceof FieldStart)
            fieldChar.isLocked(fixed);
        OdtReader.applyStyleFont(fieldChar, textStyle);
        paragraph.appendChild(fieldChar);
        TrackedChanges.applyRevisionAttr(h, fieldChar);
    }

    /**
     * Used for both codes and results, and it adds nothing when StringUtil.isNotEmpty rejects the
     * text, so callers may pass empty strings freely.
     */
    private static void appendRun(OdtReader h, CompositeNode parentNode, String fieldCode, PropertyCollection2 style, Style textStyle) throws Exception {
        if (!StringUtil.isNotEmpty(fieldCode))
            return;
        Run run = new Run(h.getDocument(), fieldCode, style);
        OdtReader.applyStyleFont(run, textStyle);
        parentNode.appendChild(run);
        TrackedChanges.applyRevisionAttr(h, run);
    }

    // Local names of ODF elements and attributes; the switch cases above are positions in this table.
    private static final KeywordTable elementNames = new KeywordTable(new String[]{
            "bookmark-ref",


            "editing-cycles",


            "editing-duration",


            "keywords",


            "subject",


            "description",


            "a",


            "database-display",


            "database-next",


            "database-row-number",


            "sequence",


            "file-name",


            "template-name",


            "variable-set",


            "variable-get",


            "page-number",


            "author-name",


            "author-initials",


            "initial-creator",


            "date",


            "time",


            "print-date",


            "print-time",


            "creation-date",


            "creation-time",


            "title",


            "modification-time",


            "modification-date",


            "creator",


            "paragraph-count",


            "character-count",


            "page-count",


            "word-count",


            "text-input",


            "drop-down",


            "user-defined",


            "alphabetical-index-mark",


            "num-format",


            "num-letter-sync",


            "database-name",


            "table-name",


            "table-type",


            "value",


            "condition",


            "column-name",


            "data-style-name",


            "",


            "connection-resource",


            "name",


            "boolean-value",


            "date-value",


            "string-value",


            "time-value",


            "fixed",


            "ref-name",


            "formula",


            "key1",


            "key2",


            "key1-phonetic",


            "key2-phonetic",


            "main-entry",


            "string-value-phonetic",


            "page",


            "number",


            "direction",


            "text",


            "chapter",


            "number-no-superior",


            "number-all-superior",


            "target-frame-name",


            "href",


            "style-name",


            "visited-style-name",


            "actuate",


            "show",


            "type",


            "display",


            "currency",


            "value-type",


            "label",


            "page-adjust",


            "select-page",


            "time-adjust",


            "date-adjust"


    });
}
