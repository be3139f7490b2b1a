/*
 * Runs a parser over tokenized input and reports whether the resulting filter accepts the emitter.
 * The instance path decodes the option bits, replaces ValueSupplier arguments with their values,
 * and initializes a fresh DefaultContext with this invoker's shared InvocationState. It then
 * registers the default registry entries, sets the emitter flag and parses with the stored call
 * site. The static path only sets the emitter flag and parses with the given target. A null filter
 * counts as failure.
 */
package tika.words.internal;

public final class Invoker {
    /**
     * A new TagParser and DefaultContext are created on each call; the InvocationState, options
     * and call site on this instance carry over between calls.
     */
    public final boolean invoke(String[] format, Object[] args, Tokenizer tokenizer, Emitter emitter) throws Exception {
        TagParser parser;
        return invokeWith(format, args, (parser = new TagParser()), new DefaultContext(), tokenizer, emitter);
    }

    /**
     * The is_collection argument becomes the emitter flag, and the context is passed to the parser
     * without the initialization the instance path performs.
     */
    public static boolean invokeStatic(Object type, boolean is_collection, Tokenizer tokenizer, Emitter emitter) throws Exception
    {
        TagParser parser;
        return invokeStaticWith(type, is_collection, (parser = new TagParser()), new DefaultContext(), tokenizer, emitter);
    }


    private boolean invokeWith(String[] format, Object[] args, Parser parser, Context base_context, Tokenizer tokenizer, Emitter emitter) throws Exception {
        // Bit 0 selects text-only, bit 1 the emitter flag, bit 2 no argument types. For example,
        // options 5 sets text_only and no_arg_types and leaves is_dynamic false.
        boolean text_only = (options & (1)) != 0;
        boolean is_dynamic = (options & (1 << 1)) != 0;
        boolean no_arg_types = (options & (1 << 2)) != 0;

        // Initialization and default registration both happen before parse, so the parser receives
        // a context that already holds the resolved arguments and the default entries.
        base_context.initialize(context, resolveArgs(args), format, text_only, no_arg_types);
        base_context.getRegistry().getCache().register(RegistryEntries.DEFAULT);
        emitter.setFlag(is_dynamic);
        Filter2 filter;
        return checkResult(filter = parser.parse(base_context, tokenizer, emitter, callSite, no_arg_types), emitter);
    }



    // Replaces value suppliers by their values; copies the array only when something is replaced.
    private static Object[] resolveArgs(Object[]  placeholder) {
        if (placeholder == null) {
            return null;
        }
        Object [] results = placeholder;
        for(int i = 0;i < placeholder.length;i++) {
            ValueSupplier supplier;
            if( (supplier = Checks.safeCast(placeholder[i], ValueSupplier.class)) !=null ){
                // The caller's array is never written: the clone is made at the first supplier
                // found, and later suppliers write into that same copy. For example, [a, s, b]
                // with supplier s becomes a new array [a, s.getValue(), b].
                if(results == placeholder)
                    results = placeholder.clone();
                results[i] = supplier.getValue();
            }
        }
        return results;
    }


    private static boolean invokeStaticWith(Object invocationTarget, boolean is_dynamic, Parser parser, Context context, Tokenizer tokenizer, Emitter emitter) throws Exception
    {
        emitter.setFlag(is_dynamic);
        return checkResult(parser.parse(context, tokenizer, emitter, invocationTarget), emitter);
    }

    private static boolean checkResult(Filter2 filter, Emitter emitter) throws Exception
    {
        // A null filter yields false without consulting the emitter.
        return filter != null? filter.accepts(emitter):false;
    }

    public final void setCallSite(Object[] call_site) {
        PathGeometry g;
        // When PathGeometry.parse returns null, the previously stored call site is kept.
        if((g = PathGeometry.parse(call_site)) != null)
            this.callSite = g;
    }

    private PathGeometry callSite;

    public final int getOptions() {
        return options;
    }

    public final void setOptions(int value) {
        options = value;
    }

    private int options;

    public final InvocationState getContext() {
        return context;
    }

    /**
     * One state object per Invoker, shared by every invoke call and exposed as the same instance
     * through getContext.
     */
    private InvocationState context = new InvocationState();

    public static boolean getUseReflectionOptimization() {
        return useReflectionOptimization;
    }

    public static void setUseReflectionOptimization(boolean value) {
        useReflectionOptimization = value;
    }

    /**
     * Static and volatile, so a change through the setter applies to all Invoker instances and is
     * visible across threads; it starts as true.
     */
    private static volatile boolean useReflectionOptimization = true;
}
