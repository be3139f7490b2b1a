/*
 * Runs a template either from source lines or from a prepared tag object. Each run sets up a fresh
 * TagParser and DefaultEvalContext and binds them to a result Cursor and a SerializationSink to
 * get a NodeFilter statement, which then accepts the sink. Instance options choose diagnostics,
 * change tracking and truncation, while the reflection-optimization switch is a static value
 * shared by every instance.
 */
package com.drarorel.tika.asp.words.internal;

public final class Invoker {
    public final boolean execute(String[] code, Object[] settings, Cursor result, SerializationSink sink) throws Exception {
        TagParser tagParser = new TagParser();
        DefaultEvalContext evalContext = new DefaultEvalContext();
        return executeInternal(code, settings, tagParser, evalContext, result, sink);
    }

    public static boolean execute(Object tag, boolean options, Cursor result, SerializationSink sink) throws Exception {
        TagParser tagParser = new TagParser();
        DefaultEvalContext evalContext = new DefaultEvalContext();
        return executeObject(tag, options, tagParser, evalContext, result, sink);
    }

    private boolean executeInternal(String[] code, Object[] settings, Binder tagParser, EvalContext evalContext, Cursor result, SerializationSink sink) throws Exception {
        // Bit 0x1 turns on diagnostics, 0x2 turns on change tracking on the sink, and 0x4 turns on
        // truncation; for example, options 5 enables diagnostics and truncation but not tracking.
        boolean reportDiagnostics = ((this.options & 0x1) != 0);
        boolean showStack = ((this.options & 0x2) != 0);
        boolean truncate = ((this.options & 0x4) != 0);
        evalContext.init(this.context, unwrapArgs(settings), code, reportDiagnostics, truncate);
        // Registers the MarkerTable entries with the scope's dispatcher after init and before
        // binding.
        evalContext.getScope().getDispatcher().add(MarkerTable.entries);
        sink.setTrackChanges(showStack);
        NodeFilter statement = tagParser.bind(evalContext, result, sink, this.customHandler, truncate);
        return checkResult(statement, sink);
    }

    private static Object[] unwrapArgs(Object[] args) {
        if (args == null)
            return null;
        // Copy on write: the caller's array is cloned only when the first Supplier is found, so
        // [a, s, b] becomes a new array [a, s.get(), b], while an array without suppliers is
        // returned as is.
        Object[] result = args;
        for (int i = 0; i < args.length; i++) {
            Supplier supplier = NodeUtils.<Supplier>castTo(args[i], Supplier.class);
            if (supplier != null) {
                if (result == args)
                    result = args.clone();
                result[i] = supplier.get();
            }
        } 
        return result;
    }

    private static boolean executeObject(Object tag, boolean showStack, Binder tagParser, EvalContext evalContext, Cursor result, SerializationSink sink) throws Exception {
        sink.setTrackChanges(showStack);
        NodeFilter statement = tagParser.bind(evalContext, result, sink, tag);
        return checkResult(statement, sink);
    }

    private static boolean checkResult(NodeFilter statement, SerializationSink sink) throws Exception {
        // A bind that produced no statement counts as failure.
        if (statement == null)
            return false;
        return statement.accept(sink);
    }

    public final void setCustomHandler(Object[] handlerList) {
        ShapeData handler = ShapeData.fromArray(handlerList);
        // If the array yields no handler, the previous handler is kept.
        if (handler != null)
            this.customHandler = handler;
    }

    public final int getOptions() {
        return this.options;
    }

    public final void setOptions(int value) {
        this.options = value;
    }

    public final InvocationContext getContext() {
        return this.context;
    }

    public static boolean getUseReflectionOptimization() {
        return useReflectionOptimization;
    }

    public static void setUseReflectionOptimization(boolean value) {
        useReflectionOptimization = value;
    }

    private InvocationContext context = new InvocationContext();

    private ShapeData customHandler;

    private static volatile boolean useReflectionOptimization = true;

    private int options;
}
