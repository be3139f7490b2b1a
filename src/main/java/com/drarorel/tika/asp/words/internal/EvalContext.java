package com.drarorel.tika.asp.words.internal;

/**
 * What the expressions of a template are evaluated against: the data sources and their names,
 * the known types, the variables the template declares (foreach variables, var tags) and the
 * scope handlers asked for member reads and calls. The parser compiles the text of each tag's
 * expression through it.
 */
interface EvalContext {
    /**
     * Sets the run up: the known types, the data sources with their names (a null or empty name
     * makes the members of that source readable by their own names), and the run options.
     */
    void init(InvocationContext context, Object[] dataSources, String[] names, boolean reportDiagnostics,
            boolean truncate);

    /**
     * The handlers asked for member reads and calls.
     */
    ScopeContext getScope();

    /**
     * Compiles the text of an expression; names are bound to the variables declared at this
     * point.
     */
    EvaluableNode compile(String text) throws Exception;

    /**
     * Declares a variable from here on; a null name declares an item whose members are read by
     * their own names (a foreach without a variable name).
     */
    NamedValue declare(String name);

    /**
     * Ends the scope of the variables declared since the given mark (see getMark).
     */
    void release(int mark);

    /**
     * The number of variables declared now.
     */
    int getMark();

    /**
     * Whether a tag whose value is missing is removed rather than reported.
     */
    boolean isTruncate();
}
