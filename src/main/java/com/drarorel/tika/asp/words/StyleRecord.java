package com.drarorel.tika.asp.words;

/**
 * A plain holder with package-visible fields and no accessors: the ODF text properties of one
 * style, as the attribute texts to write, and the count of properties set. Every field starts as
 * null, false or zero, so readers must expect unset values.
 */
final class StyleRecord {
    int dirtyCount;

    String letterSpacing;

    String textScale;

    String textBlinking;

    String textDisplay;

    String textShadow;

    String fontRelief;

    boolean letterKerning;

    String textOutline;

    String useWindowFontColor;

    String backgroundColor;

    String textPosition;

    String lineThroughType;

    String lineThroughStyle;

    String textTransform;

    String fontVariant;

    String fontStyle;

    String fontStyleAsian;

    String fontStyleComplex;

    String color;

    String fontName;

    String fontSize;

    String fontNameAsian;

    String fontSizeAsian;

    String fontNameComplex;

    String fontSizeComplex;

    String language;

    String languageAsian;

    String languageComplex;

    String country;

    String countryAsian;

    String countryComplex;

    String fontWeight;

    String fontWeightAsian;

    String fontWeightComplex;

    String textRotationAngle;

    String textRotationScale;

    String hyphenationRemainCharCount;

    String hyphenationPushCharCount;

    String hyphenate;

    String underlineStyle;

    String underlineType;

    String underlineWidth;

    String underlineMode;

    String underlineColor;

    String locale;

    String localeAsian;

    String localeComplex;

    RevisionInfo revision;
}
