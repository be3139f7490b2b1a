/*
 * Caches one lazily built instance of each chart formatting and layout helper, all constructed
 * from the RenderContext given to the constructor. Every getter builds its helper on the first
 * call and returns that same instance afterwards, so helpers that read the context at construction
 * keep what they saw then. Apart from construction, none of the getters depends on another or on
 * call order.
 */
package tika.words;

final class PartFactoryCache
{
    /**
     * Kept only to be passed to each helper's constructor, so one cache serves exactly one
     * context.
     */
    PartFactoryCache(RenderContext context)
    {
        this.context = context;
    }

    /**
     * Returns the cached ChartTextStyles, creating it on first use.
     */
    final ChartTextStyles getTextStyles() throws Exception
    {
        // If the ChartTextStyles constructor throws, the exception propagates and the field stays
        // null, so the next call tries to build it again.
        if(this.textStyles == null)
            this.textStyles = new ChartTextStyles(this.context);

        return this.textStyles;
    }

    /**
     * Returns the cached PresetAxisLayout, creating it on first use.
     */
    final PresetAxisLayout getPresetAxisLayout()
    {
        if(this.presetAxisLayout == null)
            this.presetAxisLayout = new PresetAxisLayout(this.context);

        return this.presetAxisLayout;
    }

    final DefaultAxisStyle getDefaultAxisStyle()
    {
        if(this.defaultAxisStyle == null)
            this.defaultAxisStyle = new DefaultAxisStyle(this.context);

        return this.defaultAxisStyle;
    }

    final StyleFactory getStyleFactory()
    {
        if(this.styleFactory == null)
            this.styleFactory = new StyleFactory(this.context);

        return this.styleFactory;
    }

    final DefaultStyleSeries getDefaultStyleSeries()
    {
        if(this.defaultStyleSeries == null)
            this.defaultStyleSeries = new DefaultStyleSeries(this.context);

        return this.defaultStyleSeries;
    }

    final DefaultStyleTable getDefaultStyleTable()
    {
        // DefaultStyleTable picks its style entry from the context's chart index while it is being
        // constructed, so later calls return the style for the index seen on the first call. The
        // first call also triggers the static style registry fill.
        if(this.defaultStyleTable == null)
            this.defaultStyleTable = new DefaultStyleTable(this.context);

        return this.defaultStyleTable;
    }

    final ChartPointFormat getPlainPointFormat()
    {
        // Created with the flag false; getFlaggedPointFormat builds a separate instance with true,
        // and each is cached independently.
        if(this.plainPointFormat == null)
            this.plainPointFormat = new ChartPointFormat(this.context, false);

        return this.plainPointFormat;
    }

    final ChartPointFormat getFlaggedPointFormat()
    {
        if(this.flaggedPointFormat == null)
            this.flaggedPointFormat = new ChartPointFormat(this.context, true);

        return this.flaggedPointFormat;
    }

    final ChartDefaultFormats getDefaultFormats()
    {
        if(this.defaultFormats == null)
            this.defaultFormats = new ChartDefaultFormats(this.context);

        return this.defaultFormats;
    }

    final DefaultChartStyle getDefaultChartStyle()
    {
        if(this.defaultChartStyle == null)
            this.defaultChartStyle = new DefaultChartStyle(this.context);

        return this.defaultChartStyle;
    }

    final NullableSeries getNullableSeries()
    {
        if(this.nullableSeries == null)
            this.nullableSeries = new NullableSeries(this.context);

        return this.nullableSeries;
    }

    final CustomNode getCustomNode()
    {
        if(this.customNode == null)
            this.customNode = new CustomNode(this.context);

        return this.customNode;
    }

    /**
     * Returns the cached SeriesIndexer, creating it on first use.
     */
    final SeriesIndexer getSeriesIndexer()
    {
        if(this.seriesIndexer == null)
            this.seriesIndexer = new SeriesIndexer(this.context);

        return this.seriesIndexer;
    }

    final SeriesSelector getSeriesSelector()
    {
        if(this.seriesSelector == null)
            this.seriesSelector = new SeriesSelector(this.context);

        return this.seriesSelector;
    }

    /**
     * Returns the cached StyleFactory2, creating it on first use.
     */
    final StyleFactory2 getStyleFactory2()
    {
        if(this.styleFactory2 == null)
            this.styleFactory2 = new StyleFactory2(this.context);

        return this.styleFactory2;
    }

    final TickLayout getTickLayout()
    {
        if(this.tickLayout == null)
            this.tickLayout = new TickLayout(this.context);

        return this.tickLayout;
    }

    final PlainLayout getPlainLayout()
    {
        if(this.plainLayout == null)
            this.plainLayout = new PlainLayout(this.context);

        return this.plainLayout;
    }

    final ValueLabelLayout getValueLabelLayout()
    {
        if(this.valueLabelLayout == null)
            this.valueLabelLayout = new ValueLabelLayout(this.context);

        return this.valueLabelLayout;
    }

    final DefaultStyles getDefaultStyles()
    {
        if(this.defaultStyles == null)
            this.defaultStyles = new DefaultStyles(this.context);

        return this.defaultStyles;
    }

    final RenderContextPart getRenderContextPart()
    {
        if(this.renderContextPart == null)
            this.renderContextPart = new RenderContextPart(this.context);

        return this.renderContextPart;
    }

    /**
     * Package-visible and mutable; each cache gets its own value from toFloatValue(5) when
     * constructed.
     */
    float defaultSpacing = tika.words.internal.CollectionUtil.toFloatValue(5);
    /**
     * Every helper built by this cache receives this same context.
     */
    private RenderContext context;
    private ChartTextStyles textStyles;
    private PresetAxisLayout presetAxisLayout;
    private DefaultAxisStyle defaultAxisStyle;
    private StyleFactory styleFactory;
    private DefaultStyleSeries defaultStyleSeries;
    private DefaultStyleTable defaultStyleTable;
    private ChartPointFormat plainPointFormat;
    private ChartPointFormat flaggedPointFormat;
    private ChartDefaultFormats defaultFormats;
    private DefaultChartStyle defaultChartStyle;
    private NullableSeries nullableSeries;
    private CustomNode customNode;
    private SeriesIndexer seriesIndexer;
    private SeriesSelector seriesSelector;
    private StyleFactory2 styleFactory2;
    private TickLayout tickLayout;
    private PlainLayout plainLayout;
    private ValueLabelLayout valueLabelLayout;
    private DefaultStyles defaultStyles;
    private RenderContextPart renderContextPart;
}
