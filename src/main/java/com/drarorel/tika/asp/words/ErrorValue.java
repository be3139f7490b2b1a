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
     * A function given more or fewer arguments than it takes: reported as a syntax error, which is
     * what a formula field shows for a malformed call.
     */
    static ErrorValue wrongArgumentCount() {
        return syntaxError();
    }

    /**
     * A function given an argument of a kind it cannot take (text where a number is needed):
     * reported as a syntax error as well.
     */
    static ErrorValue invalidArgument() {
        return syntaxError();
    }

    /**
     * An error that shows the given text as it is, such as the text of a value an operator or
     * function cannot take.
     */
    static ErrorValue fromText(String text) {
        return new ErrorValue(text);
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
