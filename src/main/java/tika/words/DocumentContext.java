/*
 * Supplies a document's rendering context and creates missing helpers on first use. The theme
 * comes from the document; if that is null, a default ThemeLoader theme is loaded on the first
 * getCursor call. A null chart context is replaced by a ShapeRenderSettings in getStyles, and the
 * text effect renderer is built lazily in getTheme. getSettings goes through getStyles, so it
 * works even when no chart context was passed in.
 */
package tika.words;

final class DocumentContext implements ContextHolder
{
    DocumentContext(DocumentBase document, LayoutContext3 chartContext)
    {
        this.document = document;
        this.theme = document.getThemeData();
        // The FontResolver2 built here is the object getFactory returns.
        this.settings = new FontResolver2(document);
        this.chartContext = chartContext;
    }


    /// Creates the default theme.
    private static Theme createDefaultTheme() throws Exception
    {
        ThemeLoader loader;

        loader = new ThemeLoader();
        return loader.getTheme();
    }


    @Override
    public final tika.words.internal.TextPrinter getSettings() /*override sealed*/
    {
        return getStyles().getSettings();
    }

    @Override
    public final RendererFactory getFactory() /*override sealed*/
    {
        return settings;
    }

    @Override
    public final StyleSheet getCursor() throws Exception /*override sealed*/
    {
        // A null theme, whether it came from the document or from setCursor(null), makes this call
        // load a fresh default.
        if (theme == null)
        {
            theme = createDefaultTheme();
        }

        return theme;
    }

    @Override
    public final void setCursor(StyleSheet cursor)
    {
        this.theme = cursor;
    }

    @Override
    public final LayoutContext3 getStyles()
    {
        if (chartContext == null)
        {
            chartContext = new ShapeRenderSettings();
        }

        return chartContext;
    }


    @Override
    public final TextEffectRenderer getTheme()
    {
        if (layoutCache == null)
        {
            layoutCache = new TextEffectRenderer();
        }

        return layoutCache;
    }

    @Override
    public final DocumentBase getDocument()/*override sealed*/
    {
        return document;
    }

    private DocumentBase document;
    private StyleSheet theme;
    private LayoutContext3 chartContext;
    private TextEffectRenderer layoutCache;
    private RendererFactory settings;
}
