package tika.words;

import tika.words.internal.DocumentSettings;
import tika.words.internal.PrinterFontMap;

//! Specifies options how the document should be saved to PCL format.
public class PclSaveOptions extends FixedPageSaveOptions
{
    //! Gets or sets the value specifying how the document should be saved.
    /*!
    Only the value 48 is accepted.
    */
    @Override
    public int getSaveFormat()
    {
        // The format is fixed at 48. The setter only validates the value and stores nothing.
        return 48;
    }
    @Override
    public void setSaveFormat(int value)
    {
        if(value != 48)
            throw new IllegalArgumentException("An invalid SaveFormat for this options type was chosen.");
    }

    //! Gets or sets a value determining whether transformed text and images should be rasterized before saving.
    /*!
    True by default.
    */
    public boolean getRasterizeTransformedElements()
    {
        // Defaults to true.
        return mRasterizeTransformedElements;
    }
    public void setRasterizeTransformedElements(boolean value)
    {
        mRasterizeTransformedElements = value;
    }

    //! Adds a printer font.
    /*!
    @param fontFullName Font name.
    @param fontPclName The short name in PCL format.
    */
    public void addPrinterFont (String fontFullName, String fontPclName)
    {
        // Mappings accumulate in the map that every renderer created later receives.
        mPrinterFonts.set(fontFullName, fontPclName);
    }

    //! Gets or sets the name of the fallback font.
    //! The default value is "Arial".
    public String getFallbackFontName()
    {
        return mFallbackFontName;
    }

    public void setFallbackFontName(String value)
    {
        // The value is stored as given, with no null check.
        mFallbackFontName = value;
    }

    //! Creates settings for the renderer.
    final DocumentSettings createMetafileRenderer(Document doc)
    {
        // Each call builds new settings. The boolean and fallback font name are read at call time,
        // so later option changes need a new call.
        DocumentSettings settings = new DocumentSettings(doc.getDocumentProperties());
        settings.setMetafileRenderingOptions(getMetafileRenderingOptions().createFor(doc,
                                                                                     getOptimizeOutput()));
        settings.setRasterizeTransformedElements(getRasterizeTransformedElements());
        settings.setPrinterFonts(mPrinterFonts);
        settings.setFallbackFontName(mFallbackFontName);
        return settings;
    }

    private boolean mRasterizeTransformedElements = true;
    private PrinterFontMap mPrinterFonts = new PrinterFontMap();
    private String mFallbackFontName = "Arial";
}
