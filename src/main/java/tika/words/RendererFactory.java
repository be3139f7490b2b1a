package tika.words;

import tika.words.internal.SizedFont;

/**
 * Creates sized fonts for font keys.
 */
interface RendererFactory
{
    /**
     * Returns a SizedFont for each FontKey; creation may throw checked exceptions.
     */
    SizedFont createRenderer(FontKey p0) throws Exception;
}
