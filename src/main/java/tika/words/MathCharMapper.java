/*
 * Maps characters to styled math code points and classifies characters for math layout.
 * convertChar looks up one ChangeSet per (fontStyle, style) pair, which getStyleMap builds once
 * and stores in styleCache. getStyleMap starts from the offset arithmetic in offsetTable, then
 * copies in the pair's special set, the italic differential set and the misc symbol set. The
 * predicates test membership in fixed char arrays through containsChar, and getBracketMap builds
 * fresh integer code tables for opening and closing brackets. offsetTable and specialMaps are
 * filled in the static initializer, which runs before any method of the class can be used.
 */
package tika.words;

import tika.words.internal.ArrayUtil;
import tika.words.internal.ChangeSet;
import tika.words.internal.CollectionUtil;
import tika.words.internal.FloatArrayMap;
import tika.words.internal.MessageFormatter;

final class MathCharMapper
{
	/**
	 * Keyed by packKey(fontStyle, style). Each value holds five offsets that fillFromOffsets adds,
	 * in order, to codes a-z, A-Z, 945-969, 913-937 and 48-57. An offset of zero leaves that range
	 * mapped to itself.
	 */
	private static FloatArrayMap<int[]> offsetTable;

	/**
	 * True when l is in any of the plus/minus, binary operator or math operator arrays, tested in
	 * that order.
	 */
	static boolean isMathSymbol(char l)
	{
		if (containsChar(plusMinusChars, l)) return true;
		if (containsChar(binaryOperatorChars, l)) return true;
		// The bounds test against the first and last array elements skips the linear search for
		// characters outside that span.
		if (l >= mathOperatorChars[0] && l <= mathOperatorChars[mathOperatorChars.length - 1]
				&& containsChar(mathOperatorChars, l)) return true;
		return false;
	}

	static boolean isPlusOrDash(char l)
	{
		if (containsChar(plusMinusChars, l)) return true;
		return false;
	}

	static boolean isRelationChar(char l)
	{
		if (containsChar(relationChars, l)) return true;
		return false;
	}

	static boolean isPrime(char l)
	{
		if (l == '′') return true;
		return false;
	}

	/**
	 * Installed in specialMaps under key (0,3) and copied in after fillFromOffsets, so these seven
	 * capitals take these codes instead of the offset-derived ones.
	 */
	private static ChangeSet doubleStruckSetA()
	{
		ChangeSet k = new ChangeSet();
		k.set('C', 8450);
		k.set('H', 8461);
		k.set('N', 8469);
		k.set('P', 8473);
		k.set('Q', 8474);
		k.set('R', 8477);
		k.set('Z', 8484);

		return k;
	}

	private static ChangeSet frakturSetA()
	{
		ChangeSet k = new ChangeSet();
		k.set('C', 8493);
		k.set('H', 8460);
		k.set('I', 8465);
		k.set('R', 8476);
		k.set('Z', 8488);


		return k;
	}

	private static ChangeSet scriptSetA()
	{
		ChangeSet k = new ChangeSet();
		k.set('e', 8495);
		k.set('g', 8458);
		k.set('o', 8500);
		k.set('B', 8492);
		k.set('E', 8496);
		k.set('F', 8497);
		k.set('H', 8459);
		k.set('I', 8464);
		k.set('L', 8466);
		k.set('M', 8499);
		k.set('R', 8475);

		return k;
	}

	/**
	 * Keys 977-1013 lie outside the 945-969 range that fillFromOffsets shifts, so those characters
	 * get styled codes only from sets like this one. The 'h' entry replaces the value the (2,0)
	 * offsets would give it.
	 */
	private static ChangeSet greekSymbolsSetA()
	{
		ChangeSet k = new ChangeSet();
		k.set('h', 8462); // h to Planck constant h
		k.set(977, 120599); // vartheta
		k.set(981, 120601); // phi
		k.set(982, 120603); // varpi
		k.set(1008, 120600); // varkappa
		k.set(1009, 120602); // varrho
		k.set(1013, 120598); // epsilon

		return k;
	}

	private static ChangeSet doubleStruckSetB()
	{
		ChangeSet k = new ChangeSet();
		k.set('C', 8450);
		k.set('H', 8461);
		k.set('N', 8469);
		k.set('P', 8473);
		k.set('Q', 8474);
		k.set('R', 8477);
		k.set('Z', 8484);

		return k;
	}

	private static ChangeSet frakturSetB()
	{
		ChangeSet k = new ChangeSet();
		k.set('C', 8493);
		k.set('H', 8460);
		k.set('I', 8465);
		k.set('R', 8476);
		k.set('Z', 8488);


		return k;
	}

	private static ChangeSet scriptSetB()
	{
		ChangeSet k = new ChangeSet();
		k.set('e', 8495);
		k.set('g', 8458);
		k.set('o', 8500);
		k.set('B', 8492);
		k.set('E', 8496);
		k.set('F', 8497);
		k.set('H', 8459);
		k.set('I', 8464);
		k.set('L', 8466);
		k.set('M', 8499);
		k.set('R', 8475);


		return k;
	}

	/**
	 * Uses the same keys as greekSymbolsSetA minus 'h', with targets for key (1,0). Sets C, D and
	 * E serve keys (1,4), (3,0) and (3,4).
	 */
	private static ChangeSet greekSymbolsSetB()
	{
		ChangeSet k = new ChangeSet();
		k.set(977, 120541); // vartheta
		k.set(981, 120543); // phi
		k.set(982, 120545); // varpi
		k.set(1008, 120542); // varkappa
		k.set(1009, 120544); // varrho
		k.set(1013, 120540); // epsilon

		return k;
	}

	private static ChangeSet doubleStruckSetC()
	{
		ChangeSet k = new ChangeSet();
		k.set('C', 8450);
		k.set('H', 8461);
		k.set('N', 8469);
		k.set('P', 8473);
		k.set('Q', 8474);
		k.set('R', 8477);
		k.set('Z', 8484);

		return k;
	}

	private static ChangeSet greekSymbolsSetC()
	{
		ChangeSet k = new ChangeSet();
		k.set(977, 120715); // vartheta
		k.set(981, 120717); // phi
		k.set(982, 120719); // varpi
		k.set(1008, 120716); // varkappa
		k.set(1009, 120718); // varrho
		k.set(1013, 120714); // epsilon

		return k;
	}

	private static ChangeSet doubleStruckSetD()
	{
		ChangeSet k = new ChangeSet();
		k.set('C', 8450);
		k.set('H', 8461);
		k.set('N', 8469);
		k.set('P', 8473);
		k.set('Q', 8474);
		k.set('R', 8477);
		k.set('Z', 8484);

		return k;
	}

	private static ChangeSet greekSymbolsSetD()
	{
		ChangeSet k = new ChangeSet();
		k.set(977, 120657); // vartheta
		k.set(981, 120659); // phi
		k.set(982, 120661); // varpi
		k.set(1008, 120658); // varkappa
		k.set(1009, 120660); // varrho
		k.set(1013, 120656); // epsilon

		return k;
	}

	private static ChangeSet greekSymbolsSetE()
	{
		ChangeSet k = new ChangeSet();
		k.set(977, 120773); // vartheta
		k.set(981, 120775); // phi
		k.set(982, 120777); // varpi
		k.set(1008, 120774); // varkappa
		k.set(1009, 120776); // varrho
		k.set(1013, 120772); // epsilon

		return k;
	}

	/**
	 * Applied last in getStyleMap for every key, so these four entries hold whatever the font
	 * style and style are. For example, '-' converts to 8213 in every style map.
	 */
	private static ChangeSet miscSymbolMap()
	{
		ChangeSet k = new ChangeSet();
		k.set('-', 8213);
		k.set('*', 8727);
		k.set(8289, 32);
		k.set('\'', 8242);

		return k;
	}

	/**
	 * For fontStyle 1, 'ⅆ' maps to 119737 + 100 = 119837 and 'ⅅ' to 119743 + 'D' = 119811. These
	 * are the codes the (1,0) offsets give to the letters with codes 100 and 'D'.
	 */
	private static ChangeSet italicDifferentialMap(int fontStyle)
	{
		ChangeSet k = new ChangeSet();
		final int lowerOffset = MathCharMapper.mathItalicLowerBase(fontStyle);
		k.set('ⅆ', lowerOffset + 100);
		k.set('ⅇ', lowerOffset + 101);
		k.set('ⅈ', lowerOffset + 105);
		k.set('ⅉ', lowerOffset + 106);
		final int upperOffset = MathCharMapper.mathItalicUpperBase(fontStyle);
		k.set('ⅅ', upperOffset + 'D');
		return k;
	}

	/**
	 * For fontStyle 1-3 this returns the same value that offsetTable holds as offsets[0] for key
	 * (fontStyle, 0). Any other fontStyle returns 0, which maps the differential characters to
	 * codes 100, 101, 105 and 106 themselves.
	 */
	private static int mathItalicLowerBase(int fontStyle)
	{
		switch (fontStyle)
		{
			case 1:
				return 119737;
			case 2:
				return 119789;
			case 3:
				return 119841;
			default:
				return 0;
		}
	}

	/**
	 * Mirrors mathItalicLowerBase, using the offsets[1] values of the same (fontStyle, 0) entries.
	 */
	private static int mathItalicUpperBase(int fontStyle)
	{
		switch (fontStyle)
		{
			case 1:
				return 119743;
			case 2:
				return 119795;
			case 3:
				return 119847;
			default:
				return 0;
		}
	}

	static String convertChar(char c, int fontStyle, int style)
	{
		// The first call for a pair builds and caches the map; later calls reuse it.
		final ChangeSet map = getStyleMap(fontStyle, style);
		int conv = map.get(c);
		// no mapping: keep the character itself
		if (ChangeSet.isUnset(conv))
		{
			return MessageFormatter.repeat(c, 1);
		}
		// Mapped values can exceed 65535, such as 119834, so the value is converted as a code
		// point rather than cast to char.
		return CollectionUtil.codePointToString(conv);
	}

	/**
	 * Looks only at the first child of the first child of run. It returns false when either level
	 * has no children.
	 */
	static boolean isLeadingSpacedBlock(MathLayoutNode run) throws Exception
	{
		if (run.getChildren().size() == 0) return false;
		if (((MathLayoutNode) run.getChildren().get(0)).getChildren().size() == 0) return false;
		MathLayoutNode firstLeafCopy, first;
		first = (MathLayoutNode) ((MathLayoutNode) run.getChildren().get(0)).getChildren().get(0);
		// A type-6 node whose layout height is below its line spacing counts as leading. Otherwise
		// control falls through to the text test below.
		if (first.getType() == 6)
		{
			firstLeafCopy = first;
			if (firstLeafCopy.layoutBox.getHeight() < firstLeafCopy.getMetrics().getLineSpacingPoints())
				return true;
		}
		// The null check covers leaves that are not MathTextElement, and those return false.
		MathTextElement text = CollectionUtil.safeCast(first, MathTextElement.class);
		if (text != null && text.getText().length() > 0)
		{
			return containsChar(punctuationChars, text.getText().charAt(0));
		}
		return false;
	}

	/**
	 * Scans the whole array; any index at or above zero means target was found.
	 */
	static boolean containsChar(char[] chars, char target)
	{
		int idx = ArrayUtil.indexOf(chars, 0, chars.length, target);
		if (idx >= 0) return true;
		return false;
	}

	/**
	 * Each call builds a new map with keys 0-7. '(', '[' and '{' get the base tables and ')' and
	 * ']' get shifted copies. Any other character, including '}', gets the shifted brace table.
	 */
	static ChangeSet getBracketMap(char c)
	{
		switch (c)
		{
			case '(':
				return MathCharMapper.parenMap();
			case ')':
				return MathCharMapper.adjustedParenMap();
			case '[':
				return MathCharMapper.bracketMap();
			case ']':
				return MathCharMapper.adjustedBracketMap();
			case '{':
				return MathCharMapper.braceMap();
			default:
				return MathCharMapper.adjustedBraceMap();
		}
	}

	/**
	 * fontStyle fills the low 8 bits and style the bits above, so packKey(1, 4) = 1 | 1024 = 1025.
	 * fontStyle must stay below 256, or it collides with the style bits.
	 */
	private static int packKey(int i, int j)
	{
		return i | (j << 8);
	}

	private static ChangeSet getStyleMap(final int fontStyle, final int style)
	{
		int key = packKey(fontStyle, style);
		// The unlocked check lets every call after the first skip the lock. The re-check inside
		// the lock stops two threads from both building the map for one key.
		if (MathCharMapper.styleCache.get(key) == null)
		{
			synchronized (MathCharMapper.cacheLock)
			{
				if (MathCharMapper.styleCache.get(key) == null)
				{
					ChangeSet result = new ChangeSet();
					// The layers are copied in this order: offsets, then special set, then
					// differential set, then misc set. For a character present in several layers,
					// the last set call decides its value.
					fillFromOffsets(result, MathCharMapper.offsetTable.get(key));
					// Only 13 of the 24 keys have a special set. For the others, copyMappings
					// receives null and adds nothing.
					final ChangeSet specialMap = specialMaps.get(key);
					copyMappings(specialMap, result);
					final ChangeSet differentialMap = italicDifferentialMap(fontStyle);
					copyMappings(differentialMap, result);
					final ChangeSet miscSymbolMap = miscSymbolMap();
					copyMappings(miscSymbolMap, result);
					MathCharMapper.styleCache.set(key, result);
				}
			}
		}
		return MathCharMapper.styleCache.get(key);
	}

	/**
	 * Worked example for key (1,0): offsets[0] is 119737, so 'a' (97) maps to 119834, and
	 * offsets[2] is 119569, so 945 maps to 120514.
	 */
	private static void fillFromOffsets(ChangeSet result, int[] offsets)
	{
		for (char i = 'a'; i <= 'z'; i++)
		{
			result.set(i, i + offsets[0]);
		}

		for (char i = 'A'; i <= 'Z'; i++)
		{
			result.set(i, i + offsets[1]);
		}

		for (char i = 945; i <= 969; i++)
		{
			result.set(i, i + offsets[2]);
		}

		for (char i = 913; i <= 937; i++)
		{
			result.set(i, i + offsets[3]);
		}

		for (char i = 48; i <= 57; i++)
		{
			result.set(i, i + offsets[4]);
		}
	}

	/**
	 * A null source leaves target unchanged. Each source pair is written into target, replacing
	 * any value already stored for that key.
	 */
	private static void copyMappings(ChangeSet source, ChangeSet target)
	{
		if (source == null) return;

		ChangeSet.Enumerator sourceEnumerator = source.getEnumerator();
		while (sourceEnumerator.moveNext())
			target.set(sourceEnumerator.getKey(), sourceEnumerator.getValue());
	}

	//region Style map cache;
	private static FloatArrayMap<ChangeSet> specialMaps;

	/**
	 * Filled lazily by getStyleMap with one ChangeSet per packed key. Every caller of convertChar
	 * for that key shares the same entry.
	 */
	private static FloatArrayMap<ChangeSet> styleCache = new FloatArrayMap<ChangeSet>();

	/**
	 * Guards only the check-build-store step in getStyleMap; reads outside that step take no lock.
	 */
	private static Object cacheLock = new Object();
	//endregion;

	//region Bracket maps;
	private static ChangeSet parenMap()
	{
		// The keys alternate between values above 4000 and values below 4000, and
		// shiftBracketCodes adjusts the two kinds differently.
		ChangeSet map = new ChangeSet();
		map.set(0, 4666);
		map.set(1, 3435);
		map.set(2, 4672);
		map.set(3, 3436);
		map.set(4, 4678);
		map.set(5, 3437);
		map.set(6, 4684);
		map.set(7, 3438);
		return map;
	}

	private static ChangeSet adjustedParenMap()
	{
		ChangeSet parenMap = parenMap();
		return shiftBracketCodes(parenMap);
	}

	private static ChangeSet bracketMap()
	{
		ChangeSet map = new ChangeSet();
		map.set(0, 4670);
		map.set(1, 3427);
		map.set(2, 4674);
		map.set(3, 3428);
		map.set(4, 4680);
		map.set(5, 3429);
		map.set(6, 4686);
		map.set(7, 3430);
		return map;
	}

	private static ChangeSet adjustedBracketMap()
	{
		ChangeSet bracketMap = bracketMap();
		return shiftBracketCodes(bracketMap);
	}

	private static ChangeSet braceMap()
	{
		ChangeSet map = new ChangeSet();
		map.set(0, 4668);
		map.set(1, 3419);
		map.set(2, 4676);
		map.set(3, 3420);
		map.set(4, 4682);
		map.set(5, 3421);
		map.set(6, 4688);
		map.set(7, 3422);
		return map;
	}

	private static ChangeSet adjustedBraceMap()
	{
		ChangeSet braceMap = braceMap();
		return shiftBracketCodes(braceMap);
	}

	/**
	 * Changes the given map in place and relies on its keys running from 0 to getCount()-1. Values
	 * above 4000 gain 1 and the rest gain 4, so paren key 0 goes from 4666 to 4667 and key 1 from
	 * 3435 to 3439. Callers always pass a freshly built map, so later base tables are not
	 * affected.
	 */
	private static ChangeSet shiftBracketCodes(ChangeSet map)
	{
		for (int i = 0; i < map.getCount(); i++)
		{
			map.set(i, map.get(i) > 4000 ? map.get(i) + 1 : map.get(i) + 4);
		}
		return map;
	}
	//endregion;

	//region Math character arrays;
	private static char[] plusMinusChars = { '+', '-', '‒', '―' };

	/**
	 * Read by isRelationChar; several of these characters also appear in binaryOperatorChars.
	 */
	private static char[] relationChars = { '<', '=', '>', '†', '‡', '△', '∶', '∙' };

	private static char[] binaryOperatorChars = { '*', '<', '=', '>', '±', '×', '÷', '†', '‡', '△' };

	private static char[] mathOperatorChars = { '∈', '∉', '∋', '∓', '∔', '∕', '∖', '∗', '∘', '∙', '∝', '∥', '∧', '∨', '∩',
			'∪', '∴', '∵', '∶', '∸', '∼', '∽', '≀', '≃', '≄', '≇', '≈', '≉', '≊', '≍', '≎', '≏', '≐', '≑', '≒', '≓', '≖',
			'≗', '≜', '≝', '≠', '≡', '≢', '≤', '≥', '≦', '≧', '≪', '≫', '≬', '≮', '≯', '≰', '≱', '≲', '≳', '≶', '≷', '≺',
			'≻', '≼', '≼', '≽', '≽', '≾', '≿', '⊂', '⊃', '⊆', '⊆', '⊇', '⊇', '⊎', '⊏', '⊐', '⊑', '⊒', '⊓', '⊔', '⊕', '⊖',
			'⊗', '⊘', '⊙', '⊚', '⊛', '⊝', '⊞', '⊟', '⊠', '⊡', '⊢', '⊣', '⊥', '⊨', '⊩', '⊪', '⊲', '⊳', '⊴', '⊵', '⊺',
			'⋄', '⋅', '⋆', '⋇', '⋈', '⋈', '⋉', '⋊', '⋋', '⋌', '⋍', '⋎', '⋏', '⋐', '⋑', '⋒', '⋓', '⋔', '⋖', '⋗', '⋘',
			'⋙', '⋚', '⋛', '⋜', '⋝', '⋞', '⋟' };

	/**
	 * isLeadingSpacedBlock compares the first character of a leading text element against these.
	 */
	private static char[] punctuationChars = { '(', ')', ',', '.', ':', ';', '?', '[', '\\', ']', '{', '}' };
	//endregion;

	static
	{
		// Fills all 24 combinations of fontStyle 0-3 and style 0-5. getStyleMap hands the entry
		// for the requested key straight to fillFromOffsets.
		MathCharMapper.offsetTable = new FloatArrayMap<int[]>();
		MathCharMapper.offsetTable.set(MathCharMapper.packKey(0, 0), new int[] { 0, 0, 0, 0, 0 });
		MathCharMapper.offsetTable.set(MathCharMapper.packKey(0, 3), new int[] { 120049, 120055, 0, 0, 120744 });
		MathCharMapper.offsetTable.set(MathCharMapper.packKey(0, 2), new int[] { 119997, 120003, 0, 0, 0 });
		MathCharMapper.offsetTable.set(MathCharMapper.packKey(0, 5), new int[] { 120361, 120367, 0, 0, 120774 });
		MathCharMapper.offsetTable.set(MathCharMapper.packKey(0, 4), new int[] { 120153, 120159, 0, 0, 120754 });
		MathCharMapper.offsetTable.set(MathCharMapper.packKey(0, 1), new int[] { 119893, 119899, 0, 0, 0 });
		MathCharMapper.offsetTable.set(MathCharMapper.packKey(2, 0), new int[] { 119789, 119795, 119627, 119633, 0 });
		MathCharMapper.offsetTable.set(MathCharMapper.packKey(2, 3), new int[] { 120049, 120055, 0, 0, 120744 });
		MathCharMapper.offsetTable.set(MathCharMapper.packKey(2, 2), new int[] { 119997, 120003, 0, 0, 0 });
		MathCharMapper.offsetTable.set(MathCharMapper.packKey(2, 5), new int[] { 120361, 120367, 0, 0, 120774 });
		MathCharMapper.offsetTable.set(MathCharMapper.packKey(2, 4), new int[] { 120257, 120263, 0, 0, 120754 });
		MathCharMapper.offsetTable.set(MathCharMapper.packKey(2, 1), new int[] { 119893, 119899, 0, 0, 0 });
		MathCharMapper.offsetTable.set(MathCharMapper.packKey(1, 0), new int[] { 119737, 119743, 119569, 119575, 120734 });
		MathCharMapper.offsetTable.set(MathCharMapper.packKey(1, 3), new int[] { 120049, 120055, 0, 0, 120744 });
		MathCharMapper.offsetTable.set(MathCharMapper.packKey(1, 2), new int[] { 120101, 120107, 0, 0, 0 });
		MathCharMapper.offsetTable.set(MathCharMapper.packKey(1, 5), new int[] { 120361, 120367, 0, 0, 120774 });
		MathCharMapper.offsetTable.set(MathCharMapper.packKey(1, 4), new int[] { 120205, 120211, 119743, 119749, 120764 });
		MathCharMapper.offsetTable.set(MathCharMapper.packKey(1, 1), new int[] { 119945, 119951, 0, 0, 0 });
		MathCharMapper.offsetTable.set(MathCharMapper.packKey(3, 0), new int[] { 119841, 119847, 119685, 119691, 120734 });
		MathCharMapper.offsetTable.set(MathCharMapper.packKey(3, 3), new int[] { 120049, 120055, 0, 0, 120744 });
		MathCharMapper.offsetTable.set(MathCharMapper.packKey(3, 2), new int[] { 120101, 120107, 0, 0, 0 });
		MathCharMapper.offsetTable.set(MathCharMapper.packKey(3, 5), new int[] { 120361, 120367, 0, 0, 120774 });
		MathCharMapper.offsetTable.set(MathCharMapper.packKey(3, 4), new int[] { 120309, 120315, 119801, 119807, 120764 });
		MathCharMapper.offsetTable.set(MathCharMapper.packKey(3, 1), new int[] { 119945, 119951, 0, 0, 0 });

		// Only pairs listed here add a special layer; the remaining style keys are built from
		// offsets, differential and misc entries alone.
		specialMaps = new FloatArrayMap<ChangeSet>();
		specialMaps.set(MathCharMapper.packKey(0, 3), MathCharMapper.doubleStruckSetA());
		specialMaps.set(MathCharMapper.packKey(0, 2), MathCharMapper.frakturSetA());
		specialMaps.set(MathCharMapper.packKey(0, 1), MathCharMapper.scriptSetA());
		specialMaps.set(MathCharMapper.packKey(2, 0), MathCharMapper.greekSymbolsSetA());
		specialMaps.set(MathCharMapper.packKey(2, 3), MathCharMapper.doubleStruckSetB());
		specialMaps.set(MathCharMapper.packKey(2, 2), MathCharMapper.frakturSetB());
		specialMaps.set(MathCharMapper.packKey(2, 1), MathCharMapper.scriptSetB());
		specialMaps.set(MathCharMapper.packKey(1, 0), MathCharMapper.greekSymbolsSetB());
		specialMaps.set(MathCharMapper.packKey(1, 3), MathCharMapper.doubleStruckSetC());
		specialMaps.set(MathCharMapper.packKey(1, 4), MathCharMapper.greekSymbolsSetC());
		specialMaps.set(MathCharMapper.packKey(3, 3), MathCharMapper.doubleStruckSetD());
		specialMaps.set(MathCharMapper.packKey(3, 0), MathCharMapper.greekSymbolsSetD());
		specialMaps.set(MathCharMapper.packKey(3, 4), MathCharMapper.greekSymbolsSetE());
	}
}
