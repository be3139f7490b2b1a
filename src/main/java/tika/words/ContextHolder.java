package tika.words;

import tika.words.internal.TextPrinter;

/**
 * Holds context objects and the document they belong to.
 */
interface ContextHolder
{
    TextPrinter getSettings();
    
    RendererFactory getFactory();
    
    /**
     * getCursor, setCursor and getDocument may throw; the other getters declare no checked
     * exception.
     */
    ColorContext getCursor() throws Exception;
    
    void setCursor(ColorContext p0) throws Exception;
    
    LayoutContext3 getStyles();
    
    TextEffectRenderer getTheme();
    
    DocumentBase getDocument() throws Exception;
}
