package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;


final class ErrorValue extends Value {
    ErrorValue(String message) {
        this.message = message;
    }

    static ErrorValue syntaxError() {
        return new ErrorValue("!Syntax Error");
    }

    /**
     * The name is upper-cased, so "intro" gives "!Undefined Bookmark, INTRO"; a null name throws.
     */
    static ErrorValue undefinedBookmark(String name) {
        return new ErrorValue(MessageFormatter.format("!Undefined Bookmark, {0}", name.toUpperCase()));
    }

    @Override
    final String asString() {
        return this.message;
    }

    @Override
    final int getType() {
        return 8;
    }

    private String message;
}
