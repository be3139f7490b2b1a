/*
 * FieldCharChecker that accepts every field char, exposed as one shared instance behind a private
 * constructor.
 */
package com.drarorel.tika.asp.words;

final class AcceptAllFieldFilter
        implements FieldCharChecker {
    private AcceptAllFieldFilter() {
    }

    @Override
    public final boolean accept(FieldChar fieldChar) {
        return true;
    }

    static FieldCharChecker instance
            = new AcceptAllFieldFilter();
}
