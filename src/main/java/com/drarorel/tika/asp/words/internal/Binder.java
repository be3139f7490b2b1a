package com.drarorel.tika.asp.words.internal;

/**
 * Binds a template to its data: reads the template text the cursor walks, compiles its tags with
 * the evaluation context and gives the statement that, run against the sink, writes the report.
 * A null statement means the template holds nothing to run.
 */
interface Binder {
    /**
     * Binds the template for a run over named data sources.
     *
     * @param evalContext   the evaluation context, already holding the data sources and names
     * @param cursor        the walk over the template text
     * @param sink          the document side the statement writes to
     * @param customHandler the user's member-access handlers, or null
     * @param truncate      whether tags whose value is missing are removed rather than reported
     */
    NodeFilter bind(EvalContext evalContext, Cursor cursor, SerializationSink sink, ShapeData customHandler,
            boolean truncate) throws Exception;

    /**
     * Binds the template for a run over one data object given as it is.
     */
    NodeFilter bind(EvalContext evalContext, Cursor cursor, SerializationSink sink, Object tag) throws Exception;
}
