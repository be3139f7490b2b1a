/*
 * Replaces ASCII digits in text with one of three digit tables, chosen from the number style, the
 * legal-font flag and the language id. isLocalized and pickDigits apply the same style-3 language
 * rules. Only isLocalized also declines style 0 and any language whose primary id is 13. localize
 * does not consult isLocalized, so it maps digits whenever the chosen table is not ASCII.
 */
package tika.words;

final class DigitMapper
{
    static boolean isLocalized(int numberStyle, boolean legalFont, int langId)
    {
        return shouldLocalize(numberStyle, legalFont, langId);
    }

    static String localize(String str, int numberStyle, boolean legalFont, int langId)
    {
        // The table is chosen once and then reused for every character.
        char[] digits = pickDigits(numberStyle, legalFont, langId);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++)
        {
            char c = str.charAt(i);
            // Characters that isDigit accepts but that lie outside '0'..'9' pass through mapDigit
            // unchanged. Example: localize("a12", 2, false, id) gives "a۱۲".
            c = tika.words.internal.CollectionUtil.isDigit(c) ? mapDigit(c, digits) : c;
            sb.append(c);
        }
        return sb.toString();
    }

    private static boolean shouldLocalize(int numberStyle, boolean legalFont, int langId)
    {
        boolean localize;
        if (numberStyle == 0)
        {
            localize = false;
        }
        else if (tika.words.internal.CollectionUtil.isPrimaryLanguage(langId, 13))
        {
            // This language check comes before the style switch, so it overrides styles 1 and 2 as
            // well.
            localize = false;
        }
        else
        {
            switch (numberStyle)
            {
                case 2:
                case 1:
                    localize = true;
                    break;
                case 3:
                    // Style 3 localizes only with a legal font, and then only for ids 1065 and
                    // 1056 or for a primary language id of 1.
                    if (!legalFont)
                    {
                        localize = false;
                    }
                    else
                    {
                        switch (langId)
                        {
                            case 1065:
                            case 1056:
                                localize = true;
                                break;
                            default:
                                localize = tika.words.internal.CollectionUtil.isPrimaryLanguage(langId, 1);
                                break;
                        }
                    }
                    break;
                default:
                    localize = false;
                    break;
            }
        }

        return localize;
    }

    private static char[] pickDigits(int numberStyle, boolean legalFont, int langId)
    {
        char[] digits;
        if (numberStyle == 1)
        {
            // Styles 1 and 2 pick their table without looking at the language, unlike
            // shouldLocalize, which can still return false for them.
            digits = arabicDigits;
        }
        else if (numberStyle == 2)
        {
            digits = easternArabicDigits;
        }
        else
        {
            // ASCII is the fallback, so any style other than 1, 2 or 3 leaves the digits as they
            // are.
            digits = asciiDigits;
            if (numberStyle == 3)
            {
                if (legalFont)
                {
                    switch (langId)
                    {
                        case 1065:
                        case 1056:
                            digits = easternArabicDigits;
                            break;
                        default:
                            if (tika.words.internal.CollectionUtil.isPrimaryLanguage(langId, 1))
                                digits = arabicDigits;
                            break;
                    }
                }
            }
        }

        return digits;
    }

    private static char mapDigit(char c, char[] digits)
    {
        // The character's offset from '0' indexes the 10-entry table. Example: '7' gives
        // digits[7].
        return c >= '0' && c <= '9' ? digits[c - '0'] : c;
    }

    /**
     * Each table is indexed by digit value 0 to 9.
     */
    private static char[] arabicDigits = new char[]{'٠', '١', '٢', '٣', '٤', '٥', '٦', '٧', '٨', '٩',};
    private static char[] easternArabicDigits = new char[]{'۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹',};
    private static char[] asciiDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',};
}
