/*
 * Both methods return nothing, so a sink cannot report back whether it kept a warning.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Receives the warnings raised while shapes, images and fonts are drawn or converted. Both calls
 * take two codes first (the warning kind and the source that raised it); drawText takes the
 * finished message, drawTextWithData a format with one value for its "{0}".
 */
public interface ShapeSink {
    void drawText(int x, int y, String text);

    void drawTextWithData(int x, int y, String text, Object data);
}
