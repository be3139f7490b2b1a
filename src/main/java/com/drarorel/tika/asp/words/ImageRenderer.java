/*
 * Holds a drawable, an id and a visibility flag, and renders that drawable to an output through
 * ImageExporter.save. The warning callback and font factory given to the constructor are passed on
 * to every save.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FontFactory;
import com.drarorel.tika.asp.words.internal.Drawable;
import com.drarorel.tika.asp.words.internal.InputSource;

final class ImageRenderer
{
    ImageRenderer(Drawable document, long bitmapId, boolean visible, 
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
     * is converted by FileFormatUtil.toSaveFormatCode.
     */
    final void render(InputSource output, int format) throws Exception
    {
        ImageSaveOptions options;
        (options = new ImageSaveOptions(FileFormatUtil.toSaveFormatCode(format))).setUseGdiEmfRenderer(false);
        options.setUseAntiAliasing(true);
        options.setResolution(72.0f);
        options.setOptimizeOutputFlag(false);
    
        // Each call builds new options, so one render never sees settings from an earlier one.
        ImageExporter.save(document, bitmapId, output, options, warningCallback, resources);
    }
    
    final long getPackedSize()
    {
        // Returns the id passed to the constructor, unchanged.
        return bitmapId;
    }
    
    final Drawable getDocument()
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
    private Drawable document;
    private boolean visible;
    private IWarningCallback warningCallback;
    private FontFactory resources;
}
