/*
 * Abstract base that stores a revision's author name and change time; both can be replaced after
 * construction. Values are stored as given with no checks, so a null author or date stays null.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DateValue;

/**
 * The author and date shared by every kind of revision: inserted or deleted content, moved
 * content and formatting changes.
 */
abstract class RevisionContainer {
    /**
     * @param dateTime the time of the change; DateValue.MIN_VALUE when it is not known
     */
    RevisionContainer(String author, DateValue dateTime) {
        this.author = author;
        this.dateTime = dateTime;
    }

    final String getAuthor() {
        return author;
    }

    final void setAuthor(String value) {
        author = value;
    }

    final DateValue getDateTime() {
        return dateTime;
    }

    final void setDateTime(DateValue value) {
        dateTime = value;
    }

    private String author;
    private DateValue dateTime;
}
