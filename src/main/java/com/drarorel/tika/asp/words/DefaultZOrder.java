/*
 * Reports a constant z-order of 0 for every shape that uses it.
 */
package com.drarorel.tika.asp.words;

final class DefaultZOrder implements ZOrderable {
    @Override
    public final int getZOrder_IShape() {
        return 0;
    }
}
