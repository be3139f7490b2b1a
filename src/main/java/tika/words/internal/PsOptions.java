/*
 * Holds PostScript output settings: the converter options for generated images, built from the
 * given font factory, and a JPEG quality that defaults to 95.
 */
package tika.words.internal;

public final class PsOptions extends OutputOptions
{
    public PsOptions(FontFactory fontFactory)
    {
        imageStrategy = new ConverterOptions(fontFactory);
    }

    private int jpegQuality = 95;

    /**
     Gets options for images that are generated on Postscript conversion.
     */
    public final ConverterOptions getImageStrategy()
    {
        return imageStrategy;
    }

    /**
     * No check is made here; a null value is stored as given.
     */
    public final void setImageStrategy(ConverterOptions value)
    {
        imageStrategy = value;
    }

    /**
     The options for images that are generated on Postscript conversion.
     */
    private ConverterOptions imageStrategy;

    /**
     Gets the quality of JPEG saving in range between 0 and 100.
     */
    public final int getJpegQuality()
    {
        return jpegQuality;
    }

    /**
     * Values outside 0..100 throw IllegalArgumentException and leave the current quality
     * unchanged.
     */
    public final void setJpegQuality(int value)
    {
        if (value >= 0 && value <= 100)
        {
            jpegQuality = value;
        }
        else
        {
            throw new IllegalArgumentException("value");
        }
    }
}
