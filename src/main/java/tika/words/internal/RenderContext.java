/*
 * Bundles one document with its settings and the text measurer, font registry and resource cache
 * built for it, and routes log messages to the settings' logger.
 */
package tika.words.internal;

final class RenderContext
{
    RenderContext(Document2 document, DocumentSettings settings)
    {
        this.document = document;
        this.settings = settings;
        // document and settings are assigned before the helpers that receive this are built, so
        // those fields are already set when the helpers get the context.
        textMeasurer = new TextMeasurer(this);
        fontRegistry = new FontRegistry(settings.getFontSettings());
        resources = new ResourceCache(this);
    }

    final void log(int level, String message)
    {
        settings.getLogger().report(level,
            13, message);
    }

    final Document2 getDocument()
    {
        return document;
    }

    final DocumentSettings getSettings()
    {
        return settings;
    }

    final TextMeasurer getTextMeasurer()
    {
        return textMeasurer;
    }

    final FontRegistry getFontRegistry()
    {
        return fontRegistry;
    }

    final ResourceCache getResources()
    {
        return resources;
    }

    private Document2 document;
    private DocumentSettings settings;
    private TextMeasurer textMeasurer;
    private FontRegistry fontRegistry;
    private ResourceCache resources;
}
