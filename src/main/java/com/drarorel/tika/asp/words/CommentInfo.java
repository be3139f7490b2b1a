/*
 * Reads the attributes of one annotation element once, in the constructor, into fields that the
 * getters hand out unchanged. The reader is only queried here, never advanced. Numeric attributes
 * go through readInt, which maps a missing, malformed or out-of-range value to -1, so callers test
 * isValid or compare with -1 instead of catching errors. Text attributes default to "", except
 * w:name, which stays null when absent.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.internal.IntParser;

/**
 * Reads the common attributes of a WordprocessingML annotation element (a revision mark such as
 * w:ins or w:del, a move range, or a comment): w:id, w:author, w:initials, w:date, w:name,
 * w:colFirst, w:colLast, w:displacedByCustomXml and w:original. The reader is left on the element,
 * so its children can be read next.
 */
final class CommentInfo {
    /**
     * Every field is set only here, so an instance reflects the element as it was when the reader
     * stood on it.
     */
    CommentInfo(XmlReader reader) {
        this.id = readInt(reader, "id");
        this.author = reader.getAttribute("author", "");
        this.initials = reader.getAttribute("initials", "");
        this.date = IntParser.parseDateTime(reader.getAttribute("date", null));
        this.name = reader.getAttribute("name", null);
        this.colFirst = readInt(reader, "colFirst");
        this.colLast = readInt(reader, "colLast");
        this.displacedByCustomXml = DocumentSettingsMapper.parseNavigationDirection(
                reader.getAttribute("displacedByCustomXml", null));
        this.listSource = reader.getAttribute("original", "");
    }

    /**
     * An element without a usable w:id is skipped.
     */
    final boolean isValid() {
        // Any negative id counts as missing, so an explicit w:id="-3" is rejected just like an
        // absent one.
        return id >= 0;
    }

    /**
     * The w:id, or -1 when it is missing or not a number.
     */
    final int getId() {
        return id;
    }

    /**
     * The author, or "" when none is given.
     */
    final String getAuthor() {
        return author;
    }

    final String getInitials() {
        return initials;
    }

    /**
     * The date, or DateValue.MIN_VALUE when none is given.
     */
    final DateValue getDate() {
        return date;
    }

    /**
     * Unlike author and initials, this is null rather than "" when the attribute is absent.
     */
    final String getName() {
        return name;
    }

    /**
     * The first column of a column range, or -1.
     */
    final int getColFirst() {
        return colFirst;
    }

    /**
     * The last column of a column range, or -1.
     */
    final int getColLast() {
        return colLast;
    }

    final int getDisplacedByCustomXml() {
        return displacedByCustomXml;
    }

    /**
     * The numbering text kept from before a numbering change, or "".
     */
    final String getListSource() {
        return listSource;
    }

    /**
     * Surrounding white space is trimmed first, so " 12 " gives 12. Inputs such as "1.5" or "",
     * and values beyond the int range such as "3000000000", throw NumberFormatException and give
     * -1.
     */
    private static int readInt(XmlReader reader, String localName) {
        String value = reader.getAttribute(localName, null);
        if (value == null) {
            return -1;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private int id;
    private String author;
    private String initials;
    private DateValue date;
    private String name;
    private int colFirst;
    private int colLast;
    private int displacedByCustomXml;
    private String listSource;
}
