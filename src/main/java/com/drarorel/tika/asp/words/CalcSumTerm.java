/*
 * Selector part rendered with a " + " separator before its selector, both in CSS text and in its
 * key, so a selector rendered as "p" becomes " + p".
 */
package com.drarorel.tika.asp.words;

final class CalcSumTerm extends SelectorPart {
    public CalcSumTerm(Selector selector) {
        super(selector);
    }

    @Override
    final String toCss(boolean css3) {
        return new StringBuilder(" + ").append(getSelector().toCss(css3)).toString();
    }

    @Override
    final String buildKey() {
        return new StringBuilder(" + ").append(getSelector().buildKey()).toString();
    }
}
