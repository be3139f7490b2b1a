/*
 * Maps field keywords to type codes and answers questions about each code from two tables built
 * once in static blocks. FLAGS holds bit sets of result, display and update properties for each
 * code; KEYWORDS and TYPE_BY_KEYWORD hold the keyword names in both directions. Most predicates
 * reduce to hasFlag or to getSeparatorMode, and several public names return its value unchanged.
 * Both tables cover codes 0 to 99, and every query checks bounds, so other codes count as unknown
 * rather than failing. Field code text is parsed only as far as its first word.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import java.util.HashMap;

/**
 * Facts about field types, keyed by the field type codes of the binary format (3 for REF, 88 for
 * HYPERLINK, the codes NodeUtils.newFieldOfType switches on), and about the general switches all
 * field codes share.
 */
final class FieldTypes
{
    /**
     * Only static members; no instances are made.
     */
    private FieldTypes()
    {
    }

    /**
     * The type code of a field keyword such as "MERGEFIELD" or "page"; case does not matter. A
     * keyword that names no field type, null or empty text gives 0.
     */
    static int typeOf(String keyword)
    {
        // Returns before toUpperCase, so a null keyword never reaches the map.
        if (MessageFormatter.isNullOrEmpty(keyword))
            return 0;
        // Keys are registered in upper case, so upper-casing the input makes the lookup ignore
        // case: "page" becomes "PAGE" and finds 33.
        Integer code = TYPE_BY_KEYWORD.get(keyword.toUpperCase());
        // Unboxing happens only after the null check, so an unknown keyword such as "FOO" returns
        // 0 instead of throwing.
        return code == null ? 0 : code;
    }

    /**
     * The type code of a whole field code, read from its first word: " HYPERLINK \l x " gives 88.
     * A code that starts with '=' is a formula (34). Unknown or empty codes give 0.
     */
    static int typeFromCode(String fieldCode)
    {
        // A null code is treated like an empty one.
        if (fieldCode == null)
            return 0;

        int start = 0;
        int length = fieldCode.length();
        // Skips leading white space; a code of only spaces leaves start at length and gives 0.
        while (start < length && Character.isWhitespace(fieldCode.charAt(start)))
            start++;
        if (start == length)
            return 0;
        // The formula keyword is a bare '=' that may run straight into its expression, as in
        // "=2+3", so it is recognised by its first character rather than as a whole word.
        if (fieldCode.charAt(start) == '=')
            return 34;

        // The keyword ends at white space or at the backslash of a switch written without a space.
        int end = start;
        // Example: " PAGE\* MERGEFORMAT" gives start 1 and end 5, stopping at the backslash, so
        // the keyword is "PAGE" and the type 33.
        while (end < length && !Character.isWhitespace(fieldCode.charAt(end)) && fieldCode.charAt(end) != '\\')
            end++;
        // typeOf upper-cases the word, so " hyperlink " also yields 88.
        return typeOf(fieldCode.substring(start, end));
    }

    /**
     * The keyword that starts the code of a field of this type, or null for a type that has none.
     */
    static String getFieldKeyword(int fieldType)
    {
        // Codes outside 0 to 99 give null, and so do the unregistered codes inside that range: 0,
        // 1, 2, 76, 82 and 86.
        return fieldType >= 0 && fieldType < KEYWORDS.length ? KEYWORDS[fieldType] : null;
    }

    /**
     * A name for the type in messages: its keyword, or the code itself as text when the type has no
     * keyword.
     */
    static String getFieldTypeName(int fieldType)
    {
        String keyword = getFieldKeyword(fieldType);
        // Example: 34 gives "=", and 86, which has no keyword, gives "86".
        return keyword != null ? keyword : Integer.toString(fieldType);
    }

    /**
     * True for the form field types: FORMTEXT (70), FORMCHECKBOX (71) and FORMDROPDOWN (83).
     */
    static boolean isFormFieldType(int fieldType)
    {
        // 70, 71 and 83 are the codes registered for FORMTEXT, FORMCHECKBOX and FORMDROPDOWN.
        return fieldType == 70 || fieldType == 71 || fieldType == 83;
    }

    /**
     * Throws for a type that is not a form field type.
     */
    static void checkFormFieldType(int fieldType)
    {
        if (!isFormFieldType(fieldType))
            throw new IllegalStateException("The field is not a form field.");
    }

    /**
     * True for the switches every field code may carry to format its result: \* (general format),
     * \# (numeric picture) and \@ (date-time picture).
     */
    static boolean isGeneralFormatSwitch(String switchName)
    {
        return MessageFormatter.areEqual(switchName, "\\*") || isPictureSwitch(switchName);
    }

    /**
     * True for the picture switches: \# (numeric) and \@ (date-time).
     */
    static boolean isPictureSwitch(String switchName)
    {
        return MessageFormatter.areEqual(switchName, "\\#") || MessageFormatter.areEqual(switchName, "\\@");
    }

    /**
     * The bookmark of that name in the field's document, or null when the name is empty or no
     * bookmark has it.
     */
    static Bookmark findBookmark(Field field, String bookmarkName) throws Exception
    {
        // A null or empty name returns before the document is looked at.
        if (MessageFormatter.isNullOrEmpty(bookmarkName))
            return null;
        // The lookup goes through the bookmark collection of the range of the document that
        // getMainDocument returns for the field's start.
        Document doc = field.getStart().getMainDocument();
        return doc.getRange().getBookmarks().get(bookmarkName);
    }

    // ------------------------------------------------------------------------------------------
    // Result kinds: whether a field of the type carries a separator and a result
    // ------------------------------------------------------------------------------------------

    /**
     * True for a type code that has a keyword, i.e. a field type this engine knows.
     */
    static boolean isValidType(int fieldType)
    {
        // Validity rests on KEYWORDS alone. Every code that carries a flag in FLAGS is also
        // registered with a keyword.
        return getFieldKeyword(fieldType) != null;
    }

    /**
     * The separator mode of the type: 0 for types that never have a result (XE, TC, RD, TA, the
     * mail merge directives, PRIVATE, ADDIN), 1 for types whose result is optional (the fields
     * that are shown from their code or worked out at display, ASK, SET, check boxes and drop
     * downs, and types without a keyword), 2 for the types that always have a result.
     */
    static int getSeparatorMode(int fieldType)
    {
        // NO_RESULT is tested first, so a code with both flags would be mode 0; in the table the
        // two sets do not overlap. Example: XE (4) gives 0, SET (6) 1, unregistered 76 also 1, and
        // REF (3) 2.
        if (hasFlag(fieldType, NO_RESULT))
            return 0;
        if (hasFlag(fieldType, OPTIONAL_RESULT) || !isValidType(fieldType))
            return 1;
        return 2;
    }

    /**
     * The separator mode (see getSeparatorMode); 2 means the field always gets a separator.
     */
    static int getFieldKind(int fieldType)
    {
        return getSeparatorMode(fieldType);
    }

    /**
     * The separator mode (see getSeparatorMode); 2 means the field always gets a separator.
     */
    static int getResultType(int fieldType)
    {
        return getSeparatorMode(fieldType);
    }

    /**
     * The separator mode (see getSeparatorMode); 0 means the field may not have a result.
     */
    static int resultKind(int fieldType)
    {
        return getSeparatorMode(fieldType);
    }

    /**
     * The category of the result a field of the type stores in the document: 0 for none (types
     * without a result, or without a keyword), 1 for text, 2 for whole paragraphs (TOC, INDEX,
     * TOA, DATABASE, BIBLIOGRAPHY), 3 for a picture or object.
     */
    static int getCategory(int fieldType)
    {
        // Types without a keyword are 0 here, although getSeparatorMode puts them at 1.
        if (!isValidType(fieldType) || getSeparatorMode(fieldType) == 0)
            return 0;
        // BLOCK_RESULT is tested before PICTURE_RESULT; no code has both. Example: TOC (13) gives
        // 2, INCLUDEPICTURE (67) 3, and DATE (31) 1.
        if (hasFlag(fieldType, BLOCK_RESULT))
            return 2;
        if (hasFlag(fieldType, PICTURE_RESULT))
            return 3;
        return 1;
    }

    /**
     * True for the types that never have a result. Their field characters delimit only code, so
     * a walker counts them but does not report them.
     */
    static boolean isBoundaryType(int fieldType)
    {
        return getSeparatorMode(fieldType) == 0;
    }

    /**
     * True for the types that never have a result (see isBoundaryType): their code is hidden
     * text that a text extractor must skip even when it drops field codes.
     */
    static boolean isSpecialFieldType(int fieldType)
    {
        return isBoundaryType(fieldType);
    }

    /**
     * True when a field nested in a field code is passed over as a whole while the outer code is
     * read: a field without a result adds no text to the outer code.
     */
    static boolean isNestingType(int fieldType)
    {
        // Example: true for XE (4), TC (9) and the merge directives such as NEXT (41); false for
        // PAGE (33) or REF (3).
        return getSeparatorMode(fieldType) == 0;
    }

    // ------------------------------------------------------------------------------------------
    // Fields shown on the fly
    // ------------------------------------------------------------------------------------------

    /**
     * True for the types that store no lasting result: the page number fields, which the layout
     * numbers itself (PAGE, NUMPAGES, PAGEREF, SECTIONPAGES), and the fields whose display is
     * worked out when shown (EQ, GOTOBUTTON, MACROBUTTON, the AUTONUM fields, SYMBOL, BARCODE,
     * LISTNUM, DISPLAYBARCODE).
     */
    static boolean isSpecialType(int fieldType)
    {
        // The two flag sets are disjoint, so fourteen codes pass: 26, 33, 37 and 66 with
        // PAGE_NUMBER, and ten with DISPLAYED.
        return hasFlag(fieldType, PAGE_NUMBER) || hasFlag(fieldType, DISPLAYED);
    }

    /**
     * For a type isSpecialType accepts: true when the layout does not insert a display result for
     * it, which holds for the page number fields (the layout numbers them itself).
     */
    static boolean isSpecialFlag(int fieldType)
    {
        // So PAGE (33) gives true and SYMBOL (57) gives false, although both pass isSpecialType.
        return hasFlag(fieldType, PAGE_NUMBER);
    }

    /**
     * True when the layout leaves the result of the field alone: a locked field keeps it.
     */
    static boolean isSkippedField(Field field)
    {
        // Only the lock decides; the field type is not looked at.
        return field.isLocked();
    }

    /**
     * True for a field whose type isSpecialType accepts.
     */
    static boolean isSpecialField(Field field)
    {
        return isSpecialType(field.getType());
    }

    /**
     * True for the page number types a text box can hold and the layout indexes.
     */
    static boolean isIndexed(int fieldType)
    {
        // Tests the same flag as isSpecialFlag and isResultKind, so the three agree for every
        // code.
        return hasFlag(fieldType, PAGE_NUMBER);
    }

    /**
     * True for the types whose display comes from their own code (EQ, GOTOBUTTON, MACROBUTTON):
     * their stored result is not what the reader sees.
     */
    private static boolean showsCode(int fieldType)
    {
        // 49, 50 and 51 are the codes registered for EQ, GOTOBUTTON and MACROBUTTON.
        return fieldType == 49 || fieldType == 50 || fieldType == 51;
    }

    /**
     * True when the field of this separator shows its code rather than its result.
     */
    static boolean usesFieldCode(FieldSeparator separator)
    {
        return showsCode(separator.getFieldType());
    }

    /**
     * True when the field of this end shows its code rather than its result.
     */
    static boolean usesFieldCode(FieldEnd end)
    {
        return showsCode(end.getFieldType());
    }

    /**
     * True when the separator does not start a shown result (the field shows its code).
     */
    static boolean isIgnorable(FieldSeparator separator)
    {
        // The usesFieldCode and isIgnorable overloads give the same answer for the same type code;
        // they differ only in which field character supplies the code.
        return showsCode(separator.getFieldType());
    }

    /**
     * True when the separator before this end does not start a shown result.
     */
    static boolean isIgnorable(FieldEnd end)
    {
        return showsCode(end.getFieldType());
    }

    /**
     * True when the separator belongs to this start and the field stores no lasting result, so
     * the field goes as a whole rather than leaving its result behind.
     */
    static boolean matches(FieldStart start, FieldSeparator separator)
    {
        // Both conditions are needed. A separator of another type gives false even for a PAGE
        // start, and a matching REF pair gives false because REF stores a lasting result.
        return start.getFieldType() == separator.getFieldType() && isSpecialType(start.getFieldType());
    }

    // ------------------------------------------------------------------------------------------
    // Updating
    // ------------------------------------------------------------------------------------------

    /**
     * True for the types updated in the last pass, once pages are known (the page number
     * fields); Field.getFieldKind gives them level 3.
     */
    static boolean isResultKind(int fieldType)
    {
        return hasFlag(fieldType, PAGE_NUMBER);
    }

    /**
     * True for the types whose result needs page numbers: the page number fields and the TOC,
     * INDEX and TOA fields that list pages.
     */
    static boolean isUpdatableType(int fieldType)
    {
        // 8, 13 and 73 are INDEX, TOC and TOA. Example: PAGEREF (37) and TOC (13) give true, REF
        // (3) false.
        return hasFlag(fieldType, PAGE_NUMBER) || fieldType == 8 || fieldType == 13 || fieldType == 73;
    }

    /**
     * How the type updates: 0 when it never does (types without a result or a keyword), 2 when it
     * needs page numbers (see isUpdatableType), 1 otherwise.
     */
    static int getUpdateBehavior(int fieldType)
    {
        // A code without a keyword returns 0 before isUpdatableType is asked. Example: XE (4)
        // gives 0, PAGE (33) 2, and DATE (31) 1.
        if (!isValidType(fieldType) || getSeparatorMode(fieldType) == 0)
            return 0;
        return isUpdatableType(fieldType) ? 2 : 1;
    }

    /**
     * True for the types that are never updated (see getUpdateBehavior).
     */
    static boolean isNonUpdatableType(int fieldType)
    {
        return getUpdateBehavior(fieldType) == 0;
    }

    /**
     * True for the types whose new result can hold fields of its own that must be updated after
     * it: REF, IF, TOC, QUOTE, GLOSSARY, INCLUDETEXT, AUTOTEXT and AUTOTEXTLIST copy content.
     */
    static boolean isNestedType(int fieldType)
    {
        // The codes carrying COPIES_CONTENT are 3, 7, 13, 35, 47, 68, 79 and 89, the keywords
        // named above.
        return hasFlag(fieldType, COPIES_CONTENT);
    }

    /**
     * True when the fields after a found nested field of this type are linked to it as well (see
     * isNestedType).
     */
    static boolean allowsNestedUpdate(int fieldType)
    {
        return isNestedType(fieldType);
    }

    /**
     * True for the types whose result depends on where they stand in a table: the formula field
     * (=), whose ABOVE, LEFT and cell references are read from the table.
     */
    static boolean isTableSensitive(int fieldType)
    {
        // 34 is the code registered for the bare "=" keyword.
        return fieldType == 34;
    }

    /**
     * True for the types a field inside a table is updated with at once; a table-sensitive one
     * waits for the table to be laid out.
     */
    static boolean isPreservedType(int fieldType)
    {
        // Every code but 34 passes, including unknown codes and types without a result.
        return !isTableSensitive(fieldType);
    }

    /**
     * True for the types that refer to a bookmark by name: REF, PAGEREF and NOTEREF.
     */
    static boolean hasBookmarkType(int fieldType)
    {
        // 3, 37 and 72 are the codes registered for REF, PAGEREF and NOTEREF.
        return fieldType == 3 || fieldType == 37 || fieldType == 72;
    }

    /**
     * With PAGEREF results frozen: true for the types inside a table that are still updated, the
     * table-sensitive and page number ones other than PAGEREF.
     */
    static boolean isTableType(int fieldType)
    {
        // Example: "=" (34), PAGE (33), NUMPAGES (26) and TOC (13) give true. PAGEREF (37) is
        // excluded first, although isUpdatableType accepts it, and REF (3) gives false.
        return fieldType != 37 && (isTableSensitive(fieldType) || isUpdatableType(fieldType));
    }

    /**
     * With PAGEREF results frozen: true for a field outside a table that is still updated, any
     * field but PAGEREF.
     */
    static boolean isTrackedField(Field field)
    {
        // 37 is PAGEREF.
        return field.getType() != 37;
    }

    // ------------------------------------------------------------------------------------------
    // Result formatting and removal
    // ------------------------------------------------------------------------------------------

    /**
     * True for a field whose result brings its own formatting: fields that copy content (see
     * isNestedType), the fields that build whole paragraphs and the form fields.
     */
    static boolean isSelfFormatting(Field field)
    {
        int fieldType = field.getType();
        // Example: REF (3) passes by COPIES_CONTENT, INDEX (8) by BLOCK_RESULT and FORMTEXT (70)
        // as a form field; DATE (31) gives false.
        return isNestedType(fieldType) || hasFlag(fieldType, BLOCK_RESULT) || isFormFieldType(fieldType);
    }

    /**
     * True for the types whose result is a file or template name, which is not proofed.
     */
    static boolean needsNullFormat(int fieldType)
    {
        // 29 and 30 are FILENAME and TEMPLATE.
        return fieldType == 29 || fieldType == 30;
    }

    /**
     * How the formatting of the old result is carried to the new one: 0 not at all (types
     * without a result), 2 by the size of the shape (picture results), 1 by the character and
     * paragraph formatting.
     */
    static int getFormatBehavior(int fieldType)
    {
        // Example: XE (4) gives 0, SHAPE (95) 2, DATE (31) 1. Codes without a keyword are mode 1,
        // so they also give 1.
        if (getSeparatorMode(fieldType) == 0)
            return 0;
        return preservesShapeSize(fieldType) ? 2 : 1;
    }

    /**
     * True for the types whose result is a picture or object (IMPORT, LINK, EMBED,
     * INCLUDEPICTURE, SHAPE): the new result keeps the old shape's size.
     */
    static boolean preservesShapeSize(int fieldType)
    {
        // The codes carrying PICTURE_RESULT are 55, 56, 58, 67 and 95.
        return hasFlag(fieldType, PICTURE_RESULT);
    }

    /**
     * The join mode (NodeRemover) to use after the result of the field is removed: whole
     * paragraph results join into the paragraph of the field end (2), others into the paragraph
     * of the separator (1).
     */
    static int getJoinMode(Field field)
    {
        // Example: a TOC field gives 2 and a REF field gives 1.
        return hasFlag(field.getType(), BLOCK_RESULT) ? 2 : 1;
    }

    /**
     * The join mode used when the result area of the field is deleted (see getJoinMode).
     */
    static int separatorFlags(Field field)
    {
        return getJoinMode(field);
    }

    /**
     * The join mode used when the old result is taken out before a new one goes in: whole
     * paragraph results keep their paragraphs apart (0) until getJoinMode joins them.
     */
    static int getRemoveOption(Field field)
    {
        // Differs from getJoinMode only for BLOCK_RESULT types: a TOC gives 0 here and 2 there,
        // while a REF gives 1 in both.
        return hasFlag(field.getType(), BLOCK_RESULT) ? 0 : 1;
    }

    /**
     * True for the types whose text argument is moved into the result with its leading spaces
     * (IF and QUOTE keep their text as written).
     */
    static boolean hasLeadingText(int fieldType)
    {
        // 7 and 35 are IF and QUOTE.
        return fieldType == 7 || fieldType == 35;
    }

    /**
     * True for the types whose text argument is moved into the result with its trailing spaces
     * (see hasLeadingText).
     */
    static boolean hasTrailingText(int fieldType)
    {
        return hasLeadingText(fieldType);
    }

    // ------------------------------------------------------------------------------------------
    // Field code parsing
    // ------------------------------------------------------------------------------------------

    /**
     * The number of arguments after which the rest of the code is one argument, spaces and all:
     * 1 for GOTOBUTTON and MACROBUTTON (the rest is the display text), -1 (no such point) for
     * other types.
     */
    static int getArgumentCountForType(int fieldType)
    {
        // Only GOTOBUTTON (50) and MACROBUTTON (51) give 1; EQ (49), although it also shows its
        // code, gives -1.
        return fieldType == 50 || fieldType == 51 ? 1 : -1;
    }

    /**
     * getArgumentCountForType for the type the code names.
     */
    static int getArgumentCountForCode(String fieldCode)
    {
        // Example: "MACROBUTTON Run Click here" reads type 51 and so gives 1.
        return getArgumentCountForType(typeFromCode(fieldCode));
    }

    /**
     * True for the types whose last argument may hold spaces without quotes (see
     * getArgumentCountForType).
     */
    static boolean allowsSpacesForType(int fieldType)
    {
        // The -1 marker makes this false for every other type, including 0 for an unknown code.
        return getArgumentCountForType(fieldType) >= 0;
    }

    /**
     * allowsSpacesForType for the type the code names.
     */
    static boolean allowsSpacesForCode(String fieldCode)
    {
        return allowsSpacesForType(typeFromCode(fieldCode));
    }

    /**
     * True when the range holds no field characters, so its text is plain (as is a missing range,
     * the argument of a code read from text).
     */
    static boolean isSimpleRange(CursorRange range)
    {
        // A null range is plain.
        if (range == null)
            return true;
        // Only the three field character types make a range non-plain. Other nodes are passed
        // over, and the first field character found ends the walk.
        for (Node node : range)
        {
            int nodeType = node.getNodeType();
            if (nodeType == NodeType.FIELD_START || nodeType == NodeType.FIELD_SEPARATOR || nodeType == NodeType.FIELD_END)
                return false;
        }
        return true;
    }

    /**
     * True when the range starts inside the code of a field: walking back from its start node, a
     * field start is met that is neither closed by an end nor followed by its separator first. A
     * missing range (a code read from text) does not.
     */
    static boolean startsInFieldCode(CursorRange range)
    {
        if (range == null)
            return false;
        // A start position without a node also gives false.
        Node start = range.getStartPosition().getNode();
        if (start == null)
            return false;

        // closedFields counts ends met on the way back that still await their start; openResults
        // counts separators met outside any such closed field, whose start is then the field the
        // range sits in the result of.
        int closedFields = 0;
        int openResults = 0;
        // Walks backwards in pre-order from the node before the start, up to the first node.
        for (Node node = start.previousPreOrder(null); node != null; node = node.previousPreOrder(null))
        {
            switch (node.getNodeType())
            {
                case NodeType.FIELD_END:
                    closedFields++;
                    break;
                case NodeType.FIELD_SEPARATOR:
                    // A separator met while closedFields is above 0 belongs to a nested field
                    // already closed, and it is ignored.
                    if (closedFields == 0)
                        openResults++;
                    break;
                case NodeType.FIELD_START:
                    // Example: the range starts at x in "{REF {PAGE \sep 1 \end} x". Walking back,
                    // the PAGE end raises closedFields to 1, the PAGE separator is ignored, and
                    // the PAGE start lowers it to 0. The REF start then finds nothing to cancel,
                    // so the method gives true. Had a REF separator stood before x, it would have
                    // cancelled the REF start instead.
                    if (closedFields > 0)
                        closedFields--;
                    else if (openResults > 0)
                        openResults--;
                    else
                        return true;
                    break;
                default:
                    break;
            }
        }
        // Reached the first node without an unmatched start.
        return false;
    }

    /**
     * True when a bookmark may not be the source of a field: its start is missing or not in a
     * document tree.
     */
    static boolean isExcluded(BookmarkStart bookmarkStart)
    {
        return bookmarkStart == null || bookmarkStart.getParentNode() == null;
    }

    // ------------------------------------------------------------------------------------------
    // Writing
    // ------------------------------------------------------------------------------------------

    /**
     * The type code written for the type: the code itself for a type with a keyword, 0 otherwise.
     */
    static int getTypeCode(int fieldType)
    {
        // Example: 88 stays 88, while 76 and 200 give 0.
        return isValidType(fieldType) ? fieldType : 0;
    }

    /**
     * The field type of a field begin descriptor (PLCFLD) from its second byte, the flt.
     */
    static int getTypeFromFlags(int flags)
    {
        // Keeps only the low eight bits: flags 0x0158 give 0x58, which is 88 (HYPERLINK).
        return flags & 0xFF;
    }

    /**
     * True for a type code that does not fit the one-byte flt of the binary format; such fields
     * are written without field descriptors.
     */
    static boolean isSpecial(int fieldType)
    {
        // Example: 88 fits, while 256 and -1 do not. Codes 100 to 255 fit the byte, though no
        // table here knows them.
        return fieldType < 0 || fieldType > 0xFF;
    }

    /**
     * True for the types whose start carries binary field data the binary format stores at the
     * separator: the form fields and HYPERLINK.
     */
    static boolean supportsFieldData(int fieldType)
    {
        // The form field codes 70, 71 and 83, plus 88 for HYPERLINK.
        return isFormFieldType(fieldType) || fieldType == 88;
    }

    /**
     * True for the form field types written as RTF form fields (see isFormFieldType).
     */
    static boolean isWritable(int fieldType)
    {
        return isFormFieldType(fieldType);
    }

    /**
     * True for the types the ODF writer has no field element for (the cases FieldExporter
     * dispatches are the supported ones).
     */
    static boolean isUnsupportedFieldType(int fieldType)
    {
        // Lists the codes the ODF writer handles; every other code, including 0 and all unknown
        // ones, counts as unsupported.
        switch (fieldType)
        {
            case 3: case 4: case 6: case 8: case 12: case 13: case 15: case 16: case 17: case 18:
            case 19: case 20: case 21: case 22: case 23: case 24: case 25: case 26: case 27:
            case 29: case 30: case 31: case 32: case 33: case 37: case 41: case 44: case 59:
            case 60: case 61: case 70: case 71: case 83: case 84: case 85: case 88:
                return false;
            default:
                return true;
        }
    }

    /**
     * The bounds check keeps negative codes and codes from 100 up out of the array, so they have
     * no flags. An unregistered code inside the range has none either, since its entry stays 0.
     */
    private static boolean hasFlag(int fieldType, int flag)
    {
        return fieldType >= 0 && fieldType < FLAGS.length && (FLAGS[fieldType] & flag) != 0;
    }

    /**
     * Single-bit masks, so one FLAGS entry can hold several: TOC (13) has COPIES_CONTENT and
     * BLOCK_RESULT, 16 | 32 = 48.
     */
    private static final int NO_RESULT = 1;
    private static final int OPTIONAL_RESULT = 2;
    private static final int PAGE_NUMBER = 4;
    private static final int DISPLAYED = 8;
    private static final int COPIES_CONTENT = 16;
    private static final int BLOCK_RESULT = 32;
    private static final int PICTURE_RESULT = 64;

    /**
     * Facts about each type code, as bits of the flags above.
     */
    private static final int[] FLAGS = new int[100];

    /**
     * Bits are OR'ed in, so a code listed under several flags keeps them all. FLAGS is indexed
     * without a bounds check; the only caller is the static block below, which passes codes under
     * 100.
     */
    private static void flag(int flag, int... fieldTypes)
    {
        for (int fieldType : fieldTypes)
            FLAGS[fieldType] |= flag;
    }

    /**
     * Touches only FLAGS, which is already set by the time this runs, since static initialisers
     * run in textual order.
     */
    static
    {
        flag(NO_RESULT, 4, 9, 11, 40, 41, 42, 43, 48, 74, 77, 81);
        flag(OPTIONAL_RESULT, 6, 38, 49, 50, 51, 52, 53, 54, 57, 63, 71, 83, 84, 90, 91, 92, 99);
        flag(PAGE_NUMBER, 26, 33, 37, 66);
        flag(DISPLAYED, 49, 50, 51, 52, 53, 54, 57, 63, 90, 99);
        flag(COPIES_CONTENT, 3, 7, 13, 35, 47, 68, 79, 89);
        flag(BLOCK_RESULT, 8, 13, 73, 78, 97);
        flag(PICTURE_RESULT, 55, 56, 58, 67, 95);
    }

    /**
     * Keywords indexed by type code; null where a code has no keyword.
     */
    private static final String[] KEYWORDS = new String[100];
    /**
     * Upper-case keyword to type code, the reverse of KEYWORDS.
     */
    private static final HashMap<String, Integer> TYPE_BY_KEYWORD = new HashMap<String, Integer>();

    /**
     * Fills both tables at once so they stay in step. Keywords must be given in upper case,
     * because typeOf upper-cases its input before the lookup.
     */
    private static void register(int fieldType, String keyword)
    {
        KEYWORDS[fieldType] = keyword;
        TYPE_BY_KEYWORD.put(keyword, fieldType);
    }

    /**
     * Runs after the declarations of KEYWORDS and TYPE_BY_KEYWORD, so both exist when register
     * fills them. Codes 0, 1, 2, 76, 82 and 86 are left out and read as unknown.
     */
    static
    {
        register(3, "REF");
        register(4, "XE");
        register(5, "FTNREF");
        register(6, "SET");
        register(7, "IF");
        register(8, "INDEX");
        register(9, "TC");
        register(10, "STYLEREF");
        register(11, "RD");
        register(12, "SEQ");
        register(13, "TOC");
        register(14, "INFO");
        register(15, "TITLE");
        register(16, "SUBJECT");
        register(17, "AUTHOR");
        register(18, "KEYWORDS");
        register(19, "COMMENTS");
        register(20, "LASTSAVEDBY");
        register(21, "CREATEDATE");
        register(22, "SAVEDATE");
        register(23, "PRINTDATE");
        register(24, "REVNUM");
        register(25, "EDITTIME");
        register(26, "NUMPAGES");
        register(27, "NUMWORDS");
        register(28, "NUMCHARS");
        register(29, "FILENAME");
        register(30, "TEMPLATE");
        register(31, "DATE");
        register(32, "TIME");
        register(33, "PAGE");
        // The formula keyword is the bare "="; typeFromCode also catches it by its first
        // character.
        register(34, "=");
        register(35, "QUOTE");
        register(36, "INCLUDE");
        register(37, "PAGEREF");
        register(38, "ASK");
        register(39, "FILLIN");
        register(40, "DATA");
        register(41, "NEXT");
        register(42, "NEXTIF");
        register(43, "SKIPIF");
        register(44, "MERGEREC");
        register(45, "DDE");
        register(46, "DDEAUTO");
        register(47, "GLOSSARY");
        register(48, "PRINT");
        register(49, "EQ");
        register(50, "GOTOBUTTON");
        register(51, "MACROBUTTON");
        register(52, "AUTONUMOUT");
        register(53, "AUTONUMLGL");
        register(54, "AUTONUM");
        register(55, "IMPORT");
        register(56, "LINK");
        register(57, "SYMBOL");
        register(58, "EMBED");
        register(59, "MERGEFIELD");
        register(60, "USERNAME");
        register(61, "USERINITIALS");
        register(62, "USERADDRESS");
        register(63, "BARCODE");
        register(64, "DOCVARIABLE");
        register(65, "SECTION");
        register(66, "SECTIONPAGES");
        register(67, "INCLUDEPICTURE");
        register(68, "INCLUDETEXT");
        register(69, "FILESIZE");
        register(70, "FORMTEXT");
        register(71, "FORMCHECKBOX");
        register(72, "NOTEREF");
        register(73, "TOA");
        register(74, "TA");
        register(75, "MERGESEQ");
        register(77, "PRIVATE");
        register(78, "DATABASE");
        register(79, "AUTOTEXT");
        register(80, "COMPARE");
        register(81, "ADDIN");
        register(83, "FORMDROPDOWN");
        register(84, "ADVANCE");
        register(85, "DOCPROPERTY");
        register(87, "CONTROL");
        register(88, "HYPERLINK");
        register(89, "AUTOTEXTLIST");
        register(90, "LISTNUM");
        register(91, "HTMLCONTROL");
        register(92, "BIDIOUTLINE");
        register(93, "ADDRESSBLOCK");
        register(94, "GREETINGLINE");
        register(95, "SHAPE");
        register(96, "CITATION");
        register(97, "BIBLIOGRAPHY");
        register(98, "MERGEBARCODE");
        register(99, "DISPLAYBARCODE");
    }
}
