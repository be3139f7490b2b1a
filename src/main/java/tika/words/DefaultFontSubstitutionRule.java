package tika.words;

/**
 * Represents font substitution rule that uses specified default font instead
 * of absent one.
 */
public class DefaultFontSubstitutionRule extends FontSubstitutionRule
{
    ///#region Constructors
    DefaultFontSubstitutionRule(Object syncRoot)
    {
        // Passes the shared lock object up. The getter and setter below synchronize on it as
        // SyncRoot.
        super(syncRoot);
    }

    ///#endregion

    ///#region Public
    
    
    @Override
    final tika.words.internal.FontInfo substituteCore(String fontName, int bold, FontInfo sourceFont, tika.words.internal.FontSourcePool allowedSources)
    {
        // The requested font name and source font are ignored. Only the configured default name is
        // looked up, keeping just the bold argument.
        return allowedSources.findFont(getDefaultFontName(), bold);
    }
    
    /**
     * Gets name of font used as a default font.
     * @return The default font name.
     */
    public String getDefaultFontName()
    {
        // Reads and writes of the name share the SyncRoot lock, so every thread sees a value set
        // under that lock.
        synchronized (SyncRoot)
        {
            return defaultFontName;
        }	
    }
    
    /**
     * Sets name of font used as a default font.
     * @param value The default font name; {@code null} is stored as an empty string.
     */
    public void setDefaultFontName(String value)
    {
        synchronized (SyncRoot)
        {
            defaultFontName = value != null ? value : "";
        }
    }
    ///#endregion

    ///#region Private Members

    private String defaultFontName = "Times New Roman";

    ///#endregion
}
