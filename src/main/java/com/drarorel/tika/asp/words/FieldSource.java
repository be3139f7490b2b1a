package com.drarorel.tika.asp.words;

/**
 * Where a field result takes its formatting from: the node whose properties it copies, and the
 * applier that sets that formatting on a result range.
 */
interface FieldSource
{
    /**
     * The node whose formatting the result takes, or null when there is none.
     */
    Inline getSourceNode();

    /**
     * The applier that formats a result range, or null when the result keeps its own formatting.
     */
    FieldFormatApplier getFormatApplier() throws Exception;
}
