/*
 * Pairs a rendered string with a Rect; the constructor sets both and the two getters return them
 * unchanged.
 */
package tika.words;

import tika.words.internal.Rect;

final class RenderResult {

    RenderResult(String content, Rect style) {

        this.content = content;
        this.style = style;
    }

    final String getContent() {

        return this.content;
    }

    final Rect getStyle() {

        return this.style;
    }

    private String content;
    private Rect style;
}
