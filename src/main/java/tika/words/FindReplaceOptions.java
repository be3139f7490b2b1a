package tika.words;

/**
 * Specifies options that control find and replace operations.
 */
public class FindReplaceOptions
{
    /**
     * Initializes a new instance of this class with default settings.
     */
    public FindReplaceOptions()
    {
        // Field initializers run before this body, so runProperties and paragraphProperties
        // already exist here and the font and paragraph format write through to them.
        applyFont = new Font(runProperties, null);
        applyParagraphFormat = new ParagraphFormat(paragraphProperties, null);
    }

    /**
     * Creates a new instance of the options class and specifies the direction for FindNext or Replace operations.
     *
     * @param direction Value that determines the direction to fulfill FindReplace operation.
     */
    public FindReplaceOptions(int direction)
    {
        // Delegates first, so the apply font and paragraph format exist before the direction is
        // stored.
        this();
        this.direction = direction;
    }

    /**
     * Creates a new instance of the options class and specifies an object that receives a callback at every match found during Replace operations.
     *
     * @param replacingCallback A callback object that receives a notification before every replacement performed by Replace operations.
     */
    public FindReplaceOptions(IReplacingCallback replacingCallback)
    {
        // Delegates first, so the apply font and paragraph format exist before the callback is
        // stored.
        this();
        setReplacingCallback(replacingCallback);
    }

    /**
     * Creates a new instance of the options class and specifies the direction for FindNext or Replace operations.
     *
     * @param direction           Value that determines the direction to fulfill FindReplace operations.
     * @param replacingCallback   A callback object that receives a notification before every replacement performed by Replace operations.
     */
    public FindReplaceOptions(int direction, IReplacingCallback replacingCallback)
    {
        this();
        // Not checked against FindReplaceDirection; any int is kept.
        this.direction = direction;
        setReplacingCallback(replacingCallback);
    }

    /**
     * Specifies the character formatting that is applied to the range after Replace or a successful FindNext operation.
     */
    public Font getApplyFont()
    {
        // The same instance on every call; changes made through it show in
        // getRunPropertiesInternal.
        return applyFont;
    }

    /**
     * Specifies the paragraph formatting that is applied to the paragraph in the range after Replace or a successful FindNext operation.
     */
    public ParagraphFormat getApplyParagraphFormat()
    {
        // The same instance on every call; changes made through it show in
        // getParagraphPropertiesInternal.
        return applyParagraphFormat;
    }

    /**
     * Specifies the direction to fulfill FindNext or Replace operation.
     * Default is Forward.
     */
    public int getDirection()
    {
        return direction;
    }
    /**
     * Specifies the direction to fulfill FindNext or Replace operation.
     * Default is Forward.
     */
    public void setDirection(int value)
    {
        // No range check; values other than FORWARD and BACKWARD are stored as given.
        direction = value;
    }

    /**
     * Specifies a flag indicating whether FindNext or Replace operation should match letter case.
     * By default this is false, the search is not case-sensitive.
     */
    public boolean  getMatchCase()
    {
        return matchCase;
    }
    /**
     * Specifies a flag indicating whether FindNext or Replace operation should match letter case.
     * By default this is false, the search is not case-sensitive.
     */
    public void  setMatchCase(boolean value)
    {
        matchCase = value;
    }

    /**
     * Specifies a flag indicating whether FindNext or Replace operation should consider whole words only.
     * Default value is <c>false</c>.
     */
    public boolean  getFindWholeWordsOnly()
    {
        return findWholeWordsOnly;
    }
    /**
     * Specifies a flag indicating whether FindNext or Replace operation should consider whole words only.
     * Default value is <c>false</c>.
     */
    public void  setFindWholeWordsOnly(boolean value)
    {
        findWholeWordsOnly = value;
    }

    /**
     * Specifies an object that receives a callback at every match found during Replace operation.
     * If Null (default), then no callback receives a notification about every replacement.
     */
    public IReplacingCallback getReplacingCallback()
    {
        return replacingCallback;
    }
    /**
     * Specifies an object that receives a callback at every match found during Replace operation.
     * If Null (default), then no callback receives a notification about every replacement.
     */
    public void  setReplacingCallback(IReplacingCallback value)
    {
        replacingCallback = value;
    }

    /**
     * Specifies whether the legacy replacement order is used.
     * The default value is <c>false</c>.
     */
    public boolean  getUseLegacyOrder()
    {
        return useLegacyOrder;
    }
    /**
     * Specifies whether the legacy replacement order is used.
     * The default value is <c>false</c>.
     */
    public void  setUseLegacyOrder(boolean value)
    {
        useLegacyOrder = value;
    }

    /**
     * Specifies whether the search algorithm ignores deleted items.
     * The default value is <c>false</c>.
     */
    public boolean  getIgnoreDeleted()
    {
        return ignoreDeleted;
    }
    /**
     * Specifies whether the search algorithm ignores deleted items.
     * The default value is <c>false</c>.
     */
    public void  setIgnoreDeleted(boolean value)
    {
        ignoreDeleted = value;
    }

    /**
     * Specifies whether the search algorithm ignores inserted items.
     * The default value is <c>false</c>.
     */
    public boolean  getIgnoreInserted()
    {
        return ignoreInserted;
    }
    /**
     * Specifies whether the search algorithm ignores inserted items.
     * The default value is <c>false</c>.
     */
    public void  setIgnoreInserted(boolean value)
    {
        ignoreInserted = value;
    }

    /**
     * Specifies whether the search algorithm ignores field codes.
     * The default value is <c>false</c>.
     */
    public boolean  getIgnoreFields()
    {
        return ignoreFields;
    }
    /**
     * Specifies whether the search algorithm ignores field codes.
     * The default value is <c>false</c>.
     */
    public void  setIgnoreFields(boolean value)
    {
        ignoreFields = value;
    }

    /**
     * Allow replacement patterns.
     * The default value is <c>false</c>.
     */
    public boolean  getUseSubstitutions()
    {
        return useSubstitutions;
    }
    /**
     * Allow replacement patterns.
     * The default value is <c>false</c>.
     */
    public void  setUseSubstitutions(boolean value)
    {
        useSubstitutions = value;
    }

    /**
     * Set to <c>true</c> to use the legacy behavior.
     */
    public boolean getLegacyMode()
    {
        return legacyMode;
    }

    /**
     * Set to <c>true</c> to use the legacy behavior.
     */
    public void setLegacyMode(boolean value)
    {
        legacyMode = value;
    }

    final RunProperties2 getRunPropertiesInternal()
    {
        // Backing store of getApplyFont, sharing state with it.
        return runProperties;
    }
    final ParagraphProperties2 getParagraphPropertiesInternal()
    {
        // Backing store of getApplyParagraphFormat, sharing state with it.
        return paragraphProperties;
    }

    /**
     * FORWARD by default; every boolean option starts false and the callback starts null.
     */
    private int direction = FindReplaceDirection.FORWARD;
    private Font applyFont;
    private ParagraphFormat applyParagraphFormat;
    private RunProperties2 runProperties = new RunProperties2();
    private ParagraphProperties2 paragraphProperties = new ParagraphProperties2();
    private boolean matchCase;
    private boolean findWholeWordsOnly;
    private IReplacingCallback replacingCallback;
    private boolean useLegacyOrder;
    private boolean ignoreDeleted;
    private boolean ignoreInserted;
    private boolean ignoreFields;
    private boolean useSubstitutions;
    private boolean legacyMode;
}
