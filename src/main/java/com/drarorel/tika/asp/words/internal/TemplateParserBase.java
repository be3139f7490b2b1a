package com.drarorel.tika.asp.words.internal;

/**
 * Base of the template-tag parser. It owns the walk over the template text (a Cursor over the
 * document) and hands the subclass a view of the current character and of the place it stands in
 * (shape, chart title, chart series name, axis title). The subclass reads tags in parse(); a
 * PreconditionFailure raised while it does so is reported with the text formatError gives it, so
 * the message names the tag being read.
 */
abstract class TemplateParserBase {
    private CursorState scope;

    /**
     * Reads every tag of the template text. Called once per walk by parseCursor.
     */
    protected abstract void parse() throws Exception;

    /**
     * Decorates the message of a failure raised while parsing, e.g. with the description of the
     * tag being read. Text raised outside a tag may come back unchanged.
     */
    protected abstract String formatError(String text);

    /**
     * Walks the template text of the given cursor: parse() runs over it, and a PreconditionFailure
     * it raises is raised again with the message formatError makes of it.
     */
    protected final void parseCursor(Cursor cursor) throws Exception {
        scope = new CursorState(cursor);
        try {
            parse();
        } catch (PreconditionFailure e) {
            PreconditionFailure decorated = new PreconditionFailure(formatError(e.getMessage()));
            decorated.initCause(e);
            throw decorated;
        }
    }

    /**
     * The place of the current character of the walk. Valid while parseCursor runs.
     */
    final CursorState currentScope() {
        return scope;
    }

    /**
     * The parser's view of the cursor: the current character, the sources where a tag opens and
     * closes, and the chart place the character stands in. The three chart places are the chart
     * title (where a foreach makes the chart a data-bound one), a series name and an axis title.
     */
    static final class CursorState {
        private final Cursor cursor;

        CursorState(Cursor cursor) {
            this.cursor = cursor;
        }

        /**
         * The current character; '\uffff' stands for non-text content.
         */
        final char peekChar() {
            return cursor.getChar();
        }

        /**
         * Moves to the next character; false at the end of the text.
         */
        final boolean moveNext() {
            return cursor.moveNext();
        }

        /**
         * The source at the start of the current run, where a tag may open; null where there is
         * none, so a "<<" there is plain text.
         */
        final ValueSource readOpenSource() {
            return cursor.createStartCursor();
        }

        /**
         * The source at the end of the current run, where a tag may close; null where there is
         * none.
         */
        final ValueSource readCloseSource() {
            return cursor.createEndCursor();
        }

        /**
         * The chart node the current character lies in, or null outside a chart. A change of it
         * tells the parser that reading has left a chart.
         */
        final Object getSource() {
            return cursor.getPayload();
        }

        /**
         * Whether the current character lies in a shape (an image or barcode container).
         */
        final boolean isInImage() {
            return cursor.isInShape();
        }

        /**
         * Whether the current character lies in a chart title, where a foreach tag binds the
         * chart's data.
         */
        final boolean isInForeachChart() {
            return cursor.hasChartTitle();
        }

        /**
         * Whether the current character lies in a chart series name (where x, y, size, pointColor,
         * seriesColor and removeif tags stand).
         */
        final boolean isInChartTitle() {
            return cursor.hasChartSeries();
        }

        /**
         * Whether the current character lies in a chart axis title, the third text place of a
         * chart.
         */
        final boolean isInSeriesName() {
            return cursor.hasAxisTitle();
        }

        /**
         * The index of the series whose name holds the current character; -1 outside a series.
         */
        final int getSeriesIndex() {
            return cursor.getIndex();
        }
    }
}
