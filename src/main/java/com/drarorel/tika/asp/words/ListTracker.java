/*
 * Keeps a stack of ListConverter states that starts with a null root. pushState replaces the top
 * entry rather than adding one, so nesting needs pushRoot first. currentState returns null while
 * the top slot is unfilled.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ObjectStack;

final class ListTracker {
    private ObjectStack<ListConverter> stack = new ObjectStack<>();

    ListTracker() {
        this.pushRoot();
    }

    final void pushRoot() {
        this.stack.push(null);
    }

    final void popCurrent() {
        this.stack.size();
        this.stack.pop();
    }

    final void pushState(DocumentBuilder builder, StyleApplier listStyle, ResourceLoader images, String baseUri, double defaultFontSize, boolean writeFontStyle) {
        this.currentState();
        ListConverter state = new ListConverter(builder, listStyle, images, baseUri, defaultFontSize, writeFontStyle);
        this.stack.pop();
        this.stack.push(state);
    }

    final ListConverter currentState() {
        this.stack.size();
        return this.stack.peek();
    }
}
