package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;

/**
 * Groups consecutive underlined or hidden text runs into font runs with one position and one set
 * of effects, so each group gets its underline painted as one line.
 */
final class SpanGrouper {
    SpanGrouper(RenderState canvas) {
        this.canvas = canvas;
    }

    /**
     * An empty underline colour falls back to the brush resolved from the font colour.
     */
    private Color2 resolveStyle(Font font) throws Exception {
        Color2 result = font.getUnderlineColorValue();
        if (result.isEmpty())
            result = canvas.mapShading(font.getColorValue());

        return result;
    }

    final void processSpan(LayoutTextRun span) throws Exception {
        this.currentSpan = span;
        if (group == null) {
            // Only a span with positive width that is underlined or hidden opens a group.
            if (span.getRunWidth() > 0 && (span.hasUnderline() || span.getFont().getHidden()))
                group = new FontRunTracker(span, resolveStyle(span.getFont()));
        } else {
            Color2 spanStyle = resolveStyle(span.getFont());
            // A position change or a plain span closes the group; only an underlined span opens
            // the next.
            if (group.differsFromLast(span) || (!span.getFont().getHidden() && !span.hasUnderline())) {
                group.addRunWithVisitor(span, false, canvas);
                group = span.hasUnderline() ? new FontRunTracker(span, spanStyle) : null;
            } else if (group.differsInEffects(span, spanStyle)) {
                group.addRun(span, false);
                group.reset(span, spanStyle);
            }
        }

        if (group != null)
            group.appendRun(span);

        // A run that crosses a boundary ends its group with it.
        if (group != null && span.hasUnderline() && span.crossesBoundary()) {
            group.addRunWithVisitor(span, true, canvas);
            group = null;
        }
    }

    /**
     * Paints the open group, if any, with the last span seen.
     */
    final void flush() throws Exception {
        if (group != null) {
            group.addRunWithVisitor(currentSpan, currentSpan.hasUnderline() || currentSpan.getFont().getHidden(), canvas);
            group = null;
        }
    }

    /**
     * Underline types painted as two lines: double (3) and wavy double (43).
     */
    static boolean isDoubleLine(int underlineType) {
        return underlineType == 3 || underlineType == 43;
    }

    /**
     * Underline types painted as a wave: wavy (11), heavy wavy (27) and wavy double (43).
     */
    static boolean isSpecialUnderline(int underlineType) {
        switch (underlineType) {
            case 11:
            case 27:
            case 43:
                return true;
            default:
                return false;
        }
    }

    private RenderState canvas;
    private FontRunTracker group = null;
    private LayoutTextRun currentSpan;
}
