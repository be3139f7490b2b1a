/*
 * Each lookup maps one int, a theme font or colour code or a format-scheme index, to the resolved
 * object; onChange carries no data.
 */
package com.drarorel.tika.asp.words;

/**
 * What a colour or a style reference resolves against: the theme colours and the fill, line and
 * effect styles of the format scheme. onChange tells the owner that its colours were edited.
 */
interface ColorContext {
    String getFontName(int themeFont);

    DmlColor getThemeColor(int color);

    FormatSource getBackgroundFillStyle(int index);

    FormatSource getFillStyle(int index);

    LineFormat getLineStyle(int index);

    ThemeEffectStyle getEffectStyle(int index);

    void onChange();
}
