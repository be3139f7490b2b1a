package tika.words;

import tika.words.internal.FontFactory;
import tika.words.internal.Glyph2;
import tika.words.internal.OutputSink;

final class ElementContext
{
    ElementContext(Glyph2 document, long bitmapId, boolean visible, 
                   IWarningCallback warningCallback, FontFactory resources)
    {
        this.document = document;
        this.bitmapId = bitmapId;
        this.visible = visible;
        this.warningCallback = warningCallback;
        this.resources = resources;
    }
    
    /**
     * Renders with fixed options: anti-aliasing on, 72 dpi, GDI EMF renderer off. The int format
     * is converted by FileFormatUtil.toSaveFormat.
     */
    final void render(OutputSink output, int format) throws Exception
    {
        ImageSaveOptions options;
        (options = new ImageSaveOptions(FileFormatUtil.toSaveFormat(format))).setUseGdiEmfRenderer(false);
        options.setUseAntiAliasing(true);
        options.setResolution(72.0f);
        options.setOptimizeOutput2(false);
    
        ImageSaver.save(document, bitmapId, output, options, warningCallback, resources);
    }
    
    final long getBitmapId()
    {
        return bitmapId;
    }
    
    final Glyph2 getDocument()
    {
        return document;
    }
    
    final boolean isVisible()
    {
        return visible;
    }
    
    /**
     * The initializer is always overwritten by the constructor.
     */
    private long bitmapId = 0;
    private Glyph2 document;
    private boolean visible;
    private IWarningCallback warningCallback;
    private FontFactory resources;
}
