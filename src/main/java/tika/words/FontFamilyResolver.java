/*
 * Turns a document font, or a Latin font name plus bold and italic flags, into the font name to
 * write out and, when the CSS file is exported, a CSS generic family to go with it. Both name
 * entry points reduce the style to a two-bit flag value and pass it with the name to resolveNames.
 * resolveNames may swap the name for the PostScript name of the physical font the font factory
 * matches, then picks a generic family only when font infos were loaded. That family comes first
 * from the document's font info family code, then from a static lowercase table of known names,
 * searched exactly and then by a pattern for common name fragments, and otherwise defaults to
 * serif. Per-instance state is read once in the constructor, while the static table and pattern
 * are filled at class load and only read afterwards.
 */
package tika.words;

import java.util.HashMap;

/**
 * Instances hold settings captured in the constructor; no method here reassigns them, so one
 * instance gives the same answer for the same name and style.
 */
final class FontFamilyResolver
{
	FontFamilyResolver(Document document, HtmlSaveOptions options)
	{
		// Font infos are read only when a CSS file is exported; otherwise fontInfos stays null,
		// which makes resolveNames return one-element arrays and skip the generic family entirely.
		if (options.isCssFileExported())
			fontInfos = document.getFontInfos();
		// Stored regardless of the save options, because matchFontName uses the factory on every
		// call even when name resolution is off.
		nameResolver = document.getDocumentProperties();
		// When true, every name passed through resolveNames is replaced by the PostScript name of
		// its matched physical font before any family lookup.
		resolveFontNames = options.getResolveFontNames();
	}

	/**
	 * Retrieves the font name and, when font infos are available, the generic CSS font family.
	 */
	final String[] getFontNames(Font font, int ascii) throws Exception
	{
		// The ascii argument is handed unchanged to Font.getFontName; the style comes from
		// computeStyleFlags, so bidi or complex-script runs use their own bold and italic
		// settings.
		return resolveNames(font.getFontName(ascii), computeStyleFlags(font));
	}

	/**
	 * Returns the font name and, when font infos are available, its generic CSS family for the given style.
	 */
	final String[] getNamesForStyle(String latinFontName, boolean latinBold, boolean latinItalic) throws Exception
	{
		// Same path as getFontNames for callers that already know the Latin name and style, so no
		// Font object or complex-script check is involved; bold true and italic false gives flags
		// 1.
		return resolveNames(latinFontName, styleFlags(latinBold, latinItalic));
	}

	final tika.words.internal.PhysicalFontInfo matchFontName(Font font, int ascii) throws Exception
	{
		// Unlike getFontNames, this returns the matched physical font itself and ignores
		// resolveFontNames, so the font factory is consulted on every call.
		return matchName(font.getFontName(ascii), computeStyleFlags(font));
	}

	private String[] resolveNames(String name, int styleFlags) throws Exception
	{
        // The name stays as given unless resolution is on.
        String result = name;
		if (resolveFontNames)
		{
            tika.words.internal.PhysicalFontInfo matchedFont;
			// The matched PostScript name replaces the document name, and that replaced name is
			// also the key for the generic family below, so the family lookup sees the physical
			// font's name rather than the one written in the document.
			result = (matchedFont = matchName(result, styleFlags)).getPostScriptName();
		}

		// Callers get a two-element array only in this branch, so any caller must check the length
		// before reading index 1.
		if (fontInfos != null)
		{
            // getGenericFamily never returns null, so the second element is always a family
            // keyword.
            String generic = getGenericFamily(result);
			return new String[] { result, generic };
		}

		return new String[] { result };
	}

	private tika.words.internal.PhysicalFontInfo matchName(String name, int styleFlags) throws Exception
	{
		// styleFlags arrives in the 0 to 3 form built by styleFlags, with bit 0 for bold and bit 1
		// for italic.
		return nameResolver.loadFont(name, styleFlags);
	}

	private static int computeStyleFlags(Font font)
	{
		// A run counts as complex script if either its bidi flag or its complex-script flag is
		// set.
		var complexScript = font.getBidi() || font.getComplexScript();

		// For such runs the Bi variants alone decide the style: a bidi run with getBold true but
		// getBoldBi false is treated as not bold, and the reverse also holds.
		var bold = complexScript ? font.getBoldBi() : font.getBold();
		var italic = complexScript ? font.getItalicBi() : font.getItalic();

		return styleFlags(bold, italic);
	}

	// Bit 0 marks bold, bit 1 marks italic.
	private static int styleFlags(boolean bold, boolean italic)
	{
		// Plain gives 0, bold 1, italic 2, and bold italic 1 | 2 = 3.
		return (bold ? 1 : 0) | (italic ? 2 : 0);
	}

	private String getGenericFamily(String latinFont)
	{
		// Stays null unless the font info code or the table yields a family, which is how the
		// later steps know whether to run.
		String genericFamilyCss = null;

        FontInfo fontInfo;
        // Only reached when fontInfos is non-null, so the collection needs no check here; a name
        // with no font info entry goes straight to the table.
        if ((fontInfo = fontInfos.get(latinFont)) != null)
        {
            // Codes 1 to 5 map to the five CSS generic families; any other code leaves the value
            // null, so the table is tried as if there were no font info.
            switch (fontInfo.getFamily())
            {
                case 1:
                    genericFamilyCss = "serif";
                    break;
                case 2:
                    genericFamilyCss = "sans-serif";
                    break;
                case 3:
                    genericFamilyCss = "monospace";
                    break;
                case 4:
                    genericFamilyCss = "cursive";
                    break;
                case 5:
                    genericFamilyCss = "fantasy";
                    break;
                default:
                    break;
            }
        }
		// Fall back to the built-in table of known font names.
		if (genericFamilyCss == null)
			genericFamilyCss = lookupGenericFamily(latinFont);

		// A null here means neither the font info nor the table knew the name.
		if (genericFamilyCss != null)
			return genericFamilyCss;

		// Default generic family when nothing matched.
		return "serif";
	}

	private static String lookupGenericFamily(String latinFont)
	{
        // Lowercasing first is why every key in genericFamilies must be lowercase; a key stored
        // with capitals could never be found.
        String name = tika.words.internal.MessageFormatter.toLower(latinFont);
		String family;

		// An exact hit wins, so "courier new" resolves through its own entry rather than through
		// the courier fragment, though both give monospace here.
		if ((family = tika.words.internal.CollectionUtil.getOrNull(genericFamilies, name)) == null)
        {
            tika.words.internal.RegexMatcher match;
			// The pattern is searched only when the exact lookup fails: "century schoolbook" has
			// no entry, the pattern finds "book" inside it, and the table gives serif. Each
			// alternative in the pattern is itself a key in the table, so a found fragment always
			// resolves.
			if ((match = familyPattern.match(name)).isFound())
				family = tika.words.internal.CollectionUtil.getOrNull(genericFamilies, match.getValue());
        }
        // Null means neither step matched; getGenericFamily then falls back to serif.
        return family;
    }

	/**
	 * Matches common font family names inside longer names so they can be looked up in the table.
	 */
    private static tika.words.internal.RegexPattern familyPattern = new tika.words.internal.RegexPattern(
	"arial" +
        "|book" +
        "|cambria" +
        "|century gothic" +
        "|copperplate gothic" +
        "|courier" +
        "|franklin gothic" +
        "|garamond" +
        "|gill sans" +
        "|helv" +
        "|microsoft sans serif" +
        "|myriad" +
        "|nimbus sans" +
        "|palatino" +
        "|script" +
        "|tahoma" +
        "|times" +
        "|trebuchet" +
        "|verdana" +
        "|wingdings", 0);

	/**
	 * Null unless the CSS file is exported; whether it is set decides if a generic family is
	 * added.
	 */
	private FontInfoCollection fontInfos;
	/**
	 * Used by matchName for every physical font match, from both resolveNames and matchFontName.
	 */
	private tika.words.internal.FontFactory nameResolver;
	/**
	 * Copied from the save options at construction and never changed afterwards.
	 */
	private boolean resolveFontNames;

	/**
	 * Maps lowercase font names to one of the five CSS generic family keywords; it is filled once
	 * in the static block and only read afterwards.
	 */
	private static HashMap<String, String> genericFamilies;
	static
	{
		// Built at class load, before any instance can reach lookupGenericFamily.
		genericFamilies = new HashMap<String, String>();

		// The one-letter locals keep each entry on a single line; every value in the table is one
		// of these five strings.
		String s = "serif", a = "sans-serif", f = "fantasy", m = "monospace", c = "cursive";

		// Matching is by whole key, so variants such as "albany" and "albany amt" need separate
		// entries unless a pattern fragment covers them.
		tika.words.internal.CollectionUtil.put(genericFamilies, "adobe caslon pro", s);
		tika.words.internal.CollectionUtil.put(genericFamilies, "adobe minion cyrillic", s);
		tika.words.internal.CollectionUtil.put(genericFamilies, "adobe poetica", c);
		tika.words.internal.CollectionUtil.put(genericFamilies, "adobecorpid minionpkg", m);
		tika.words.internal.CollectionUtil.put(genericFamilies, "akzidenz grotesk", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "akzidenzgroteskbq-ligcnd", m);
		tika.words.internal.CollectionUtil.put(genericFamilies, "akzidenzgroteskbq-reg", m);
		tika.words.internal.CollectionUtil.put(genericFamilies, "albany", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "albany amt", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "albertus", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "albertus medium", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "algerian", f);
		tika.words.internal.CollectionUtil.put(genericFamilies, "alpha geometrique", f);
		tika.words.internal.CollectionUtil.put(genericFamilies, "arial", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "attika", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "avantgarde", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "avenir 45", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "avenir 55", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "bastion", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "batang", s);
		tika.words.internal.CollectionUtil.put(genericFamilies, "batangche", m);
		tika.words.internal.CollectionUtil.put(genericFamilies, "bauhaus 93", f);
		tika.words.internal.CollectionUtil.put(genericFamilies, "bauhaus light", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "berlin sans fb", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "bernhardmod bt", s);
		tika.words.internal.CollectionUtil.put(genericFamilies, "bitstream charter", s);
		tika.words.internal.CollectionUtil.put(genericFamilies, "bitstream cyberbit", s);
		tika.words.internal.CollectionUtil.put(genericFamilies, "bitstream vera sans", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "bitstream vera sans mono", m);
		tika.words.internal.CollectionUtil.put(genericFamilies, "bitstream vera sans oblique", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "bitstream vera serif", s);
		tika.words.internal.CollectionUtil.put(genericFamilies, "blackadder itc", f);
		tika.words.internal.CollectionUtil.put(genericFamilies, "blackoak std", m);
		tika.words.internal.CollectionUtil.put(genericFamilies, "bmo nesbitt burns pi", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "bodoni", s);
		// Also reached through the pattern's book fragment, so a name containing "book" with no
		// exact entry of its own resolves to serif.
		tika.words.internal.CollectionUtil.put(genericFamilies, "book", s);
		tika.words.internal.CollectionUtil.put(genericFamilies, "broadway", f);
		tika.words.internal.CollectionUtil.put(genericFamilies, "calibri", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "calisto mt", s);
		tika.words.internal.CollectionUtil.put(genericFamilies, "cambria", s);
		tika.words.internal.CollectionUtil.put(genericFamilies, "castellar", s);
		tika.words.internal.CollectionUtil.put(genericFamilies, "century", s);
		tika.words.internal.CollectionUtil.put(genericFamilies, "century gothic", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "cg omega", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "charlesworth", f);
		tika.words.internal.CollectionUtil.put(genericFamilies, "charter bt", s);
		tika.words.internal.CollectionUtil.put(genericFamilies, "chicago", s);
		tika.words.internal.CollectionUtil.put(genericFamilies, "comic sans ms", c);
		tika.words.internal.CollectionUtil.put(genericFamilies, "consolas", m);
		tika.words.internal.CollectionUtil.put(genericFamilies, "cooper black", s);
		tika.words.internal.CollectionUtil.put(genericFamilies, "copperplate gothic", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "corsiva", c);
		tika.words.internal.CollectionUtil.put(genericFamilies, "cottonwood", f);
		tika.words.internal.CollectionUtil.put(genericFamilies, "courier", m);
		tika.words.internal.CollectionUtil.put(genericFamilies, "courier new", m);
		tika.words.internal.CollectionUtil.put(genericFamilies, "critter", f);
		tika.words.internal.CollectionUtil.put(genericFamilies, "cumberland", m);
		tika.words.internal.CollectionUtil.put(genericFamilies, "cumberland amt", m);
		tika.words.internal.CollectionUtil.put(genericFamilies, "dauphin", s);
		tika.words.internal.CollectionUtil.put(genericFamilies, "dejavu sans mono", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "din-light", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "din-medium", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "dinmittelschrift", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "din-regular", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "dotumche", m);
		tika.words.internal.CollectionUtil.put(genericFamilies, "er bukinst", s);
		tika.words.internal.CollectionUtil.put(genericFamilies, "er kurier", m);
		tika.words.internal.CollectionUtil.put(genericFamilies, "er univers", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "eras demi itc", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "estrangelo edessa", c);
		tika.words.internal.CollectionUtil.put(genericFamilies, "everson mono", m);
		tika.words.internal.CollectionUtil.put(genericFamilies, "ex ponto", c);
		tika.words.internal.CollectionUtil.put(genericFamilies, "excelcior cyrillic upright", s);
		tika.words.internal.CollectionUtil.put(genericFamilies, "fb reactor", f);
		tika.words.internal.CollectionUtil.put(genericFamilies, "felix titling", f);
		tika.words.internal.CollectionUtil.put(genericFamilies, "footlight mt light", s);
		tika.words.internal.CollectionUtil.put(genericFamilies, "franklin gothic", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "freesans", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "friz quadrata", s);
		tika.words.internal.CollectionUtil.put(genericFamilies, "frutiger 55 roman", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "futura", s);
		tika.words.internal.CollectionUtil.put(genericFamilies, "galliard", s);
		tika.words.internal.CollectionUtil.put(genericFamilies, "garamond", s);
		tika.words.internal.CollectionUtil.put(genericFamilies, "ge inspira", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "geneva", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "georgia", s);
		tika.words.internal.CollectionUtil.put(genericFamilies, "gill sans", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "goudy old style", s);
		tika.words.internal.CollectionUtil.put(genericFamilies, "gulim", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "gulimche", m);
		tika.words.internal.CollectionUtil.put(genericFamilies, "haettenschweiler", a);
		// The helv fragment also catches longer names, so "helvetica neue", which has no exact
		// entry, resolves through this key to sans-serif.
		tika.words.internal.CollectionUtil.put(genericFamilies, "helv", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "helvetica", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "impact", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "imprint mt shadow", f);
		tika.words.internal.CollectionUtil.put(genericFamilies, "ipa pゴシック1", m);
		tika.words.internal.CollectionUtil.put(genericFamilies, "iso-font", s);
		tika.words.internal.CollectionUtil.put(genericFamilies, "itc avant garde gothic", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "itc stone sans", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "itc stone serif", s);
		tika.words.internal.CollectionUtil.put(genericFamilies, "kix barcode", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "letter gothic", m);
		tika.words.internal.CollectionUtil.put(genericFamilies, "letter gothic mt", m);
		tika.words.internal.CollectionUtil.put(genericFamilies, "lucida bright", s);
		tika.words.internal.CollectionUtil.put(genericFamilies, "lucida calligraphy", c);
		tika.words.internal.CollectionUtil.put(genericFamilies, "lucida console", m);
		tika.words.internal.CollectionUtil.put(genericFamilies, "lucida sans typewriter", m);
		tika.words.internal.CollectionUtil.put(genericFamilies, "lucida sans unicode", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "maiola-bolditalic", m);
		tika.words.internal.CollectionUtil.put(genericFamilies, "map symbols", s);
		tika.words.internal.CollectionUtil.put(genericFamilies, "microsoft sans serif", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "microsoftlogo95", s);
		tika.words.internal.CollectionUtil.put(genericFamilies, "minion web", s);
		tika.words.internal.CollectionUtil.put(genericFamilies, "modern no. 20", s);
		tika.words.internal.CollectionUtil.put(genericFamilies, "monaco", m);
		tika.words.internal.CollectionUtil.put(genericFamilies, "monotype albion 70", s);
		tika.words.internal.CollectionUtil.put(genericFamilies, "monotype corsiva", c);
		tika.words.internal.CollectionUtil.put(genericFamilies, "ms georgia", s);
		tika.words.internal.CollectionUtil.put(genericFamilies, "ms gothic", m);
		tika.words.internal.CollectionUtil.put(genericFamilies, "ms mincho", s);
		tika.words.internal.CollectionUtil.put(genericFamilies, "ms pgothic", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "ms shell dlg", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "myriad", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "new york", s);
		tika.words.internal.CollectionUtil.put(genericFamilies, "nimbus mono l", m);
		tika.words.internal.CollectionUtil.put(genericFamilies, "nimbus sans", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "old english text mt", c);
		tika.words.internal.CollectionUtil.put(genericFamilies, "optima", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "palatino", s);
		tika.words.internal.CollectionUtil.put(genericFamilies, "playbill", f);
		tika.words.internal.CollectionUtil.put(genericFamilies, "pmingliu", s);
		tika.words.internal.CollectionUtil.put(genericFamilies, "prestige", m);
		tika.words.internal.CollectionUtil.put(genericFamilies, "rockwell", s);
		tika.words.internal.CollectionUtil.put(genericFamilies, "roman", s);
		tika.words.internal.CollectionUtil.put(genericFamilies, "sabon mt", s);
		tika.words.internal.CollectionUtil.put(genericFamilies, "sanvito", c);
		tika.words.internal.CollectionUtil.put(genericFamilies, "sapdings", m);
		tika.words.internal.CollectionUtil.put(genericFamilies, "scalasans-regular", a);
		// Names containing "script", such as "brush script", reach this entry through the pattern
		// and resolve to cursive.
		tika.words.internal.CollectionUtil.put(genericFamilies, "script", c);
		tika.words.internal.CollectionUtil.put(genericFamilies, "signet roundhand", c);
		tika.words.internal.CollectionUtil.put(genericFamilies, "signs", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "simsun", s);
		tika.words.internal.CollectionUtil.put(genericFamilies, "snell roundhand", c);
		tika.words.internal.CollectionUtil.put(genericFamilies, "studz", f);
		tika.words.internal.CollectionUtil.put(genericFamilies, "swis721 lt bt", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "swiss", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "sylfaen", s);
		tika.words.internal.CollectionUtil.put(genericFamilies, "symbol", s);
		tika.words.internal.CollectionUtil.put(genericFamilies, "tahoma", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "thorndale", s);
		tika.words.internal.CollectionUtil.put(genericFamilies, "thorndale amt", s);
		tika.words.internal.CollectionUtil.put(genericFamilies, "times", s);
		tika.words.internal.CollectionUtil.put(genericFamilies, "times new roman", s);
		tika.words.internal.CollectionUtil.put(genericFamilies, "tktypebold", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "tms rmn", s);
		tika.words.internal.CollectionUtil.put(genericFamilies, "tpg kpn pensioen", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "tradegothic", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "trebuchet", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "tw cen mt", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "tw cen mt condensed", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "typiko new era", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "univers", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "univers (w1)", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "univers ce", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "universalmath1 bt", s);
		tika.words.internal.CollectionUtil.put(genericFamilies, "utopia", s);
		tika.words.internal.CollectionUtil.put(genericFamilies, "verdana", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "wachovia celeste", s);
		tika.words.internal.CollectionUtil.put(genericFamilies, "water on the oil", a);
		tika.words.internal.CollectionUtil.put(genericFamilies, "webdings", s);
		tika.words.internal.CollectionUtil.put(genericFamilies, "wingdings", s);
		tika.words.internal.CollectionUtil.put(genericFamilies, "zapf-chancery", c);
		tika.words.internal.CollectionUtil.put(genericFamilies, "zapfdingbats", f);
		tika.words.internal.CollectionUtil.put(genericFamilies, "zapfhumnst bt", a);
		// Non-Latin keys go through the same lowercasing at lookup time, so they must be stored in
		// the form that MessageFormatter.toLower produces.
		tika.words.internal.CollectionUtil.put(genericFamilies, "ヒラギノ角ゴ pro w3",s);
		tika.words.internal.CollectionUtil.put(genericFamilies, "ヒラギノ角ゴ pro w6",s);
		tika.words.internal.CollectionUtil.put(genericFamilies, "新細明體",s);
	}
}
