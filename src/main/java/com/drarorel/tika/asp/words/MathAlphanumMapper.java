package com.drarorel.tika.asp.words;

final class MathAlphanumMapper {
    // Offsets per packed style and variant key.
    private static com.drarorel.tika.asp.words.internal.IdMap2<int[]> offsetTable;
    // Extra character maps per packed style and variant key.
    private static com.drarorel.tika.asp.words.internal.IdMap2<com.drarorel.tika.asp.words.internal.IntMap> symbolMappings;

    // <summary>
    // Returns true if the specified character appears in the specified character array.
    // </summary>
    static boolean containsChar(char[] chars, char value) {
        // Scans the whole array in order; chars must not be null.
        return com.drarorel.tika.asp.words.internal.ArrayUtils.indexOf(chars, 0, chars.length, value) >= 0;
    }

    // <summary>
    // Returns true for math operator and relation symbols.
    // </summary>
    static boolean isMathSymbol(char ch) {
        if (containsChar(additiveOperators, ch))
            return true;
        if (containsChar(binaryOperators, ch))
            return true;

        // Only chars within the range of the sorted array need the lookup.
        return ((ch >= mathSymbols[0]) && (ch <= mathSymbols[mathSymbols.length - 1])
                && (containsChar(mathSymbols, ch)));
    }

    // <summary>
    // Returns true for the following math symbols: + - ‒ ―
    // </summary>
    static boolean isAdditiveOperator(char ch) {
        if (containsChar(additiveOperators, ch))
            return true;

        // Only the four chars of additiveOperators qualify; U+2212 and U+2213 do not.
        return false;
    }

    // <summary>
    // Returns true for the following math symbols: < = > † ‡ △ ∶ ∙
    // </summary>
    static boolean isRelationOperator(char ch) {
        if (containsChar(relationOperators, ch))
            return true;

        return false;
    }

    /**
     * The punctuation map turns an apostrophe into this same char, so a styled apostrophe also
     * passes this test.
     */
    static boolean isPrime(char ch) {
        if (ch == '\u2032')
            return true;

        return false;
    }

    // <summary>
    // Double-struck capitals that live in the Letterlike Symbols block.
    // </summary>
    private static com.drarorel.tika.asp.words.internal.IntMap buildDoubleStruckUpper() {
        com.drarorel.tika.asp.words.internal.IntMap map = new com.drarorel.tika.asp.words.internal.IntMap();
        // Each entry replaces the value fillAlphabetRanges computed for that letter, since
        // copyMappings runs after it.
        map.set('C', 8450);
        map.set('H', 8461);
        map.set('N', 8469);
        map.set('P', 8473);
        map.set('Q', 8474);
        map.set('R', 8477);
        map.set('Z', 8484);
        return map;
    }

    // <summary>
    // Fraktur capitals that live in the Letterlike Symbols block.
    // </summary>
    private static com.drarorel.tika.asp.words.internal.IntMap buildFrakturUpper() {
        com.drarorel.tika.asp.words.internal.IntMap map = new com.drarorel.tika.asp.words.internal.IntMap();
        map.set('C', 8493);
        map.set('H', 8460);
        map.set('I', 8465);
        map.set('R', 8476);
        map.set('Z', 8488);
        return map;
    }

    // <summary>
    // Script letters that live in the Letterlike Symbols block.
    // </summary>
    private static com.drarorel.tika.asp.words.internal.IntMap buildScriptMap() {
        com.drarorel.tika.asp.words.internal.IntMap map = new com.drarorel.tika.asp.words.internal.IntMap();
        map.set('e', 8495);
        map.set('g', 8458);
        map.set('o', 8500);
        map.set('B', 8492);
        map.set('E', 8496);
        map.set('F', 8497);
        map.set('H', 8459);
        map.set('I', 8464);
        map.set('L', 8466);
        map.set('M', 8499);
        map.set('R', 8475);
        return map;
    }

    // <summary>
    // Italic forms of 'h' and the Greek symbol variants.
    // </summary>
    private static com.drarorel.tika.asp.words.internal.IntMap buildGreekVariantMap() {
        com.drarorel.tika.asp.words.internal.IntMap map = new com.drarorel.tika.asp.words.internal.IntMap();
        // Replaces the computed italic 'h', 104 + 119789 = 119893.
        map.set('h', 8462);
        // U+03D1..U+03F5 lie outside the Greek ranges of fillAlphabetRanges, so without these
        // entries they would stay unchanged.
        map.set('\u03D1', 120599);
        map.set('\u03D5', 120601);
        map.set('\u03D6', 120603);
        map.set('\u03F0', 120600);
        map.set('\u03F1', 120602);
        map.set('\u03F5', 120598);
        return map;
    }

    // <summary>
    // Double-struck capitals that live in the Letterlike Symbols block.
    // </summary>
    private static com.drarorel.tika.asp.words.internal.IntMap buildDoubleStruckUpperSecond() {
        com.drarorel.tika.asp.words.internal.IntMap map = new com.drarorel.tika.asp.words.internal.IntMap();
        map.set('C', 8450);
        map.set('H', 8461);
        map.set('N', 8469);
        map.set('P', 8473);
        map.set('Q', 8474);
        map.set('R', 8477);
        map.set('Z', 8484);
        return map;
    }

    // <summary>
    // Fraktur capitals that live in the Letterlike Symbols block.
    // </summary>
    private static com.drarorel.tika.asp.words.internal.IntMap buildFrakturUpperSecond() {
        com.drarorel.tika.asp.words.internal.IntMap map = new com.drarorel.tika.asp.words.internal.IntMap();
        map.set('C', 8493);
        map.set('H', 8460);
        map.set('I', 8465);
        map.set('R', 8476);
        map.set('Z', 8488);
        return map;
    }

    // <summary>
    // Script letters that live in the Letterlike Symbols block.
    // </summary>
    private static com.drarorel.tika.asp.words.internal.IntMap buildScriptMapSecond() {
        com.drarorel.tika.asp.words.internal.IntMap map = new com.drarorel.tika.asp.words.internal.IntMap();
        map.set('e', 8495);
        map.set('g', 8458);
        map.set('o', 8500);
        map.set('B', 8492);
        map.set('E', 8496);
        map.set('F', 8497);
        map.set('H', 8459);
        map.set('I', 8464);
        map.set('L', 8466);
        map.set('M', 8499);
        map.set('R', 8475);
        return map;
    }

    // <summary>
    // Bold forms of the Greek symbol variants.
    // </summary>
    private static com.drarorel.tika.asp.words.internal.IntMap buildBoldGreekMap() {
        com.drarorel.tika.asp.words.internal.IntMap map = new com.drarorel.tika.asp.words.internal.IntMap();
        map.set('\u03D1', 120541);
        map.set('\u03D5', 120543);
        map.set('\u03D6', 120545);
        map.set('\u03F0', 120542);
        map.set('\u03F1', 120544);
        map.set('\u03F5', 120540);
        return map;
    }

    // <summary>
    // Double-struck capitals that live in the Letterlike Symbols block.
    // </summary>
    private static com.drarorel.tika.asp.words.internal.IntMap buildDoubleStruckUpperThird() {
        com.drarorel.tika.asp.words.internal.IntMap map = new com.drarorel.tika.asp.words.internal.IntMap();
        map.set('C', 8450);
        map.set('H', 8461);
        map.set('N', 8469);
        map.set('P', 8473);
        map.set('Q', 8474);
        map.set('R', 8477);
        map.set('Z', 8484);
        return map;
    }

    // <summary>
    // Sans-serif bold forms of the Greek symbol variants.
    // </summary>
    private static com.drarorel.tika.asp.words.internal.IntMap buildBoldItalicGreekMap() {
        com.drarorel.tika.asp.words.internal.IntMap map = new com.drarorel.tika.asp.words.internal.IntMap();
        map.set('\u03D1', 120715);
        map.set('\u03D5', 120717);
        map.set('\u03D6', 120719);
        map.set('\u03F0', 120716);
        map.set('\u03F1', 120718);
        map.set('\u03F5', 120714);
        return map;
    }

    // <summary>
    // Double-struck capitals that live in the Letterlike Symbols block.
    // </summary>
    private static com.drarorel.tika.asp.words.internal.IntMap buildDoubleStruckUpperFourth() {
        com.drarorel.tika.asp.words.internal.IntMap map = new com.drarorel.tika.asp.words.internal.IntMap();
        map.set('C', 8450);
        map.set('H', 8461);
        map.set('N', 8469);
        map.set('P', 8473);
        map.set('Q', 8474);
        map.set('R', 8477);
        map.set('Z', 8484);
        return map;
    }

    // <summary>
    // Bold italic forms of the Greek symbol variants.
    // </summary>
    private static com.drarorel.tika.asp.words.internal.IntMap buildBoldGreekVariantMap() {
        com.drarorel.tika.asp.words.internal.IntMap map = new com.drarorel.tika.asp.words.internal.IntMap();
        map.set('\u03D1', 120657);
        map.set('\u03D5', 120659);
        map.set('\u03D6', 120661);
        map.set('\u03F0', 120658);
        map.set('\u03F1', 120660);
        map.set('\u03F5', 120656);
        return map;
    }

    // <summary>
    // Sans-serif bold italic forms of the Greek symbol variants.
    // </summary>
    private static com.drarorel.tika.asp.words.internal.IntMap buildBoldSymbolGreekMap() {
        com.drarorel.tika.asp.words.internal.IntMap map = new com.drarorel.tika.asp.words.internal.IntMap();
        map.set('\u03D1', 120773);
        map.set('\u03D5', 120775);
        map.set('\u03D6', 120777);
        map.set('\u03F0', 120774);
        map.set('\u03F1', 120776);
        map.set('\u03F5', 120772);
        return map;
    }

    // <summary>
    // Maps a few punctuation characters to their math forms.
    // </summary>
    private static com.drarorel.tika.asp.words.internal.IntMap buildPunctuationMap() {
        com.drarorel.tika.asp.words.internal.IntMap map = new com.drarorel.tika.asp.words.internal.IntMap();

        // The hyphen maps to the horizontal bar (U+2015), the asterisk to the asterisk operator.
        map.set('-', 8213);
        // The mapped hyphen U+2015 is in additiveOperators, so it still counts as additive after
        // styling. U+2217 is in mathSymbols.
        map.set('*', '\u2217');

        // Function application maps to a space, the apostrophe to a prime.
        map.set('\u2061', ' ');
        map.set('\'', '\u2032');
        return map;
    }

    // <summary>
    // Maps the double-struck italic letters U+2145..U+2149 to the styled D, d, e, i and j.
    // </summary>
    private static com.drarorel.tika.asp.words.internal.IntMap buildStyledLetterMap(int style) {
        // upperStyleBase gives the style's offset for 'a'..'z', so adding a letter's code yields
        // its styled form. For style 1, U+2146 maps to 119737 + 100 ('d') = 119837. U+2145 uses
        // the 'A'..'Z' offset plus 'D' (68). Styles outside 1..3 get offset 0 and so the plain
        // letters 'd', 'e', 'i', 'j' and 'D'.
        com.drarorel.tika.asp.words.internal.IntMap map = new com.drarorel.tika.asp.words.internal.IntMap();

        int updBase = upperStyleBase(style);
        map.set('\u2146', updBase + 100);
        map.set('\u2147', updBase + 101);
        map.set('\u2148', updBase + 105);
        map.set('\u2149', updBase + 106);
        map.set('\u2145', 68 + styleBase(style));

        return map;
    }

    /**
     * Matches the 'A' entry of offsetTable for the same style with variant 0; upperStyleBase below
     * matches the 'a' entry the same way.
     */
    private static int styleBase(int style) {
        switch (style) {
            case 1:
                return 119743; // 'A' -> U+1D400 bold

            case 2:
                return 119795; // 'A' -> U+1D434 italic

            case 3:
                return 119847; // 'A' -> U+1D468 bold italic

            default:
                return 0;
        }

    }

    private static int upperStyleBase(int style) {
        switch (style) {
            case 1:
                return 119737; // 'a' -> U+1D41A bold

            case 2:
                return 119789; // 'a' -> U+1D44E italic

            case 3:
                return 119841; // 'a' -> U+1D482 bold italic

            default:
                return 0;
        }

    }

    /**
     * Chars without an entry come back unchanged as a one-char string. Mapped values can lie above
     * U+FFFF, which is why they go through codePointToString rather than a char.
     */
    static String styledCharToString(char input, int style, int variant) {
        com.drarorel.tika.asp.words.internal.IntMap map = getStyleMapping(style, variant);

        int key = (int) input;
        int value = map.get(key);

        // If there is no mapping for the specified char then return the char itself.
        if (com.drarorel.tika.asp.words.internal.IntMap.isMissing(value))
            return com.drarorel.tika.asp.words.internal.MessageFormatter.repeat(input, 1);
        else
            return com.drarorel.tika.asp.words.internal.NodeUtils.codePointToString(value);

    }

    /**
     * Looks only at the first child of the first child. It returns true when that node has type 6
     * and a box shorter than the line spacing. It also returns true when that node is a text run
     * whose first char is in punctuationChars. A node without children, a first child without
     * children or an empty text run yields false.
     */
    static boolean startsWithBreakPunctuation(MathNode node) throws Exception {
        if (node.getChildren().size() == 0)
            return false;

        if (node.getChildren().get(0).getChildren().size() == 0)
            return false;

        MathNode childNode = node.getChildren().get(0).getChildren().get(0);
        if (childNode.getType() == 6 && (childNode.box.getHeight() < childNode.getMetrics()
                .getLineSpacingPoints()))
            return true;

        MathTextRun textRun = com.drarorel.tika.asp.words.internal.NodeUtils.asType(childNode, MathTextRun.class);
        if (textRun != null && textRun.getText().length() > 0)
            return ((containsChar(punctuationChars, textRun.getText().charAt(0)))) ? true : false;

        return false;
    }

    // <summary>
    // Returns the bracket piece codes for the specified bracket character.
    // </summary>
    static com.drarorel.tika.asp.words.internal.IntMap getBracketMapping(char bracket) {
        // Any character other than the five listed, '}' included, gets the closing brace codes.
        // Each call builds a new map, so a caller may change the result without affecting later
        // calls.
        switch (bracket) {
            case '(':
                return buildOpenParenMapping();
            case ')':
                return buildCloseParenMapping();
            case '[':
                return buildOpenBracketMapping();
            case ']':
                return buildCloseBracketMapping();
            case '{':
                return buildOpenBraceMapping();
            default:
                return buildCloseBraceMapping();
        }
    }

    /**
     * Style takes the low eight bits and variant the bits above, so style must stay below 256 or
     * keys collide. Style 2 with variant 3 packs to 2 | (3 << 8) = 770. The same key indexes
     * offsetTable, symbolMappings and mappingCache.
     */
    private static int packKey(int style, int variant) {
        return style | (variant << 8);
    }

    // Cache of the combined character maps per style and variant.
    private static com.drarorel.tika.asp.words.internal.IdMap2<com.drarorel.tika.asp.words.internal.IntMap> mappingCache = new com.drarorel.tika.asp.words.internal.IdMap2<com.drarorel.tika.asp.words.internal.IntMap>();
    /**
     * Guards only the first build of each mappingCache entry; later reads take no lock.
     */
    private static Object cacheLock = new Object();

    /**
     * Returns the combined map for a style and variant, building it on first use. Only the 24
     * pairs with style 0..3 and variant 0..5 have an offsetTable entry. Any other pair hands null
     * to fillAlphabetRanges, which throws NullPointerException. The returned map is shared by
     * every later caller, so it must only be read.
     */
    private static com.drarorel.tika.asp.words.internal.IntMap getStyleMapping(int style, int variant) {
        int key = packKey(style, variant);

        if (mappingCache.get(key) == null) {
            synchronized (cacheLock) {
                // The second check inside the lock stops two threads that both saw a miss from
                // building the same key twice.
                if (mappingCache.get(key) == null) {
                    com.drarorel.tika.asp.words.internal.IntMap map = new com.drarorel.tika.asp.words.internal.IntMap();
                    // Order matters: each later copy overwrites keys set earlier. The computed
                    // ranges go in first so the extra symbol maps can replace them. For example,
                    // double-struck 'C' becomes 8450 instead of 67 + 120055 = 120122.
                    fillAlphabetRanges(map, offsetTable.get(key));

                    com.drarorel.tika.asp.words.internal.IntMap renderExtra = symbolMappings.get(key);
                    copyMappings(renderExtra, map);

                    // The styled letters and punctuation depend only on the style and are added
                    // for every variant. A fraktur or script variant still maps U+2145..U+2149 to
                    // the style's plain letters.
                    com.drarorel.tika.asp.words.internal.IntMap styledLetter = buildStyledLetterMap(style);
                    copyMappings(styledLetter, map);

                    com.drarorel.tika.asp.words.internal.IntMap punctuation = buildPunctuationMap();
                    copyMappings(punctuation, map);

                    mappingCache.set(key, map);
                }
            }
        }

        return mappingCache.get(key);
    }

    /**
     * Adds each range's offset to the source char, so a zero offset maps the char to itself. For
     * bold, 'a' (97) + 119737 = 119834, U+1D41A. ranges must hold at least five entries. Every
     * code between the Greek bounds gets the offset, not only assigned letters.
     */
    private static void fillAlphabetRanges(com.drarorel.tika.asp.words.internal.IntMap charMap, int[] ranges) {
        for (char i = 'a'; i <= 'z'; i++)
            charMap.set(i, i + ranges[0]);
        for (char i = 'A'; i <= 'Z'; i++)
            charMap.set(i, i + ranges[1]);
        for (char i = '\u03B1'; i <= '\u03C9'; i++)
            charMap.set(i, i + ranges[2]);
        for (char i = '\u0391'; i <= '\u03A9'; i++)
            charMap.set(i, i + ranges[3]);
        for (char i = '0'; i <= '9'; i++)
            charMap.set(i, i + ranges[4]);
    }

    private static void copyMappings(com.drarorel.tika.asp.words.internal.IntMap source, com.drarorel.tika.asp.words.internal.IntMap target) {
        if (source == null)
            return;

        com.drarorel.tika.asp.words.internal.IntMap.CollectionEnumerator enumerator = source.getEnumerator();
        while (enumerator.moveNext())
            target.set(enumerator.getKey(), enumerator.getValue());
    }

    // <summary>
    // Piece codes for the opening parenthesis, indexed 0..7.
    // </summary>
    private static com.drarorel.tika.asp.words.internal.IntMap buildOpenParenMapping() {
        com.drarorel.tika.asp.words.internal.IntMap result = new com.drarorel.tika.asp.words.internal.IntMap();
        result.set(0, 4666);
        result.set(1, 3435);
        result.set(2, 4672);
        result.set(3, 3436);
        result.set(4, 4678);
        result.set(5, 3437);
        result.set(6, 4684);
        result.set(7, 3438);
        return result;
    }

    private static com.drarorel.tika.asp.words.internal.IntMap buildCloseParenMapping() {
        // Builds its own open map because adjustMappingOffsets changes the map in place.
        return adjustMappingOffsets(buildOpenParenMapping());
    }

    // <summary>
    // Piece codes for the opening square bracket, indexed 0..7.
    // </summary>
    private static com.drarorel.tika.asp.words.internal.IntMap buildOpenBracketMapping() {
        com.drarorel.tika.asp.words.internal.IntMap result = new com.drarorel.tika.asp.words.internal.IntMap();

        result.set(0, 4670);
        result.set(1, 3427);
        result.set(2, 4674);
        result.set(3, 3428);
        result.set(4, 4680);
        result.set(5, 3429);
        result.set(6, 4686);
        result.set(7, 3430);
        return result;
    }

    private static com.drarorel.tika.asp.words.internal.IntMap buildCloseBracketMapping() {
        return adjustMappingOffsets(buildOpenBracketMapping());
    }

    // <summary>
    // Piece codes for the opening curly brace, indexed 0..7.
    // </summary>
    private static com.drarorel.tika.asp.words.internal.IntMap buildOpenBraceMapping() {
        com.drarorel.tika.asp.words.internal.IntMap result = new com.drarorel.tika.asp.words.internal.IntMap();
        result.set(0, 4668);
        result.set(1, 3419);
        result.set(2, 4676);
        result.set(3, 3420);
        result.set(4, 4682);
        result.set(5, 3421);
        result.set(6, 4688);
        result.set(7, 3422);
        return result;
    }

    private static com.drarorel.tika.asp.words.internal.IntMap buildCloseBraceMapping() {
        return adjustMappingOffsets(buildOpenBraceMapping());
    }

    /**
     * Changes the map it is given in place and returns it. The close mappings call this on a
     * freshly built open map each time, so caching an open map would let this overwrite it. It
     * assumes the keys run densely from 0 to getCount() - 1, as the open maps set keys 0..7.
     */
    private static com.drarorel.tika.asp.words.internal.IntMap adjustMappingOffsets(com.drarorel.tika.asp.words.internal.IntMap map) {
        // Turns opening piece codes into closing ones: codes above 4000 move up by one, the others by four.
        for (int i = 0; i < map.getCount(); i++) {
            // For the opening parenthesis, 4666 becomes 4667 and 3435 becomes 3439.
            map.set(i, (map.get(i) > 4000) ? map.get(i) + 1 : map.get(i) + 4);
        }

        return map;
    }

    // Represents the '+', '-', '‒' (figure dash), '―' (bar) characters
    private static char[] additiveOperators = new char[]{'+', '-', '\u2012', '\u2015'};

    // The '<', '=', '>', '†', '‡', '△', '∶', '∙' characters
    private static char[] relationOperators = new char[]{'<', '=', '>', '\u2020', '\u2021', '\u25b3', '\u2236', '\u2219'};

    // The '*', '<', '=', '>', '±', '×', '÷', '†', '‡', '△' characters
    private static char[] binaryOperators = new char[]{'*', '<', '=', '>', '±', '\u00d7', '\u00f7', '\u2020', '\u2021', '\u25b3'};

    // Math operator and relation symbols in ascending order.
    private static char[] mathSymbols = new char[]{'\u2208', '\u2209', '\u220b', '\u2213', '\u2214', '\u2215', '\u2216', '\u2217',
            '\u2218', '\u2219', '\u221d', '\u2225', '\u2227', '\u2228', '\u2229', '\u222a', '\u2234', '\u2235',
            '\u2236', '\u2238', '\u223c', '\u223d', '\u2240', '\u2243', '\u2244', '\u2247', '\u2248', '\u2249',
            '\u224a', '\u224d', '\u224e', '\u224f', '\u2250', '\u2251', '\u2252', '\u2253', '\u2256', '\u2257',
            '\u225c', '\u225d', '\u2260', '\u2261', '\u2262', '\u2264', '\u2265', '\u2266', '\u2267', '\u226a',
            '\u226b', '\u226c', '\u226e', '\u226f', '\u2270', '\u2271', '\u2272', '\u2273', '\u2276', '\u2277',
            '\u227a', '\u227b', '\u227c', '\u227c', '\u227d', '\u227d', '\u227e', '\u227f', '\u2282', '\u2283',
            '\u2286', '\u2286', '\u2287', '\u2287', '\u228e', '\u228f', '\u2290', '\u2291', '\u2292', '\u2293',
            '\u2294', '\u2295', '\u2296', '\u2297', '\u2298', '\u2299', '\u229a', '\u229b', '\u229d', '\u229e',
            '\u229f', '\u22a0', '\u22a1', '\u22a2', '\u22a3', '\u22a5', '\u22a8', '\u22a9', '\u22aa', '\u22b2',
            '\u22b3', '\u22b4', '\u22b5', '\u22ba', '\u22c4', '\u22c5', '\u22c6', '\u22c7', '\u22c8', '\u22c8',
            '\u22c9', '\u22ca', '\u22cb', '\u22cc', '\u22cd', '\u22ce', '\u22cf', '\u22d0', '\u22d1', '\u22d2',
            '\u22d3', '\u22d4', '\u22d6', '\u22d7', '\u22d8', '\u22d9', '\u22da', '\u22db', '\u22dc', '\u22dd',
            '\u22de', '\u22df'};

    // Punctuation checked against the first char of a leading text run.
    private static char[] punctuationChars = new char[]{'(', ')', ',', '.', ':', ';', '?', '[', '\\', ']', '{', '}'};

    static {
        // Offsets per style and variant for 'a'..'z', 'A'..'Z', 'alpha'..'omega', 'ALPHA'..'OMEGA'
        // and the digits 0..9. A zero offset leaves the range unchanged.
        offsetTable = new com.drarorel.tika.asp.words.internal.IdMap2<int[]>();
        // Each offset is the target code point minus the source char: 'A' (65) + 120055 = 120120,
        // U+1D538. The all-zero row for style 0, variant 0 maps every range to itself. Variants 3
        // and 5 carry the same offsets for every style.
        offsetTable.set(packKey(0, 0), new int[]{0, 0, 0, 0, 0});
        offsetTable.set(packKey(0, 3), new int[]{
                120049, // 'a' -> U+1D552 double-struck
                120055, // 'A' -> U+1D538 double-struck
                0, // 'alpha' unchanged
                0, // 'ALPHA' unchanged
                120744 // '0' -> U+1D7D8 double-struck
        });

        offsetTable.set(packKey(0, 2), new int[]{
                119997, // 'a' -> U+1D51E fraktur
                120003, // 'A' -> U+1D504 fraktur
                0, // 'alpha' unchanged
                0, // 'ALPHA' unchanged
                0 // '0' unchanged
        });

        offsetTable.set(packKey(0, 5), new int[]{
                120361, // 'a' -> U+1D68A monospace
                120367, // 'A' -> U+1D670 monospace
                0, // 'alpha' unchanged
                0, // 'ALPHA' unchanged
                120774 // '0' -> U+1D7F6 monospace
        });

        offsetTable.set(packKey(0, 4), new int[]{
                120153, // 'a' -> U+1D5BA sans-serif
                120159, // 'A' -> U+1D5A0 sans-serif
                0, // 'alpha' unchanged
                0, // 'ALPHA' unchanged
                120754 // '0' -> U+1D7E2 sans-serif
        });

        offsetTable.set(packKey(0, 1), new int[]{
                119893, // 'a' -> U+1D4B6 script
                119899, // 'A' -> U+1D49C script
                0, // 'alpha' unchanged
                0, // 'ALPHA' unchanged
                0 // '0' unchanged
        });

        offsetTable.set(packKey(2, 0), new int[]{
                119789, // 'a' -> U+1D44E italic
                119795, // 'A' -> U+1D434 italic
                119627, // 'alpha' -> U+1D6FC italic
                119633, // 'ALPHA' -> U+1D6E2 italic
                0 // '0' unchanged
        });
        offsetTable.set(packKey(2, 3), new int[]{
                120049, // 'a' -> U+1D552 double-struck
                120055, // 'A' -> U+1D538 double-struck
                0, // 'alpha' unchanged
                0, // 'ALPHA' unchanged
                120744 // '0' -> U+1D7D8 double-struck
        });

        offsetTable.set(packKey(2, 2), new int[]{
                119997, // 'a' -> U+1D51E fraktur
                120003, // 'A' -> U+1D504 fraktur
                0, // 'alpha' unchanged
                0, // 'ALPHA' unchanged
                0 // '0' unchanged
        });
        offsetTable.set(packKey(2, 5), new int[]{
                120361, // 'a' -> U+1D68A monospace
                120367, // 'A' -> U+1D670 monospace
                0, // 'alpha' unchanged
                0, // 'ALPHA' unchanged
                120774 // '0' -> U+1D7F6 monospace
        });

        offsetTable.set(packKey(2, 4), new int[]{
                120257, // 'a' -> U+1D622 sans-serif italic
                120263, // 'A' -> U+1D608 sans-serif italic
                0, // 'alpha' unchanged
                0, // 'ALPHA' unchanged
                120754 // '0' -> U+1D7E2 sans-serif
        });

        offsetTable.set(packKey(2, 1), new int[]{
                119893, // 'a' -> U+1D4B6 script
                119899, // 'A' -> U+1D49C script
                0, // 'alpha' unchanged
                0, // 'ALPHA' unchanged
                0 // '0' unchanged
        });

        offsetTable.set(packKey(1, 0), new int[]{
                119737, // 'a' -> U+1D41A bold
                119743, // 'A' -> U+1D400 bold
                119569, // 'alpha' -> U+1D6C2 bold
                119575, // 'ALPHA' -> U+1D6A8 bold
                120734// '0' -> U+1D7CE bold
        });

        offsetTable.set(packKey(1, 3), new int[]{
                120049, // 'a' -> U+1D552 double-struck
                120055, // 'A' -> U+1D538 double-struck
                0, // 'alpha' unchanged
                0, // 'ALPHA' unchanged
                120744// '0' -> U+1D7D8 double-struck
        });

        offsetTable.set(packKey(1, 2), new int[]{
                120101, // 'a' -> U+1D586 bold fraktur
                120107, // 'A' -> U+1D56C bold fraktur
                0, // 'alpha' unchanged
                0, // 'ALPHA' unchanged
                0 // '0' unchanged
        });

        offsetTable.set(packKey(1, 5), new int[]{
                120361, // 'a' -> U+1D68A monospace
                120367, // 'A' -> U+1D670 monospace
                0, // 'alpha' unchanged
                0, // 'ALPHA' unchanged
                120774// '0' -> U+1D7F6 monospace
        });

        offsetTable.set(packKey(1, 4), new int[]{
                120205, // 'a' -> U+1D5EE sans-serif bold
                120211, // 'A' -> U+1D5D4 sans-serif bold
                119743, // 'alpha' -> U+1D770 sans-serif bold
                119749, // 'ALPHA' -> U+1D756 sans-serif bold
                120764// '0' -> U+1D7EC sans-serif bold
        });

        offsetTable.set(packKey(1, 1), new int[]{
                119945, // 'a' -> U+1D4EA bold script
                119951, // 'A' -> U+1D4D0 bold script
                0, // 'alpha' unchanged
                0, // 'ALPHA' unchanged
                0 // '0' unchanged
        });

        offsetTable.set(packKey(3, 0), new int[]{
                119841, // 'a' -> U+1D482 bold italic
                119847, // 'A' -> U+1D468 bold italic
                119685, // 'alpha' -> U+1D736 bold italic
                119691, // 'ALPHA' -> U+1D71C bold italic
                120734// '0' -> U+1D7CE bold
        });

        offsetTable.set(packKey(3, 3), new int[]{
                120049, // 'a' -> U+1D552 double-struck
                120055, // 'A' -> U+1D538 double-struck
                0, // 'alpha' unchanged
                0, // 'ALPHA' unchanged
                120744// '0' -> U+1D7D8 double-struck
        });

        offsetTable.set(packKey(3, 2), new int[]{
                120101, // 'a' -> U+1D586 bold fraktur
                120107, // 'A' -> U+1D56C bold fraktur
                0, // 'alpha' unchanged
                0, // 'ALPHA' unchanged
                0 // '0' unchanged
        });

        offsetTable.set(packKey(3, 5), new int[]{
                120361, // 'a' -> U+1D68A monospace
                120367, // 'A' -> U+1D670 monospace
                0, // 'alpha' unchanged
                0, // 'ALPHA' unchanged
                120774// '0' -> U+1D7F6 monospace
        });

        offsetTable.set(packKey(3, 4), new int[]{
                120309, // 'a' -> U+1D656 sans-serif bold italic
                120315, // 'A' -> U+1D63C sans-serif bold italic
                119801, // 'alpha' -> U+1D7AA sans-serif bold italic
                119807, // 'ALPHA' -> U+1D790 sans-serif bold italic
                120764// '0' -> U+1D7EC sans-serif bold
        });

        offsetTable.set(packKey(3, 1), new int[]{
                119945, // 'a' -> U+1D4EA bold script
                119951, // 'A' -> U+1D4D0 bold script
                0, // 'alpha' unchanged
                0, // 'ALPHA' unchanged
                0 // '0' unchanged
        });

        // These maps replace single computed entries and add the Greek symbol forms outside
        // U+03B1..U+03C9. Keys without an entry here, such as variant 5, rely on the computed
        // ranges alone.
        symbolMappings = new com.drarorel.tika.asp.words.internal.IdMap2<com.drarorel.tika.asp.words.internal.IntMap>();
        symbolMappings.set(packKey(0, 3), buildDoubleStruckUpper());
        symbolMappings.set(packKey(0, 2), buildFrakturUpper());
        symbolMappings.set(packKey(0, 1), buildScriptMap());

        symbolMappings.set(packKey(2, 0), buildGreekVariantMap());
        symbolMappings.set(packKey(2, 3), buildDoubleStruckUpperSecond());
        symbolMappings.set(packKey(2, 2), buildFrakturUpperSecond());
        symbolMappings.set(packKey(2, 1), buildScriptMapSecond());

        symbolMappings.set(packKey(1, 0), buildBoldGreekMap());
        symbolMappings.set(packKey(1, 3), buildDoubleStruckUpperThird());
        symbolMappings.set(packKey(1, 4), buildBoldItalicGreekMap());

        symbolMappings.set(packKey(3, 3), buildDoubleStruckUpperFourth());
        symbolMappings.set(packKey(3, 0), buildBoldGreekVariantMap());
        symbolMappings.set(packKey(3, 4), buildBoldSymbolGreekMap());
    }
}
