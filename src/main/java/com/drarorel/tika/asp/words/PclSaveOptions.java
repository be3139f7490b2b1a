package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Host;

/// <summary>
/// Allows to control how the document is rendered when saving to PCL format.
/// </summary>
public class PclSaveOptions extends FixedPageSaveOptions {
    /// <summary>
    /// Specifies the format in which the document will be saved.
    /// </summary>
    @Override
    public int getSaveFormat() {
        // The format is fixed at 48 for this options type.
        return SaveFormat.PCL;
    }

    /// <summary>
    /// Only the PCL save format is accepted.
    /// </summary>
    @Override
    public void setSaveFormat(int value) {
        // Passing 48 changes nothing; every other value throws.
        if (value != 48)
            throw new IllegalArgumentException("An invalid SaveFormat for this options type was chosen.");
    }

    /// <summary>
    /// When set to true, transformed elements are rasterized.
    /// </summary>
    /// <remarks>
    /// <para>The default value is true.</para>
    /// </remarks>
    public boolean getRasterizeTransformedElements() {
        return rasterizeTransformedElements;
    }

    public void setRasterizeTransformedElements(boolean value) {
        rasterizeTransformedElements = value;
    }

    /// <summary>
    /// Adds one printer font into its substitution collection.
    /// </summary>
    /// <remarks>
    /// <para>Maps a document font name to the printer font name to be used.</para>
    /// <para>See also <see cref="getFallbackFontName"/>.</para>
    /// </remarks>
    public void addPrinterFont(String fontFullName, String fontPclName) {
        // Keys are document font names, and values are the printer font names used for them.
        printerFontMap.put(fontFullName, fontPclName);
    }

    /// <summary>
    /// Name of a font to be used when a particular font is not found among the list of
    /// available printer fonts (see <see cref="addPrinterFont(String ,String)"/>).
    /// </summary>
    /// <remarks>
    /// <para>The default value is &quot;Arial&quot;.</para>
    /// </remarks>
    public String getFallbackFontName() {
        return fallbackFontName;
    }

    public void setFallbackFontName(String value) {
        fallbackFontName = value;
    }

    /**
     * Builds a new renderer from the option values current at call time. Rendering options are
     * resolved against the given document and the optimize-output flag.
     */
    final Host createMetafileRenderer(com.drarorel.tika.asp.words.Document document) {
        Host renderer = new Host(document.getCustomProperties());

        renderer.setRenderingOptions(getMetafileRenderingOptions().createRenderingOptions(document, getOptimizeOutput()));
        renderer.setRasterizeTransformedElements(getRasterizeTransformedElements());

        renderer.setPrinterFontMap(printerFontMap);
        renderer.setFallbackFontName(fallbackFontName);
        renderer.setWarningCallback(new WarningCallbackAdapter(document.getWarningCallback()));

        return renderer;
    }

    /**
     * Defaults are rasterizing on and Arial as the fallback font, as the property remarks state.
     */
    private boolean rasterizeTransformedElements = true;
    private com.drarorel.tika.asp.words.internal.EndMarkerMap<String> printerFontMap = new com.drarorel.tika.asp.words.internal.EndMarkerMap<String>();
    private String fallbackFontName = "Arial";
}
