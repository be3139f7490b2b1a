/*
 * Maps a Windows language id to a Locale in two steps. A switch on the full 16-bit id catches the
 * sublanguages the table cannot express; otherwise a table indexed by the primary id supplies the
 * language, plus a country only for sublanguage 1. The static initializer fills both tables once
 * through add.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.Locale;

/**
 * Windows language ids (LCIDs, such as 1033 for English, United States) as Java locales. The
 * language comes from the primary language id (the low 10 bits); the country is given where the
 * sublanguage changes the script or the ANSI code page (Chinese, Serbian), and for the primary
 * sublanguage of the common languages.
 */
public final class LanguageIds
{
    private LanguageIds()
    {
    }

    /** The locale of a language id; the root locale for an id that names no known language. */
    public static Locale fromLanguageId(int languageId)
    {
        // Bits 0-9 hold the primary language and bits 10-15 the sublanguage; any bits above 15 are
        // ignored. Example: 1033 = 0x0409 gives primary 0x09 and sub 1.
        int primary = languageId & 0x3FF;
        int sub = (languageId >> 10) & 0x3F;
        // Without these cases 0x0814 would take primary 0x14 with sub 2 and come out as nb with no
        // country, and 0x0C1A would come out as hr with no country.
        switch (languageId & 0xFFFF)
        {
            case 0x0804: return new Locale("zh", "CN");
            case 0x0404: return new Locale("zh", "TW");
            case 0x0C04: return new Locale("zh", "HK");
            case 0x1004: return new Locale("zh", "SG");
            case 0x1404: return new Locale("zh", "MO");
            case 0x081A: return new Locale("sr", "CS");
            case 0x0C1A: return new Locale("sr", "RS");
            case 0x041A: return new Locale("hr", "HR");
            case 0x0814: return new Locale("nn", "NO");
            default: break;
        }
        // A primary id at or past the table length (0x5C), or one with no entry, is unknown and
        // yields the root locale.
        String language = primary < LANGUAGES.length ? LANGUAGES[primary] : null;
        if (language == null)
            return Locale.ROOT;
        // Only sublanguage 1 gets the table's country: 0x0409 gives en_US, while 0x0809 (sub 2)
        // gives plain en.
        String country = sub == 1 && primary < COUNTRIES.length && COUNTRIES[primary] != null ? COUNTRIES[primary] : "";
        return new Locale(language, country);
    }

    /** ISO 639 codes by primary language id. */
    private static final String[] LANGUAGES = new String[0x5C];
    /** The country of the primary sublanguage (1), by primary language id. */
    private static final String[] COUNTRIES = new String[0x5C];

    /**
     * Writes both tables at the same index, so each language stays paired with its country.
     */
    private static void add(int primary, String language, String country)
    {
        LANGUAGES[primary] = language;
        COUNTRIES[primary] = country;
    }

    /**
     * This block must stay below the two array declarations, because static initializers run in
     * text order and add would otherwise find the arrays still null.
     */
    static
    {
        add(0x01, "ar", "SA");
        add(0x02, "bg", "BG");
        add(0x03, "ca", "ES");
        add(0x04, "zh", "TW");
        add(0x05, "cs", "CZ");
        add(0x06, "da", "DK");
        add(0x07, "de", "DE");
        add(0x08, "el", "GR");
        add(0x09, "en", "US");
        add(0x0A, "es", "ES");
        add(0x0B, "fi", "FI");
        add(0x0C, "fr", "FR");
        add(0x0D, "he", "IL");
        add(0x0E, "hu", "HU");
        add(0x0F, "is", "IS");
        add(0x10, "it", "IT");
        add(0x11, "ja", "JP");
        add(0x12, "ko", "KR");
        add(0x13, "nl", "NL");
        add(0x14, "nb", "NO");
        add(0x15, "pl", "PL");
        add(0x16, "pt", "BR");
        add(0x17, "rm", "CH");
        add(0x18, "ro", "RO");
        add(0x19, "ru", "RU");
        add(0x1A, "hr", "HR");
        add(0x1B, "sk", "SK");
        add(0x1C, "sq", "AL");
        add(0x1D, "sv", "SE");
        add(0x1E, "th", "TH");
        add(0x1F, "tr", "TR");
        add(0x20, "ur", "PK");
        add(0x21, "id", "ID");
        add(0x22, "uk", "UA");
        add(0x23, "be", "BY");
        add(0x24, "sl", "SI");
        add(0x25, "et", "EE");
        add(0x26, "lv", "LV");
        add(0x27, "lt", "LT");
        add(0x28, "tg", "TJ");
        add(0x29, "fa", "IR");
        add(0x2A, "vi", "VN");
        add(0x2B, "hy", "AM");
        add(0x2C, "az", "AZ");
        add(0x2D, "eu", "ES");
        add(0x2F, "mk", "MK");
        add(0x32, "tn", "ZA");
        add(0x34, "xh", "ZA");
        add(0x35, "zu", "ZA");
        add(0x36, "af", "ZA");
        add(0x37, "ka", "GE");
        add(0x38, "fo", "FO");
        add(0x39, "hi", "IN");
        add(0x3A, "mt", "MT");
        add(0x3C, "ga", "IE");
        add(0x3E, "ms", "MY");
        add(0x3F, "kk", "KZ");
        add(0x40, "ky", "KG");
        add(0x41, "sw", "KE");
        add(0x42, "tk", "TM");
        add(0x43, "uz", "UZ");
        add(0x44, "tt", "RU");
        add(0x45, "bn", "IN");
        add(0x46, "pa", "IN");
        add(0x47, "gu", "IN");
        add(0x48, "or", "IN");
        add(0x49, "ta", "IN");
        add(0x4A, "te", "IN");
        add(0x4B, "kn", "IN");
        add(0x4C, "ml", "IN");
        add(0x4D, "as", "IN");
        add(0x4E, "mr", "IN");
        add(0x50, "mn", "MN");
        add(0x52, "cy", "GB");
        add(0x54, "lo", "LA");
        add(0x56, "gl", "ES");
        add(0x5A, "syr", "SY");
        add(0x5B, "si", "LK");
    }
}
