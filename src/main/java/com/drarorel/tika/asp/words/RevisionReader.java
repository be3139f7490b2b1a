package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.internal.IntParser;

/**
 * Reads the attributes of a WordML aml:annotation element: its kind (w:type, e.g.
 * "Word.Bookmark.Start" or "Word.Insertion"), id, name, column range, author, initials, date and
 * original numbering text. The reader is left on the element, so its children can be read next.
 */
final class RevisionReader {
    RevisionReader(XmlReader reader) {
        this.kind = reader.getAttribute("type", null);
        this.id = readInt(reader, "id");
        this.name = reader.getAttribute("name", null);
        this.firstColumn = readInt(reader, "col-first");
        this.lastColumn = readInt(reader, "col-last");
        this.author = reader.getAttribute("author", "");
        this.initials = reader.getAttribute("initials", "");
        this.date = IntParser.parseDateTime(reader.getAttribute("createdate", null));
        this.numberingText = reader.getAttribute("original", "");
    }

    /**
     * An annotation without a w:type cannot be dispatched.
     */
    final boolean isValid() {
        return kind != null && kind.length() > 0;
    }

    /**
     * A comment also needs its id, which ties it to its range start and end.
     */
    final boolean isComplete() {
        return isValid() && id >= 0;
    }

    final String getKind() {
        return kind;
    }

    /**
     * The aml:id, or -1 when it is missing or not a number.
     */
    final int getId() {
        return id;
    }

    final String getName() {
        return name;
    }

    /**
     * The first column of a column bookmark, or -1.
     */
    final int getFirstColumn() {
        return firstColumn;
    }

    /**
     * The last column of a column bookmark, or -1.
     */
    final int getLastColumn() {
        return lastColumn;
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
     * The creation date, or DateValue.MIN_VALUE when none is given.
     */
    final DateValue getDate() {
        return date;
    }

    /**
     * The numbering text a Word.Numbering annotation keeps from before the change.
     */
    final String getNumberingText() {
        return numberingText;
    }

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

    private String kind;
    private int id;
    private String name;
    private int firstColumn;
    private int lastColumn;
    private String author;
    private String initials;
    private DateValue date;
    private String numberingText;
}
