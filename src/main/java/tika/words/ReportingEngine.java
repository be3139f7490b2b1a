/*
 * Builds a report by passing a document and its data sources to the core Invoker engine, which
 * this class owns along with a KnownTypeSet built on the same engine. Every build wraps the
 * document in a character iterator and a node editor that share one fresh NodeMapper, so both work
 * over the same node mapping. Option flags are translated between ReportBuildOptions values and
 * the engine's own bits through a static table. The reflection optimization setting is a static
 * switch on Invoker and so affects every engine.
 */
package tika.words;

public class ReportingEngine {
    private tika.words.internal.Invoker coreEngine;
    private KnownTypeSet knownTypes;

    public ReportingEngine() {
    	coreEngine = new tika.words.internal.Invoker();
        knownTypes = new KnownTypeSet(coreEngine);
    }

    public boolean buildReport(Document document, Object dataSource) throws Exception
    {
        return buildReport(document, dataSource, null);
    }

    public boolean buildReport(Document document, Object dataSource, String dataSourceName) throws Exception
    {
        // Wraps the single source and name in one-element arrays, so a null name becomes an array
        // holding null rather than a null array.
        return buildReport(document, new Object[] {dataSource}, new String[] {dataSourceName});
    }

    public boolean buildReport(Document document, Object[] dataSources, String[] dataSourceNames) throws Exception
    {
        // Fails before any work if the document is null; data sources and names are not checked
        // here.
        tika.words.internal.CollectionUtil.requireNonNull(document, "document");

        // A new mapper per call keeps the node mappings of one build out of the next.
        NodeMapper referenceMapper = new NodeMapper();
        return this.coreEngine.invoke(
            dataSourceNames,
            ReportingEngine.toCoreDataSources(dataSources),
            new NodeCharIterator(document, referenceMapper),
            new WordNodeEditor(document, referenceMapper));
    }

    final boolean buildReportCore(Document document, Object dataSource, boolean allowMissingMembers) throws Exception
    {
        tika.words.internal.CollectionUtil.requireNonNull(document, "document");

        NodeMapper referenceMapper = new NodeMapper();
        // Uses the static entry point with an explicit missing-members flag instead of this
        // engine's options.
        return tika.words.internal.Invoker.invokeStatic(
            dataSource,
            allowMissingMembers,
            new NodeCharIterator(document, referenceMapper),
            new WordNodeEditor(document, referenceMapper));
    }

    @Override
    public final int hashCode()
    {
        return super.hashCode();
    }


    /**
     * Hands an Object[] argument to the core engine as its call site, then compares by identity.
     *
     * @see Object#equals(Object)
     */
    @Override
    public final boolean equals(Object otherObject)
    {
        Object[] calledSite = tika.words.internal.CollectionUtil.castTo(otherObject,Object[].class);
        coreEngine.setCallSite(calledSite);
        return super.equals(otherObject);
    }

    // Replaces convertible data sources by their core objects, copying the array only when needed.
    private static Object[] toCoreDataSources(Object[] dataSources)
    {
        if (dataSources == null)
            return null;

        // Starts as the caller's array and is cloned only at the first convertible element, so the
        // caller's array is never changed. With [a, c, b] where only c is convertible, the result
        // is a copy holding [a, c.toCore(), b]; with no convertible element, the original array is
        // returned.
        Object[] coreValue = dataSources;
        for (int i = 0; i < dataSources.length; i++)
        {
            CoreConvertible convertible = null;
            if ((convertible = tika.words.internal.CollectionUtil.castTo(dataSources[i], CoreConvertible.class))!=null)
            {
                if (coreValue == dataSources)
                    coreValue = (Object[])dataSources.clone();

                coreValue[i] = convertible.toCore();
            }
        }

        return coreValue;
    }

    public int getOptions()
    {
        // Maps the engine's bits back to ReportBuildOptions values through optionFlags.
        return tika.words.internal.CollectionUtil.fromFlagBits(coreEngine.getOptions(), optionFlags);
    }

    public void setOptions(int value)
    {
        coreEngine.setOptions(tika.words.internal.CollectionUtil.toFlagBits(value, optionFlags));
    }

    public KnownTypeSet getKnownTypes()
    {
        return knownTypes;
    }

    public static boolean getUseReflectionOptimization()
    {
        return tika.words.internal.Invoker.getUseReflectionOptimization();
    }

    public static void setUseReflectionOptimization(boolean value)
    {
        tika.words.internal.Invoker.setUseReflectionOptimization(value);
    }

    static
    {
        // Runs at class load, before any engine can read optionFlags. NONE has no entry because
        // its value sets no bit.
        optionFlags = new long [] { tika.words.internal.CollectionUtil.toFlag(1, ReportBuildOptions.ALLOW_MISSING_MEMBERS), tika.words.internal.CollectionUtil.toFlag(2, ReportBuildOptions.REMOVE_EMPTY_PARAGRAPHS), tika.words.internal.CollectionUtil.toFlag(4, ReportBuildOptions.INLINE_ERROR_MESSAGES) };
    }

    private static long[] optionFlags;
}
