package tika.words;

import java.awt.Color;

/**
 * Provides options that control how a text watermark is inserted into a document.
 */
public class TextWatermarkOptions
{
    public String getFontFamily()
    {
        return fontFamily;
    }
    public void setFontFamily(String value)
    {
        fontFamily = value;
    }

    public Color getColor()
    {
        return color;
    }
    public void setColor(Color value)
    {
        color = value;
    }

    public float getFontSize()
    {
        return fontSize;
    }
    public void setFontSize(float value)
    {
        applyFontSize(value);
    }

    public boolean isSemitrasparent ()
    {
        return semitransparent;
    }
    public void isSemitrasparent(boolean value)
    {
        semitransparent = value;
    }

    public int getLayout()
    {
        return layout;
    }
    public void setLayout(int value)
    {
        layout = value;
    }

    /// <summary>
    /// True if FontSize is not set.
    /// </summary>
    final boolean hasNoFontSize()
    {
        // Zero marks the size as unset, and the constructor relies on this.
        if (fontSize == 0) return true;
        return false;
    }

    private void applyFontSize(double size)
    {
        // The size is widened to double for validation with bounds 0 and 1638, then narrowed back
        // to float.
        fontSize = (float)tika.words.internal.CollectionUtil.validateRange(size, 0d, 0d, 1638d, 1638d, true, "Size");
    }   

    private String fontFamily;
    private Color color;
    private boolean semitransparent;
    private float fontSize;
    private int layout;

    /**
     * Initializes a new instance of the {@link TextWatermarkOptions} class
     * with default view values.
     */
    public TextWatermarkOptions()
    {
        fontFamily = "Calibri";
        color = tika.words.internal.ColorConstants.getDefaultWatermarkColor(); 
        semitransparent = true;       
        // Starting at 0 makes a fresh options object report hasNoFontSize() until a size is set.
        fontSize = 0;
        layout = 315;
    }
}
