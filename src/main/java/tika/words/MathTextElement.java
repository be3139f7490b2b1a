/*
 * Lays out one run of math text as a leaf of the math layout tree. layoutChildren first rewrites
 * comma spacing and maps characters by math style, then walks the text. In one mode it emits each
 * math symbol as its own run with computed spacing, and in the other it emits each prime as its
 * own run. Every run is rendered through a temporary shape appended to the document, and its
 * display list is translated to the running pen position and added to the transform. adjustLayout
 * then sizes the box from the pen position and, depending on the chain of enclosing math object
 * types, stretches it to the measured glyph extents. Pen position, widths and extents are instance
 * fields that accumulate across these calls, and neighbour lookups are cached lazily.
 */
package tika.words;

import tika.words.internal.ArrayListEx;
import tika.words.internal.Canvas2;
import tika.words.internal.CodePointIterator;
import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;
import tika.words.internal.DisplayNode;
import tika.words.internal.FloatArrayMap;
import tika.words.internal.FontInfo;
import tika.words.internal.GlyphOutline;
import tika.words.internal.GlyphRenderer;
import tika.words.internal.MatchCollection;
import tika.words.internal.MathUtil;
import tika.words.internal.Matrix;
import tika.words.internal.MessageFormatter;
import tika.words.internal.OutlineUtil;
import tika.words.internal.Rect;
import tika.words.internal.RegexMatcher;
import tika.words.internal.RegexPattern;
import tika.words.internal.ShapeElement;
import tika.words.internal.SizedFont;
import tika.words.internal.StringUtil;

import java.util.Iterator;

/**
 * addChild always throws and allowsChildren returns false, so an instance is always a leaf;
 * sibling text elements are reached only through the parent's child list.
 */
class MathTextElement
    extends MathLayoutNode
{
    /**
     * Type suffixes that adjustLayout tests against the outermost-first math type chain with
     * endsWith; PATTERN_21_10 is instead passed to containsType together with a sibling's type.
     */
    private static int[] PATTERN_SINGLE = new int[] { 21 };
    private static int[] PATTERN_21_10 = new int[] { 21, 10 };
    private static int[] PATTERN_21_8 = new int[] { 21, 8 };
    private static int[] PATTERN_13_14 = new int[] { 13, 14 };
    private static int[] PATTERN_13_8 = new int[] { 13, 8 };
    private static int[] PATTERN_10_12 = new int[] { 10, 12 };
    private static int[] PATTERN_10_11 = new int[] { 10, 11 };
    private static int[] PATTERN_21_25 = new int[] { 21, 25 };
    private static int[] PATTERN_21_24 = new int[] { 21, 24 };
    private static int[] PATTERN_6_8 = new int[] { 6, 8 };
    /**
     * Replacement used when a comma followed by two spaces is collapsed to a bare comma.
     */
    private static String COMMA = Character.toString((char) 0x002C);

    /**
     * Largest distances above and below the baseline seen in measured glyph bounds (measureGlyphs)
     * or in a prime's adjusted box (adjustMetrics); they start at zero and only ever grow.
     */
    private float maxAscent;
    private float maxDescent;
    /**
     * Lazily cached neighbours; see the getters for when each cache is filled.
     */
    private MathLayoutNode previousSibling;
    private MathTextElement previousText;
    private MathTextElement nextText;
    private String text;
    /**
     * Style selectors read in the constructor and used only by applyMathSpacing to map characters.
     */
    private int styleCode;
    private int styleVariant;
    private boolean isPlain;
    private boolean isNormal;
    /**
     * Set by measureRun when rendering this text right after the previous text element comes out
     * wider than the two measured apart; while it is true, placeGlyphs adds one spaceWidth before
     * each run it places.
     */
    private boolean needsGap;
    /**
     * Running horizontal pen position within the element; placeGlyphs advances it by each run's
     * width, the spacing helpers add spaces to it, and adjustLayout uses its final value as the
     * box width.
     */
    private float xOffset;
    /**
     * Largest of the font size and of any prime box height; adjustLayout passes it as the fourth
     * argument of the new layoutBox Rect.
     */
    private float maxWidth;
    /**
     * Width of a space in the current font; it is set at the start of layoutChildren before any
     * spacing is added.
     */
    private float spaceWidth;

    /**
     * Matches a comma, exactly two whitespace characters, then any non-whitespace character.
     */
    private RegexPattern spacedCommaPattern = new RegexPattern(",\\s{2}\\S");
    /**
     * Matches a comma, two whitespace characters and a final '.', '|' or ',' at the end of the
     * string.
     */
    private RegexPattern trailingCommaPattern = new RegexPattern(",\\s{2}[.|,]$");
    private RegexPattern commaPattern = new RegexPattern(",  ");

    /**
     * Reads the four inherited attributes into the style fields; each value is cast directly, so
     * these attributes must hold an Integer or Boolean.
     */
    MathTextElement(MathContext2 context, String text, RunProperties2 props)
    {
        super(context, props);
        this.text = text;
        styleCode = (int) props.fetchInheritedAttr(730);
        styleVariant = (int) props.fetchInheritedAttr(720);
        isPlain = (boolean) props.fetchInheritedAttr(710);
        isNormal = (boolean) props.fetchInheritedAttr(700);
    }

    @Override
    final void addChild(MathLayoutNode child)
    {
        throw new UnsupportedOperationException("Text element cannot have children.");
    }

    @Override
    protected void layoutChildren()
        throws Exception
    {
        // Comma rewriting runs before applyMathSpacing, so its patterns see the text before any
        // character is mapped by style.
        text = applyCommaSpacing(text);

        applyMathSpacing(getMetrics());

        // This must precede the loop, because addSpaceIfNeeded, appendCharacter and placeGlyphs
        // all add multiples of spaceWidth.
        spaceWidth = getMetrics().charWidthPoints(' ');

        // Mode 1 applies under math type 24 or 25: math symbols stay in the buffer with no added
        // spacing, and only primes get separate runs. In mode 0, primes are buffered like ordinary
        // text.
        int mode = (hasMathType(24) || hasMathType(25))
                       ? 1 : 0;
        StringBuilder builder = new StringBuilder();

        for (int index = 0; index < text.length(); index++)
        {
            char ch = text.charAt(index);
            // Trace, assuming only '+' counts as a math symbol, for "a+b" in mode 0: 'a' is
            // buffered, '+' flushes "a" and is emitted alone with its spacing, and 'b' is buffered
            // and emitted after the loop.
            if (MathCharMapper.isMathSymbol(ch) && mode == 0)
                builder = appendCharacter(ch, builder, index);
            else if (MathCharMapper.isPrime(ch) && mode != 0)
            {
                builder = flushBuffer(builder);
                appendPrime();
            }
            else
            {
                if (mode == 0)
                    addSpaceIfNeeded(index);
                builder.append(ch);
            }
        }

        // After this step the final buffered run ends in U+00A0 instead of an ordinary space.
        replaceTrailingSpace(builder);

        emitText(builder.toString());

        // The box can be sized only after every run has advanced xOffset and maxWidth, and shading
        // is added once that box is set.
        adjustLayout();
        addShadingBackground();
        needsLayout = false;
    }

    /**
     * Three outcomes. Under type 24 or 25, or under hasMathType(10) with an inline parent,
     * comma-plus-two-spaces collapses to a bare comma. With neither type 10 nor an inline parent,
     * the spacing is widened. When exactly one of the two holds, the text is returned unchanged.
     */
    private String applyCommaSpacing(String s)
    {
        if (getProperties().isLiteral())
            return s;

        boolean isInMatrix = hasMathType(10);
        boolean isParentInline = getParent() != null && getParent().isInline();

        if (hasMathType(24)
            || hasMathType(25)
            || (isInMatrix && isParentInline))
        {
            s = commaPattern.replace(s, COMMA);
        }
        else if (!isInMatrix && !isParentInline)
        {
            if (hasMathType(24)
                || hasMathType(25))
            {
                s = commaPattern.replace(s, COMMA);
            }

            // Handles a comma near the end first, whose following characters may sit in later text
            // elements, and then widens every comma that has exactly two spaces before a
            // non-space.
            s = adjustCommaRun(s);
            MatchCollection matches = spacedCommaPattern.matches(s);
            Iterator iterator = matches.iterator();
            while (iterator.hasNext())
            {
                RegexMatcher match = (RegexMatcher) iterator.next();
                // Example: "a,  b" becomes a comma followed by a longer run of spaces and then
                // "b". A repeated identical match finds nothing left to replace, because the
                // widened text no longer contains the old value.
                String replacement = match.getValue().replace(",  ", ",         ");
                s = s.replace(match.getValue(), replacement);
            }
        }

        return s;
    }

    /**
     * Rewrites the spacing after the last comma when fewer than five characters follow it in this
     * element. Missing characters are borrowed from the following text elements, and those
     * elements have their spaces trimmed as a side effect.
     */
    private String adjustCommaRun(String s)
    {
        // Moves the start back three places when the text ends in ",  ,", so the tail begins at
        // the earlier comma. Example: "x,  ," gives start 1 and length 4, and "x,  " gives start 1
        // and length 3.
        int start = s.lastIndexOf(',') - (s.endsWith(",  ,") ? 3 : 0);
        int length = s.length() - start;
        boolean isInOfficeMath = getParent().getMathObject().getMathObjectType() == 0;

        // Returns unchanged when there is no comma (start is negative) or when five or more
        // characters follow locally. A four-character tail also returns unchanged unless it
        // matches the trailing pattern and the parent's math object type is 0.
        if (start < 0 || length >= 5 || (length == 4 && (!trailingCommaPattern.isMatch(s) || !isInOfficeMath)))
            return s;

        String next = s.substring(start, start + length);
        String[] adjustments = new String[4];
        MathTextElement[] elements = new MathTextElement[4];
        // Since s.charAt(start) exists, length is at least 1, so needed is at most 4 and fits the
        // four-slot arrays. Example: a tail ",  " needs 2 characters, which the next element "bc"
        // supplies, giving ",  bc".
        int needed = 5 - length;
        int amount = 0;

        for (MathTextElement math = getNextText(); needed > 0 && amount < needed && math != null; math = math.getNextText())
        {
            // An empty neighbour contributes nothing and leaves needed unchanged, but it still
            // uses up one slot.
            int substringEnd = Math.min(math.text.length(), needed);
            String substring = math.text.substring(0, 0 + substringEnd);

            adjustments[amount] = substring;
            elements[amount] = math;

            next = MessageFormatter.concat(next, substring);
            needed -= substringEnd;
            amount++;
        }

        boolean endsWithTrailingComma = trailingCommaPattern.isMatch(next);
        boolean isNearMatrixRightBracket = isInsideGroup() && next.endsWith(",  ");
        boolean startsWithSpacedComma;

        // When neither test holds the method returns early, before the borrowing neighbours are
        // touched.
        if (!(startsWithSpacedComma = spacedCommaPattern.isMatch(next)) && !isNearMatrixRightBracket)
            return s;

        String expression = s.substring(0, 0 + start);
        String substring = s.substring(start, start + length);
        String with;
        // Under parent type 0 with a trailing match, or near the end of a matrix row when
        // isFollowedByText is false, the tail keeps its characters minus spaces. Otherwise the
        // whole tail becomes a comma followed by the wide space run.
        if ((isInOfficeMath && endsWithTrailingComma) || (isNearMatrixRightBracket && !isFollowedByText()))
            with = MessageFormatter.concat(expression, substring.replace(ControlChar.SPACE_STRING, ""));
        else
            with = MessageFormatter.concat(expression, ",         ");

        // Each neighbour that contributed characters has space characters trimmed from its own
        // text, so this call changes sibling elements too.
        for (int index = 0; index < 4; index++)
            if (!MessageFormatter.isNullOrEmpty(adjustments[index]))
                elements[index].text = MessageFormatter.trim(elements[index].text, ' ');

        return with;
    }

    /**
     * Flushes pending text, emits the symbol c alone, and adds spacing before and after it. It
     * returns the fresh buffer that the caller must use from then on.
     */
    private StringBuilder appendCharacter(char c, StringBuilder buffer, int index)
        throws Exception
    {
        buffer = flushBuffer(buffer);

        // A first character after a sibling whose type matches PATTERN_21_10 gets half a space, in
        // place of the needsSpace rule.
        if (index == 0 && getPreviousSibling() != null && containsType(getPreviousSibling().getType(), PATTERN_21_10))
            xOffset += (spaceWidth / 2.0f);
        else
            addSpaceIfNeeded(index);

        emitText(Character.toString(c));

        // The last symbol of the last text element in a row gets a trailing space, which is halved
        // when the next sibling's type matches PATTERN_21_10.
        if (index == text.length() - 1 && getNextText() == null)
        {
            boolean isSpaceedComma = getNextSibling() != null && containsType(getNextSibling().getType(), PATTERN_21_10);
            xOffset += (isSpaceedComma) ? (spaceWidth / 2.0f) : spaceWidth;
        }

        return buffer;
    }

    private void adjustLayout()
        throws Exception
    {
        // The default box is as wide as the pen travelled and centred on half the line height.
        layoutBox = new Rect(layoutBox.getX(), layoutBox.getY(), xOffset, maxWidth);
        setCenterOffset((getLineHeight() / 2.0f));

        // In a standalone context the box stays at this default and no glyph extents are measured.
        if (getContext().isStandalone())
            return;

        int[] mathChain = getMathTypeChain();

        boolean isDegree = containsType(21, mathChain);
        boolean isInSubscript = containsType(2, mathChain);
        boolean isInSubNarary = containsType(13, mathChain);
        boolean isInFraction = containsType(10, mathChain);
        boolean isCompoundSymbol = hasSpecialNesting(mathChain);
        boolean isFunctionName = endsWith(mathChain, PATTERN_6_8) || endsWith(mathChain, new int[] { 6 });

        // A chain that contains type 2 but none of the other triggers is measured without being
        // extended. Its extents are still recorded in maxAscent and maxDescent, which getBox and
        // getMaxAscent report.
        if (isDegree || isInSubscript || isInSubNarary || isInFraction || isCompoundSymbol || isFunctionName)
            measureGlyphs(text);

        if (isDegree || isInSubNarary || isInFraction || isCompoundSymbol || isFunctionName)
        {

            boolean isOperatorElement = endsWith(mathChain, PATTERN_21_25);
            boolean isOperatorDegree21_24 = endsWith(mathChain, PATTERN_21_24);
            boolean isOperatorThen14 = endsWith(mathChain, PATTERN_13_14) || endsWith(mathChain, PATTERN_13_8);

            if (endsWith(mathChain, PATTERN_SINGLE) || endsWith(mathChain, PATTERN_21_8)
                    || isCompoundSymbol || isOperatorElement || isOperatorDegree21_24
                    || (isOperatorThen14 && !isInFraction) || endsWith(mathChain, PATTERN_10_11)
                    || endsWith(mathChain, PATTERN_10_12) || isFunctionName)
            {
                // Example: maxAscent 10, box height 14 and font descent 3 give y = -1 for the top.
                // The centre then drops by ascent minus maxAscent, so line height 16, ascent 12
                // and maxAscent 9 give 8 - 3 = 5.
                float y = maxAscent - layoutBox.getHeight() + getMetrics().getDescentPoints();
                NodeUtils.extendTop(this, 0.0f, y);
                float h = maxDescent - getMetrics().getDescentPoints();
                NodeUtils.extendBottom(this, 0.0f, h);
                setCenterOffset(getLineHeight() / 2.0f - (getMetrics().getAscentPoints() - maxAscent));
            }
        }
    }

    /**
     * Suffix test: full {10, 21, 8} ends with {21, 8}, a chain shorter than part returns false,
     * and an empty part always matches.
     */
    static private boolean endsWith(int[] full, int[] part)
    {
        int position = full.length - 1;
        int mostRecent = part.length - 1;

        if (full.length < part.length)
            return false;

        for (int index = 0; index < part.length; index++)
        {
            if (full[position - index] != part[mostRecent - index])
                return false;
        }

        return true;
    }

    /**
     * True when the chain ends with 25, with 24, or with one of 26 to 29 followed by 8.
     */
    static private boolean hasSpecialNesting(int[] mathChain)
    {
        boolean isOperatorVariable25 = endsWith(mathChain, new int[] { 25 });
        boolean isOperatorDegree21_24 = endsWith(mathChain, new int[] { 24 });
        boolean isSpecialLimit = endsWith(mathChain, new int[] { 27, 8 })
                || endsWith(mathChain, new int[] { 29, 8 })
                || endsWith(mathChain, new int[] { 28, 8 })
                || endsWith(mathChain, new int[] { 26, 8 })
                || endsWith(mathChain, new int[] { 27, 8 });

        if (isOperatorVariable25 || isOperatorDegree21_24 || isSpecialLimit)
            return true;

        return false;
    }

    /**
     * Collects math object types from this element's own math object, or the parent's when it has
     * none, climbing while the parent node type is 35. Example: an object of type 8 inside 21
     * inside 10 yields {10, 21, 8}. When there is no math object at all, the array is empty.
     */
    private int[] getMathTypeChain()
    {
        ArrayListEx<Integer> list = new ArrayListEx<Integer>();

        OfficeMath math = (getMathObject() != null) ? getMathObject() : getParent().getMathObject();

        if (math != null)
            list.add(math.getMathObjectType());

        while (math != null && math.getParentNode() != null && math.getParentNode().getNodeType() == 35)
        {
            math = (OfficeMath) math.getParentNode();
            list.add(math.getMathObjectType());
        }

        list.reverse(); // outermost math object first
        return list.toIntArray();
    }

    /**
     * Emits any pending text and hands back a new builder; an empty buffer is returned as is, so
     * this call never emits an empty run.
     */
    private StringBuilder flushBuffer(StringBuilder buffer)
        throws Exception
    {
        if (buffer.length() > 0)
        {
            emitText(buffer.toString());
            buffer = new StringBuilder();
        }
        return buffer;
    }

    private void addSpaceIfNeeded(int index)
    {
        if (needsSpace(index))
            xOffset += spaceWidth;
    }

    /**
     * Symbol case: a space is needed if the preceding character is not a symbol, if the current
     * one is plus or dash, or if it follows plus or dash, is not a relation, and the run is odd.
     * Non-symbol case: a space is needed after a symbol that is not plus or dash, or after plus or
     * dash with an odd run.
     */
    private boolean needsSpace(int index)
    {
        char c = text.charAt(index);
        boolean isSpaceChar = MathCharMapper.isMathSymbol(c);
        boolean isSpacingChar = MathCharMapper.isPlusOrDash(c);
        boolean isOperator = MathCharMapper.isRelationChar(c);
        char a = getPrecedingChar(index);
        boolean isPrecedingSpaceChar = MathCharMapper.isMathSymbol(a);
        boolean isPrecedingSpacingChar = MathCharMapper.isPlusOrDash(a);

        if (isSpaceChar)
        {
            if (!isPrecedingSpaceChar)
                return true;

            if (isSpacingChar)
                return true;

			if (isPrecedingSpacingChar && !isOperator && hasSpacingRun(index))
				return true;

			return false;
        }

		if (isPrecedingSpaceChar && !isPrecedingSpacingChar)
			return true;

        if (isPrecedingSpacingChar && hasSpacingRun(index))
			return true;

		return false;
    }

    /**
     * At index 0 this looks at the last character of the previous text element, and returns '\0'
     * when there is no such element or its text is empty.
     */
    private char getPrecedingChar(int index)
    {
        if (index > 0)
            return text.charAt(index - 1);

		if (getPreviousText() == null)
			return '\0';

		int length = getPreviousText().text.length();

        if (length == 0)
            return '\0';

        return getPreviousText().text.charAt(length - 1);
    }

    /**
     * Counts the symbol at index plus the plus-or-dash characters running backwards from it,
     * crossing into earlier text elements, and reports whether that count is odd. Example, with
     * '-' as plus or dash in "a--b" at index 3: countLeadingLetters gives 2, the run stops at 'a'
     * (2 < 3), and 2 is even, so the result is false.
     */
    private boolean hasSpacingRun(int index)
    {
        int count = 0;

        if (MathCharMapper.isMathSymbol(text.charAt(index)))
            count++;

        MathTextElement cursor = this;
        for (int charIndex = index; cursor != null; )
        {
            if (charIndex > 0)
            {
                int itemIndex = countLeadingLetters(cursor.text, charIndex);
                count += itemIndex;

                if (isBoundary(cursor.text.charAt(0), charIndex, itemIndex))
                    return MathUtil.isOdd(count);
            }

            // When the walk reaches an element whose predecessor is not text, it stops with the
            // count so far.
            if (cursor.getPreviousText() == null && cursor.getPreviousSibling() != null)
                return MathUtil.isOdd(count);

            cursor = cursor.getPreviousText();
            charIndex = (cursor == null) ? 0 : cursor.text.length();
        }

        // Running past the first element of the row counts the row start as one more character.
        count++;
        return MathUtil.isOdd(count);
    }

    /**
     * The run ended inside the string if it counted fewer characters than it scanned, or if it
     * covered the whole string and the string does not begin with plus or dash.
     */
    private static boolean isBoundary(char c, int index, int count)
    {
        return count < index || (count == index && !MathCharMapper.isPlusOrDash(c));
    }

    /**
     * Scans backwards from end and counts plus-or-dash characters. A preceding math symbol that is
     * not plus or dash also counts and ends the scan, while any other character ends it without
     * counting.
     */
    private static int countLeadingLetters(String s, int end)
    {
        int count = 0;

        if (end == 0)
            return 0;

        for (int index = end - 1; index >= 0; index--)
        {
            if (MathCharMapper.isPlusOrDash(s.charAt(index)))
                count++;
            else if (MathCharMapper.isMathSymbol(s.charAt(index)))
                return ++count;
            else
                return count;
        }
        return count;
    }

    private static void replaceTrailingSpace(StringBuilder builder)
    {
        if (builder.length() == 0)
            return;

        int index = builder.length() - 1;
        boolean isSpace = builder.charAt(index) == ' ';

        if (isSpace)
        {
            builder.delete(index, index + 1);
            builder.append('\u00a0');
        }
    }

    /**
     * Skips strings that StringUtil.hasText rejects; otherwise it renders the string and places it
     * at its rendered bounds.
     */
    private void emitText(String s)
        throws Exception
    {
        if (!StringUtil.hasText(s))
            return;

        Canvas2 canvas = measureRun(s);
        placeGlyphs(s, canvas, getRenderCache().getBounds((DisplayNode) canvas));
    }

    /**
     * Shapes text with the math-font metrics and converts each glyph outline to a path at the
     * current point size. It takes the bounds of that path to grow maxAscent and maxDescent.
     */
    private void measureGlyphs(String text)
        throws Exception
    {
        getCambriaMetrics().setText(text);
        FloatArrayMap glyphs = getCambriaMetrics().buildGlyphs(new WarningCallbackAdapter(getWarningCallback()));

        CodePointIterator it = new CodePointIterator(text);
        for (int index : it)
        {
            int id = (Integer) getCambriaMetrics().getGlyphIndices().get(index);
            ShapeElement glyph = new ShapeElement(OutlineUtil.toPath((GlyphOutline) glyphs.get(id), getMetrics().getSizePoints()));
            Rect k = getRenderCache().getBounds((DisplayNode) glyph);

            // Example: bounds with y -7 and height 9 give ascent 7 and descent 2; a glyph ending
            // above the baseline has its descent clamped to 0.
            maxAscent = Math.max(maxAscent, Math.abs(k.getY()));
            maxDescent = Math.max(maxDescent, Math.abs(Math.max(k.getHeight() + k.getY(), 0)));
        }
    }

    /**
     * Renders U+2032 alone and swaps its rendered bounds for the box computed by adjustMetrics
     * before placing it.
     */
    private void appendPrime()
        throws Exception
    {
        String s = Character.toString((char) '\u2032');

        Canvas2 canvas = measureRun(s);
        Rect rect = getRenderCache().getBounds((DisplayNode) canvas);
        placeGlyphs(s, canvas, adjustMetrics(rect));
    }

    /**
     * Translates the canvas so its bounds start at the pen position and vertical offset, then
     * advances the pen and adds the canvas to the transform.
     */
    private void placeGlyphs(String s, Canvas2 canvas, Rect rect)
        throws Exception
    {
        if (canvas.getMatrix() == null)
            canvas.setMatrix(new Matrix());

        xOffset += (needsGap) ? spaceWidth : 0f;
        canvas.getMatrix().translate(-rect.getLeft() + xOffset, -rect.getTop() + getVerticalOffset());

        float advance = rect.getWidth();

		// With scaling other than 100 percent, the advance is the measured text width scaled: 80
		// percent of a 10 point width gives 8.
		if (getProperties().getScaling() != 100)
			advance = getMetrics().measureTextPoints(s) * (float)getProperties().getScaling() / 100f;

        xOffset += advance;
        // This keeps maxWidth at least the font size, even for elements that emit nothing wider.
        maxWidth = Math.max(maxWidth, getMetrics().getSizePoints());

        getTransform().add(canvas);
    }

    /**
     * Builds the box used to place a prime. When direct attribute 400 equals 1, the box is shifted
     * left and resized and maxAscent is raised. Otherwise the rendered y is negated and the height
     * is cut to a quarter.
     */
    private Rect adjustMetrics(Rect rect)
        throws Exception
    {
        Rect newRect = null;

        if (getProperties().hasDirectAttr(400) && (int) getProperties().getDirectAttr(400) == 1)
        {

            OfficeMath math = (getMathObject() == null) ? getParent().getMathObject() : getMathObject();
            boolean isAltSmb = false;

            if (math != null)
            {
                // The choice between the two sizings depends on attribute 390 of the document's
                // default run properties, which NodeUtils tests.
                int script = (Integer) math.getDocument().getStyles().getDefaultRunProperties().getDirectAttr(390);
                isAltSmb = NodeUtils.isAltScript(script) ||
                           NodeUtils.isAltScriptVariant(script);
            }

            float size = getMetrics().getSizePoints();
            float top = isAltSmb ? (rect.getY() - rect.getHeight() * 0.15f) : rect.getY();
            // Example without the alt script: size 12 and x 1 give left 1 - 2.4 = -1.4, with
            // height 0.9 times the rendered height.
            float left = isAltSmb ? (rect.getX() - rect.getHeight() * 0.2f) : (rect.getX() - size * 0.2f);
            float height = isAltSmb ? (rect.getHeight() * 1.2f) : (rect.getHeight() * 0.9f);
            newRect = new Rect(left, top, size, height);
            maxAscent = Math.max(maxAscent, isAltSmb ? getMetrics().getLineSpacingPoints() * 0.95f
                                                     : getMetrics().getAscentPoints() * 1.1f);
        }
		else
		{
            newRect = new Rect(rect.getX(), -rect.getY(), rect.getWidth(), rect.getHeight() * 0.25f);
		}

        // The prime's box height can therefore set the layout box's fourth Rect argument.
        maxWidth = Math.max(maxWidth, newRect.getHeight());

        return newRect;
    }

    /**
     * Measures s by rendering a real paragraph inside a temporary shape in the document. The
     * balance compatibility option is switched off for the duration, and every return passes
     * through restoreBalance to put back its earlier value.
     */
    private Canvas2 measureRun(String s)
        throws Exception
    {
        Document document = getContext().getDocument();
        boolean oldBalanced = document.getCompatibilityOptions().getBalanceSingleByteDoubleByteWidth();
        document.getCompatibilityOptions().setBalanceSingleByteDoubleByteWidth(false);

        Shape shape = createMeasureShape(document);
        RunProperties2 runProps = buildRunProperties();

        ParagraphProperties2 props = new ParagraphProperties2();
        props.setSpacingLeading(0);
        props.setLineIndentMode(0);
        props.setSpacingTrailing(0);

        Paragraph paragraph = new Paragraph(document, props, runProps);
        Run run = new Run(document, s, runProps);
        paragraph.appendChild(run);
        shape.appendChild(paragraph);
        // The shape has to sit in the document body before it can be rendered; here it is attached
        // to the first paragraph of the first section.
        document.getFirstSection().getBody().getFirstParagraph().appendChild(shape);

        Canvas2 canvas = renderShape(shape);

        // Gap detection runs only when the FE layout option is on, this is not the first child,
        // and the previous sibling is a text element.
        if (!document.getCompatibilityOptions().getUseFELayout())
            return restoreBalance(canvas, document, oldBalanced);

        // Return if at first token in the parent math object
        if (getIndex() == 0)
            return restoreBalance(canvas, document, oldBalanced);

        if (getPreviousText() == null)
            return restoreBalance(canvas, document, oldBalanced);

        // Measure again together with the previous text to detect a gap between them
        paragraph.insertBefore(new Run(document, getPreviousText().text, getPreviousText().getProperties()), run);
        // After the previous text's run is inserted, cached page layout is cleared so the second
        // render reflects it.
        document.clearPageLayout();

        Canvas2 canvas2 = renderShape(shape);

        float measureWidth = getRenderCache().getBounds((DisplayNode) canvas).getWidth();
        // The combined width, minus the previous element's xOffset without its gap and minus this
        // run's own width, is compared with half a space. Example: 30 - 18 - 10 = 2, which is more
        // than 1.5 when spaceWidth is 3, so needsGap becomes true. The canvas returned is still
        // the first, solo render.
        needsGap = getRenderCache().getBounds((DisplayNode) canvas2).getWidth()
                    - ((getPreviousText().needsGap) ? (getPreviousText().xOffset - spaceWidth) : getPreviousText().xOffset)
                    - measureWidth > spaceWidth / 2.0f;
        return restoreBalance(canvas, document, oldBalanced);
    }

    /**
     * An invisible text box the size of the first section's page with zero internal margins, so
     * the rendered bounds come from the text alone.
     */
    private static Shape createMeasureShape(Document document) throws Exception
    {
        Shape shape = new Shape(document);
        shape.setStroked(false);
        shape.setFilled(false);
        shape.setWidth(document.getFirstSection().getPageSetup().getPageWidth());
        shape.setHeight(document.getFirstSection().getPageSetup().getPageHeight());
        shape.getTextBox().setTextBoxWrapMode(2);
        shape.getTextBox().setInternalMarginLeft(0d);
        shape.getTextBox().setInternalMarginTop(0d);
        shape.getTextBox().setInternalMarginRight(0d);
        shape.getTextBox().setInternalMarginBottom(0d);
        return shape;
    }

    /**
     * Works on a deep clone, so the element's own properties are not changed. The clone gets the
     * metrics' size and font name, black colour and shading, and no underline under types 24 and
     * 25. For the named math font, attributes 70 and 60 are turned off and vertical alignment is
     * reset.
     */
    private RunProperties2 buildRunProperties()
        throws Exception
    {
        RunProperties2 props = (RunProperties2) getProperties().deepClone();
        props.setSize(CollectionUtil.convertSize(getMetrics().getSizePoints()));
        props.setName(getFontName());
        props.setAttr(20, ColorValue.BLACK_KEY);
        props.getShading().setColor(ColorValue.BLACK_KEY);

        if (hasMathType(24) || hasMathType(25))
            props.setUnderline(0);

        if ("Cambria Math".equals(getFontName()))
        {
            props.setAttr(70, BoolEx.FALSE);
            props.setAttr(60, BoolEx.FALSE);
            props.setVerticalAlignment(0);
        }
        return props;
    }

    private static Canvas2 restoreBalance(Canvas2 canvas, Document document, boolean oldBalanced)
    {
        document.getCompatibilityOptions().setBalanceSingleByteDoubleByteWidth(oldBalanced);
        return canvas;
    }

    private static Canvas2 renderShape(Shape shape)
        throws Exception
    {
        ShapeRenderer shaper = shape.getShapeRenderer();
        return shaper.getDisplayList();
    }

    /**
     * Fonts that report isBaseline are shifted down by the line height minus the ascent; other
     * fonts get no vertical shift.
     */
    private float getVerticalOffset()
        throws Exception
    {
        if (getMetrics().getTrueTypeFont().isBaseline())
            return getLineHeight() - getMetrics().getAscentPoints();

        return 0.0f;
    }

    /**
     * Takes the line height in font units from renderer B or A, depending on isBaseline, and
     * converts it to points at the current size.
     */
    private float getLineHeight()
        throws Exception
    {
        FontInfo info = getMetrics().getTrueTypeFont();
        GlyphRenderer renderer = (info.isBaseline()) ? info.getRendererB() : info.getRendererA();
        return info.toUnits(renderer.getLineHeightUnits(), getMetrics().getSizePoints());
    }

    /**
     * Only for the named math family, and only when neither the plain nor the normal flag is set.
     * Each UTF-16 char is mapped by style and appended as a code point, so the text can grow
     * longer.
     */
    private void applyMathSpacing(SizedFont measure)
    {
        // Cambria Math: convert each character by the run's math style
        if (!"Cambria Math".equals(measure.getFamilyName()))
            return;

        if (isPlain || isNormal)
            return;

        StringBuilder builder = new StringBuilder();

        for (int index = 0; index < text.length(); index++)
            CollectionUtil.appendCodePoint(builder, MathCharMapper.convertChar(text.charAt(index), styleCode, styleVariant));

        text = builder.toString();
    }

    @Override
    final Rect getBox() throws Exception
    {
        // Under type 21 the box height comes from the measured glyphs: ascent 12, maxAscent 9 and
        // maxDescent 2 give a second Rect argument of 3 and a height of 11.
        if (hasMathType(21))
        {
            float top = layoutBox.getX();
            float left = getMetrics().getAscentPoints() - maxAscent;
            float width = layoutBox.getWidth();
            float height = maxAscent + maxDescent;

            return new Rect(top, left, width, height);
        }

        return layoutBox;
    }

    @Override
    final boolean allowsChildren()
    {
        return false;
    }

    final String getText()
    {
        return text;
    }

    /**
     * Stays 0 unless adjustLayout measured glyphs or a prime box raised it.
     */
    final float getMaxAscent()
    {
        return maxAscent;
    }

    /**
     * Cached once found, so later changes to the parent's child list are not seen. It returns null
     * when there is no parent or this is the first child.
     */
    private MathLayoutNode getPreviousSibling()
    {
        if (getParent() == null)
            return null;

        if (previousSibling != null)
            return previousSibling;

        if (getIndex() <= 0)
            return null;

        previousSibling = (MathLayoutNode)getParent().getChildren().get(getIndex() - 1);
        return previousSibling;
    }

    /**
     * Caches only a non-null result, so a non-text predecessor is looked up again on each call.
     */
    private MathTextElement getPreviousText()
    {
        if (previousText != null)
            return previousText;

        previousText = CollectionUtil.safeCast(getPreviousSibling(), MathTextElement.class);
        return previousText;
    }

    /**
     * Not cached, unlike the previous-sibling lookup; returns null for the last child or when
     * there is no parent.
     */
    private MathLayoutNode getNextSibling()
    {
        if (getParent() == null || getIndex() == getParent().getChildren().size() - 1)
            return null;

        return (MathLayoutNode)getParent().getChildren().get(getIndex() + 1);
    }

    private MathTextElement getNextText()
    {
        if (nextText != null)
            return nextText;

        // Needs a parent; returns null when this is the last child.
        if (getIndex() + 1 > getParent().getChildren().size() - 1)
            return null;

        nextText = CollectionUtil.safeCast(getParent().getChildren().get(getIndex() + 1), MathTextElement.class);
        return nextText;
    }

    /**
     * True only when the grandparent is a MatrixRowLayout.
     */
    private boolean isInsideGroup()
    {
        if (getParent() == null || getParent().getParent() == null)
            return false;

        if (getParent().getParent() instanceof MatrixRowLayout)
            return true;

        return false;
    }

    /**
     * True only inside a matrix row, when the parent is not the row's last child and the element
     * has math type 9.
     */
    private boolean isFollowedByText()
    {
        if (!isInsideGroup() || getParent().getIndex() >= getParent().getParent().getChildren().size() - 1)
            return false;

        if (!hasMathType(9))
            return false;

        return true;
    }
}
