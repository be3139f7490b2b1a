package com.drarorel.tika.asp.words;

/**
 * Contains locale information used when processing runs of text.<br><br>
 */
final class LocaleState
{
    /**
     * Gets the language, or 0 when none has been set.
     */
    final int getLanguage()
    {
        // -1 means unset and is reported as 0.
        return language != -1 ? language : 0;
    }

    final void setLanguage(int language)
    {
        this.language = language;
    }

    final int getLocaleId()
    {
        return localeId;
    }

    final void setLocaleId(int localeId)
    {
        // The value is stored only when RtfUtils.isSpecialOrBreak accepts it; otherwise the
        // previous value stays. setLocaleIdRaw stores without the check.
        if (RtfUtils.isSpecialOrBreak(localeId))
        {
            this.localeId = localeId;
        }
    }

    final void setLocaleIdRaw(int localeId)
    {
        this.localeId = localeId;
    }

    final int getLocaleIdBi()
    {
        // Any id that passes neither check is reported as 1025.
        if (RtfUtils.isSpecialOrBreak(localeId) || RtfUtils.isCharacterStyle(localeId))
        {
            return localeId;
        }

        // Otherwise fall back to locale 1025.
        return 1025;
    }

    final void setLocaleIdChecked(int localeId)
    {
        if (RtfUtils.isSpecialOrBreak(localeId))
        {
            this.localeId = localeId;
        }
    }

    final int getCodePage()
    {
        return codePage;
    }

    final void setCodePage(int codePage)
    {
        this.codePage = codePage;
    }

    /** The default language (\deflang); -1 when none is set. */
    final int getDefaultLang()
    {
        return defaultLang;
    }

    final void setDefaultLang(int defaultLang)
    {
        this.defaultLang = defaultLang;
    }

    /** The default Far East language (\deflangfe); -1 when none is set. */
    final int getDefaultLangFe()
    {
        return defaultLangFe;
    }

    final void setDefaultLangFe(int defaultLangFe)
    {
        this.defaultLangFe = defaultLangFe;
    }

    int feLocaleId = -1;

    private int language = -1;
    private int localeId = -1;
    /**
     * Text is read with code page 1252 until a code page is set.
     */
    private int codePage = 1252;
    int latinLocaleId = -1;
    int complexLocaleId = -1;
    int biLocaleId = -1;
    /**
     * The associated default font index (\adeff); -1 when none is set.
     */
    int associatedFontIndex = -1;
    private int defaultLang = -1;
    private int defaultLangFe = -1;
}
