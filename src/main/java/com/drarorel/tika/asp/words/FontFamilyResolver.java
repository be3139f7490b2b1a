/*
 * Turns a document font name and its bold and italic state into the names an HTML writer can list
 * for that font. Each entry method reduces the style to a two-bit code. buildNames then does two
 * optional steps: it can swap the name for the display name of the font chosen by the substitutor,
 * and, when font information was captured at construction, it adds a generic CSS family. That
 * family comes first from the document's own font information, then from a static name table, then
 * from a pattern fallback, and finally defaults to "serif". Instance fields are set once in the
 * constructor, and the static table is filled once when the class loads.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import com.drarorel.tika.asp.words.internal.FontFile;
import com.drarorel.tika.asp.words.internal.FontFactory;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.RegexMatcher;
import com.drarorel.tika.asp.words.internal.RegexPattern;

import java.util.HashMap;

/**
 * Every instance field is read from one document and one set of options at construction, so an
 * instance's answers reflect that pairing.
 */
final class FontFamilyResolver
{
    FontFamilyResolver(Document document, HtmlSaveOptions options)
    {
        // fontInfos stays null unless the options report post-processing; buildNames uses that
        // null to decide whether to return a family as a second element.
        if (options.isPostProcessed())
        {
            fontInfos = document.getFontInfos();
        }
        // The factory stored here serves every substitute call, including getSubstitution,
        // whatever resolveFontNames holds.
        substitutor = document.getCustomProperties();
        resolveFontNames = options.getResolveFontNames();
    }

    /**
     * fontIndex chooses which of the run's font names to use; the style comes from the font's own
     * flags through getStyle(Font), which may read the bidi variants.
     */
    final String[] getFontNames(Font font, int fontIndex) throws Exception
    {
        return buildNames(font.getFontName(fontIndex), getStyle(font));
    }

    /**
     * Serves callers that have a name and plain flags but no Font object; for example ("Arial",
     * true, false) builds names with style 1.
     */
    final String[] getFontNamesByStyle(String asciiName, boolean bold, boolean italic) throws Exception
    {
        return buildNames(asciiName, getStyle(bold, italic));
    }

    /**
     * Unlike getFontNames, this hands back the substitutor's FontFile itself and ignores
     * resolveFontNames, so a caller gets a substitution even when names are not being resolved.
     */
    final FontFile getSubstitution(Font font, int fontIndex) throws Exception
    {
        return substitute(font.getFontName(fontIndex), getStyle(font));
    }

    /**
     * Returns a one-element array {name} when fontInfos is null, otherwise the two-element array
     * {name, family}; the family slot is never null because getFontFamily falls back to "serif".
     */
    private String[] buildNames(String asciiName, int style) throws Exception
    {
        String fontFamily = null;
        FontFile fontFile = null;
        String str = asciiName;

        // When enabled, the substituted display name replaces the input for both the returned name
        // and the family lookup that follows.
        if (resolveFontNames)
        {
            fontFile = substitute(str, style);
            // The FontFile from substitute must be non-null here, since its display name is read
            // without a check.
            str = fontFile.getDisplayName();
        }

        // For example, with no substitution, "Courier New" and font information that has no entry
        // for it trace through the table to {"Courier New", "monospace"}.
        if (fontInfos != null)
        {
            fontFamily = getFontFamily(str);
            return new String[] {str, fontFamily};
        }
        else
        {
            return new String[] {str};
        }
    }

    /**
     * The style code is passed along unchanged, so the factory sees bit 0 for bold and bit 1 for
     * italic.
     */
    private FontFile substitute(String asciiName, int style) throws Exception
    {
        return substitutor.resolveFont(asciiName, style);
    }

    private static int getStyle(Font font)
    {
        // A run flagged as bidi or complex script takes its bold and italic from the Bi
        // properties; otherwise the ordinary properties apply, and the other pair is ignored.
        boolean isBidi = font.getBidi() || font.getComplexScript();
        boolean bold = isBidi ? font.getBoldBi() : font.getBold();
        boolean italic = isBidi ? font.getItalicBi() : font.getItalic();

        return getStyle(bold, italic);
    }

    // Bit 0 marks bold, bit 1 marks italic.
    private static int getStyle(boolean bold, boolean italic)
    {
        // Worked values: neither flag gives 0, bold only gives 1, italic only gives 2, and both
        // give 3.
        int style = 0;
        style |= bold ? 1 : 0;
        style |= italic ? 2 : 0;
        return style;
    }

    /**
     * Resolution order is the document's font information first, then the static table and
     * pattern, then "serif", so the result is never null.
     */
    private String getFontFamily(String asciiName)
    {
        String fontFamily = null;
        FontInfo fontInfo = null;
        // This lookup uses the name exactly as given, without the lowering that
        // getDefaultFontFamily applies before its table lookup.
        if ((fontInfo = fontInfos.get(asciiName)) != null)
        {
            // Only family codes 1 to 5 map to CSS generic names; any other code leaves fontFamily
            // null, so the name falls through to the table exactly as if it had no entry.
            switch (fontInfo.getFamily())
            {
                case 1:
                    fontFamily = "serif";
                    break;
                case 2:
                    fontFamily = "sans-serif";
                    break;
                case 3:
                    fontFamily = "monospace";
                    break;
                case 4:
                    fontFamily = "cursive";
                    break;
                case 5:
                    fontFamily = "fantasy";
                    break;
                default:
                    break;

            }
        }
        // Reached when the name is absent from the font information or its family code is
        // unmapped.
        if (fontFamily == null)
        {
            fontFamily = getDefaultFontFamily(asciiName);
        }
        // Final default when neither the font information nor the table yields a family.
        return fontFamily != null ? fontFamily : "serif";
    }

    /**
     * Returns null when neither the exact name nor the pattern fallback finds an entry;
     * getFontFamily then substitutes "serif".
     */
    private static String getDefaultFontFamily(String name)
    {
        // Both the exact lookup and the pattern run on this lowered form, and the table's Latin
        // keys are all written in lower case to match it.
        name = MessageFormatter.toLower(name);
        String fontFamily;
        // An exact key wins before the pattern is tried, so a listed name such as "courier new"
        // gets its own entry, monospace, rather than a broader one.
        if ((fontFamily = NodeUtils.get(FontFamilyResolver.familyByName, name)) == null)
        {
            // Fallback for names not listed exactly; each alternative in sansFontMatcher has its
            // own key in familyByName.
            RegexMatcher m = sansFontMatcher.match(name);
            if (m.isFound())
            {
                // The value reported by the match is used as a key into the same table; when it
                // names one of the pattern's alternatives, the family of that entry is returned.
                fontFamily = NodeUtils.get(FontFamilyResolver.familyByName, m.getValue());
            }
        }
        return fontFamily;
    }

    /**
     * Supplies resolveFont for both buildNames, when resolveFontNames is set, and getSubstitution.
     */
    private FontFactory substitutor;
    /**
     * Read only in buildNames; when false, the caller's name is returned as given.
     */
    private boolean resolveFontNames;

    /**
     * Null unless post-processing was requested; doubles as the switch for adding a family name.
     */
    private FontInfoCollection fontInfos;
    /**
     * Shared by all instances and filled only in the static initializer below; since static
     * initializers run in textual order, this field and sansFontMatcher must stay declared above
     * that block.
     */
    private static HashMap<String, String> familyByName = new HashMap<String, String>();

    /**
     * The alternation covers twenty names, and each one also appears as a key in familyByName, so
     * any value the fallback lookup receives from one of these alternatives has a family; a new
     * alternative needs a matching table entry to have any effect. The second argument passes 0 as
     * the options.
     */
    private static RegexPattern sansFontMatcher = new RegexPattern(
        "arial|book|cambria|century gothic|copperplate gothic|courier|franklin gothic|garamond|gill sans|helv|microsoft sans serif|myriad|nimbus sans|palatino|script|tahoma|times|trebuchet|verdana|wingdings",
        0);

    /**
     * Runs once when the class loads, before any instance can call getDefaultFontFamily, so
     * lookups never see a partly filled table.
     */
    static
    {
        // family data
        NodeUtils.put(FontFamilyResolver.familyByName, "adobe caslon pro", "serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "adobe minion cyrillic", "serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "adobe poetica", "cursive");

        NodeUtils.put(FontFamilyResolver.familyByName, "adobecorpid minionpkg", "monospace");

        NodeUtils.put(FontFamilyResolver.familyByName, "akzidenz grotesk", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "akzidenzgroteskbq-ligcnd", "monospace");

        NodeUtils.put(FontFamilyResolver.familyByName, "akzidenzgroteskbq-reg", "monospace");

        NodeUtils.put(FontFamilyResolver.familyByName, "albany", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "albany amt", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "albertus", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "albertus medium", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "algerian", "fantasy");

        NodeUtils.put(FontFamilyResolver.familyByName, "alpha geometrique", "fantasy");

        // "arial" is also an alternative in sansFontMatcher, so this entry serves both an exact
        // match and the pattern fallback.
        NodeUtils.put(FontFamilyResolver.familyByName, "arial", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "attika", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "avantgarde", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "avenir 45", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "avenir 55", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "bastion", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "batang", "serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "batangche", "monospace");

        NodeUtils.put(FontFamilyResolver.familyByName, "bauhaus 93", "fantasy");

        NodeUtils.put(FontFamilyResolver.familyByName, "bauhaus light", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "berlin sans fb", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "bernhardmod bt", "serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "bitstream charter", "serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "bitstream cyberbit", "serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "bitstream vera sans", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "bitstream vera sans mono", "monospace");

        NodeUtils.put(FontFamilyResolver.familyByName, "bitstream vera sans oblique", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "bitstream vera serif", "serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "blackadder itc", "fantasy");;

        NodeUtils.put(FontFamilyResolver.familyByName, "blackoak std", "monospace");

        NodeUtils.put(FontFamilyResolver.familyByName, "bmo nesbitt burns pi", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "bodoni", "serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "book", "serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "broadway", "fantasy");

        NodeUtils.put(FontFamilyResolver.familyByName, "calibri", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "calisto mt", "serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "cambria", "serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "castellar", "serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "century", "serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "century gothic", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "cg omega", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "charlesworth", "fantasy");

        NodeUtils.put(FontFamilyResolver.familyByName, "charter bt", "serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "chicago", "serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "comic sans ms", "cursive");

        NodeUtils.put(FontFamilyResolver.familyByName, "consolas", "monospace");

        NodeUtils.put(FontFamilyResolver.familyByName, "cooper black", "serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "copperplate gothic", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "corsiva", "cursive");

        NodeUtils.put(FontFamilyResolver.familyByName, "cottonwood", "fantasy");

        // "courier" is a pattern alternative, while "courier new" below is a separate exact key;
        // both map to monospace.
        NodeUtils.put(FontFamilyResolver.familyByName, "courier", "monospace");

        NodeUtils.put(FontFamilyResolver.familyByName, "courier new", "monospace");

        NodeUtils.put(FontFamilyResolver.familyByName, "critter", "fantasy");

        NodeUtils.put(FontFamilyResolver.familyByName, "cumberland", "monospace");

        NodeUtils.put(FontFamilyResolver.familyByName, "cumberland amt", "monospace");

        NodeUtils.put(FontFamilyResolver.familyByName, "dauphin", "serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "dejavu sans mono", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "din-light", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "din-medium", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "dinmittelschrift", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "din-regular", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "dotumche", "monospace");

        NodeUtils.put(FontFamilyResolver.familyByName, "er bukinst", "serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "er kurier", "monospace");

        NodeUtils.put(FontFamilyResolver.familyByName, "er univers", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "eras demi itc", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "estrangelo edessa", "cursive");

        NodeUtils.put(FontFamilyResolver.familyByName, "everson mono", "monospace");

        NodeUtils.put(FontFamilyResolver.familyByName, "ex ponto", "cursive");

        NodeUtils.put(FontFamilyResolver.familyByName, "excelcior cyrillic upright", "serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "fb reactor", "fantasy");

        NodeUtils.put(FontFamilyResolver.familyByName, "felix titling", "fantasy");

        NodeUtils.put(FontFamilyResolver.familyByName, "footlight mt light", "serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "franklin gothic", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "freesans", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "friz quadrata", "serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "frutiger 55 roman", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "futura", "serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "galliard", "serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "garamond", "serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "ge inspira", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "geneva", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "georgia", "serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "gill sans", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "goudy old style", "serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "gulim", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "gulimche", "monospace");

        NodeUtils.put(FontFamilyResolver.familyByName, "haettenschweiler", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "helv", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "helvetica", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "impact", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "imprint mt shadow", "fantasy");

        // Keys may mix Latin text with escaped non-Latin characters; the lookup compares whole
        // strings after lowering, so such a key matches only that exact text.
        NodeUtils.put(FontFamilyResolver.familyByName, "ipa p\u30B4\u30B7\u30C3\u30AF1", "monospace");

        NodeUtils.put(FontFamilyResolver.familyByName, "iso-font", "serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "itc avant garde gothic", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "itc stone sans", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "itc stone serif", "serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "kix barcode", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "letter gothic", "monospace");

        NodeUtils.put(FontFamilyResolver.familyByName, "letter gothic mt", "monospace");

        NodeUtils.put(FontFamilyResolver.familyByName, "lucida bright", "serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "lucida calligraphy", "cursive");

        NodeUtils.put(FontFamilyResolver.familyByName, "lucida console", "monospace");

        NodeUtils.put(FontFamilyResolver.familyByName, "lucida sans typewriter", "monospace");

        NodeUtils.put(FontFamilyResolver.familyByName, "lucida sans unicode", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "maiola-bolditalic", "monospace");

        NodeUtils.put(FontFamilyResolver.familyByName, "map symbols", "serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "microsoft sans serif", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "microsoftlogo95", "serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "minion web", "serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "modern no. 20", "serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "monaco", "monospace");

        NodeUtils.put(FontFamilyResolver.familyByName, "monotype albion 70", "serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "monotype corsiva", "cursive");

        NodeUtils.put(FontFamilyResolver.familyByName, "ms georgia", "serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "ms gothic", "monospace");

        NodeUtils.put(FontFamilyResolver.familyByName, "ms mincho", "serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "ms pgothic", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "ms shell dlg", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "myriad", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "new york", "serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "nimbus mono l", "monospace");

        NodeUtils.put(FontFamilyResolver.familyByName, "nimbus sans", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "old english text mt", "cursive");

        NodeUtils.put(FontFamilyResolver.familyByName, "optima", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "palatino", "serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "playbill", "fantasy");

        NodeUtils.put(FontFamilyResolver.familyByName, "pmingliu", "serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "prestige", "monospace");

        NodeUtils.put(FontFamilyResolver.familyByName, "rockwell", "serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "roman", "serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "sabon mt", "serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "sanvito", "cursive");

        NodeUtils.put(FontFamilyResolver.familyByName, "sapdings", "monospace");

        NodeUtils.put(FontFamilyResolver.familyByName, "scalasans-regular", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "script", "cursive");

        NodeUtils.put(FontFamilyResolver.familyByName, "signet roundhand", "cursive");

        NodeUtils.put(FontFamilyResolver.familyByName, "signs", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "simsun", "serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "snell roundhand", "cursive");

        NodeUtils.put(FontFamilyResolver.familyByName, "studz", "fantasy");

        NodeUtils.put(FontFamilyResolver.familyByName, "swis721 lt bt", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "swiss", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "sylfaen", "serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "symbol", "serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "tahoma", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "thorndale", "serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "thorndale amt", "serif");

        // "times" doubles as a pattern alternative, and "times new roman" below is matched exactly
        // first, both giving serif.
        NodeUtils.put(FontFamilyResolver.familyByName, "times", "serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "times new roman", "serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "tktypebold", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "tms rmn", "serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "tpg kpn pensioen", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "tradegothic", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "trebuchet", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "tw cen mt", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "tw cen mt condensed", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "typiko new era", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "univers", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "univers (w1)", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "univers ce", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "universalmath1 bt", "serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "utopia", "serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "verdana", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "wachovia celeste", "serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "water on the oil", "sans-serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "webdings", "serif");

        // "wingdings" is the last alternative in sansFontMatcher; its family here is serif,
        // showing that the pattern's matches are not all sans-serif.
        NodeUtils.put(FontFamilyResolver.familyByName, "wingdings", "serif");

        NodeUtils.put(FontFamilyResolver.familyByName, "zapf-chancery", "cursive");

        NodeUtils.put(FontFamilyResolver.familyByName, "zapfdingbats", "fantasy");

        NodeUtils.put(FontFamilyResolver.familyByName, "zapfhumnst bt", "sans-serif");

        // Japanese
        NodeUtils.put(FontFamilyResolver.familyByName, "\u30D2\u30E9\u30AE\u30CE\u89D2\u30B4 pro w3", "serif");

        // Stored as a separate exact key from the entry above; names are matched whole, so each
        // listed variant needs its own entry.
        NodeUtils.put(FontFamilyResolver.familyByName, "\u30D2\u30E9\u30AE\u30CE\u89D2\u30B4 pro w6", "serif");

        // Chinese
        NodeUtils.put(FontFamilyResolver.familyByName, "\u65B0\u7D30\u660E\u9AD4", "serif");

    }
}
