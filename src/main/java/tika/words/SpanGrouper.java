package tika.words;

/**
 * Groups consecutive underlined or hidden spans into runs with one position and one set of
 * effects.
 */
final class SpanGrouper {
    SpanGrouper(RenderStateStack styleFactory) {
        this.styleFactory = styleFactory;
    }

    /**
     * An empty underline colour falls back to the brush resolved from the font colour.
     */
    private tika.words.internal.ColorValue resolveStyle(Font font) {
        var result = font.getUnderlineColorValue();
        if (result.isEmpty())
            result = styleFactory.resolveBrush(font.getColorValue());

        return result;
    }

    final void process(TextRun5 span) throws Exception {
        this.currentSpan = span;
        if (group == null) {
            // Only a span with positive width that is underlined or hidden opens a group.
            if (span.getRunWidth() > 0 && (span.hasUnderline() || span.getFont().getHidden()))
                group = new TextRunBuilder(span, resolveStyle(span.getFont()));
        } else {
            var spanStyle = resolveStyle(span.getFont());
            // A position change or a plain span closes the group; only an underlined span opens
            // the next.
            if (group.differsInPosition(span) || (!span.getFont().getHidden() && !span.hasUnderline())) {
                group.addRunWith(span, false, styleFactory);
                group = span.hasUnderline() ? new TextRunBuilder(span, spanStyle) : null;
            } else {
                if (group.differsInEffects(span, spanStyle)) {
                    group.addRun(span, false);
                    group.reset(span, spanStyle);
                }
            }
        }

        if (group != null)
            group.append(span);

        if (span.hasUnderline() && span.crossesBoundary()) {
            group.addRunWith(span, true, styleFactory);
            group = null;
        }
    }

    final void flush() throws Exception {
        if (group != null) {
            group.addRunWith(currentSpan, currentSpan.hasUnderline() || currentSpan.getFont().getHidden(), styleFactory);
            group = null;
        }
    }

    static boolean isPairUnderline(int underlineType) {
        return underlineType == 3 || underlineType == 43;
    }

    static boolean isWordUnderline(int underlineType) {
        switch (underlineType) {
            case 11:
            case 27:
            case 43:
                return true;
            default:
                return false;
        }
    }

    private RenderStateStack styleFactory;
    private TextRunBuilder group = null;
    private TextRun5 currentSpan;
}
