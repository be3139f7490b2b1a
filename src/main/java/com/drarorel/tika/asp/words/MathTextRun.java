/*
 * Lays out one run of text inside a math expression as positioned drawing shapes. Layout first
 * rewrites comma spacing and maps characters for the math font. It then walks the characters and
 * measures each chunk by rendering a temporary text box in the document, advancing a shared pen
 * position xPosition as shapes are placed. Finally it sizes the run's box and, for some chains of
 * enclosing math object types, collects glyph extents to set margins and ascent. Neighbouring runs
 * read each other's text, xPosition and pendingGap, so runs are expected to be laid out in order.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import java.util.Iterator;

import com.drarorel.tika.asp.words.internal.CodePointIterator;
import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.CommonUtil;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.Drawable;
import com.drarorel.tika.asp.words.internal.FontFile;
import com.drarorel.tika.asp.words.internal.GlyphData;
import com.drarorel.tika.asp.words.internal.GlyphResolver;
import com.drarorel.tika.asp.words.internal.IdMap2;
import com.drarorel.tika.asp.words.internal.IntList2;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.RegexMatcher;
import com.drarorel.tika.asp.words.internal.RegexPattern;
import com.drarorel.tika.asp.words.internal.ScaledFont;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.StringUtil;
import com.drarorel.tika.asp.words.internal.Transform;

/**
 * Element containing text inside of it. 
 */
class MathTextRun extends MathNode
{
	/**
	 * Set in the constructor from run attributes; when either flag is set, applyFontMapping leaves
	 * the text unmapped.
	 */
	private boolean italicFlag;
	private boolean plainTextFlag;
	/**
	 * Style and flag codes passed to MathAlphanumMapper.styledCharToString for each character.
	 */
	private int charStyle;
	private int charFlags;
	/**
	 * Rewritten by adjustCommas and applyFontMapping. It can also be trimmed by the preceding
	 * run's padTrailingComma, which changes it only if this run has not been laid out yet.
	 */
	private String text;
	/**
	 * Largest glyph extents found by emitGlyphs; computeLineBox can also raise maxAscent.
	 */
	private float maxAscent;
	
	private float maxDescent;
	/**
	 * Pen position, advanced by placeText and the spacing helpers. It becomes the box width in
	 * finishLayout, and the following run reads it in buildHostShape.
	 */
	private float xPosition;
	/**
	 * Largest of the font size and any prime box height; becomes the box height.
	 */
	private float maxLineHeight;
	/**
	 * Width of character 32, set at the start of layoutChildren, so it is zero before layout.
	 */
	private float spaceWidth;
	/**
	 * Sibling lookups are cached only once they return non-null, so a null result is looked up
	 * again on each call.
	 */
	private MathNode cachedPrevSibling;
	private MathTextRun cachedPrevRun;
	private MathTextRun cachedNextRun;
	
	/**
	 * Set by buildHostShape when a combined measurement with the previous run shows extra width;
	 * placeText then adds one spaceWidth before the shape.
	 */
	private boolean pendingGap;
	
	
	/**
	 * The casts require the defaults for these attribute keys to be an Integer and a Boolean; any
	 * other type throws ClassCastException.
	 */
	MathTextRun(MathContext context, String text, RunAttrCollection mathAttr)
	{
		super(context, mathAttr);

		this.text = text;

		charStyle = (Integer) mathAttr.getValueOrDefault(730);
		charFlags = (Integer) mathAttr.getValueOrDefault(720);
		italicFlag = (Boolean) mathAttr.getValueOrDefault(710);
		plainTextFlag = (Boolean) mathAttr.getValueOrDefault(700);
	}
	
	/**
	 * A text run is a leaf, so adding a child is always rejected.
	 */
	@Override
	final void addChild(MathNode child)
	{
		throw new UnsupportedOperationException("Text element cannot have children.");
	}
 
	@Override
	protected void layoutChildren() throws Exception
	{
		// Commas are adjusted before font mapping, so the comma patterns see the unmapped
		// characters.
		text = adjustCommas(text);

		applyFontMapping(getMetrics());

		// spaceWidth must be known before the loop, because every spacing step adds multiples of
		// it.
		spaceWidth = getMetrics().getCharWidthPoints(32);

		// Inside type 24 or 25, math symbols are not split out or spaced; only primes are emitted
		// separately.
		boolean isUprightOutside = hasMathType(24) || hasMathType(25);
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < text.length(); i++)
		{
			char ch = text.charAt(i);
			
			// A math symbol flushes the pending chunk and is drawn alone with its own spacing, so
			// each symbol gets its own shape and advance.
			if (MathAlphanumMapper.isMathSymbol(ch) && !isUprightOutside)
			{
				sb = appendSpacedChar(ch, sb, i);
			}
			else if (MathAlphanumMapper.isPrime(ch) && isUprightOutside)
			{
			    // The pending chunk must be drawn before the prime so the pen order matches the
			    // text order.
			    sb = flushBuilder(sb);
			    emitPrime();
			}
			else
			{
			    if (!isUprightOutside)
					addSpacingBefore(i);

			    sb.append(ch);
			}
		}

		// Only the last chunk gets this treatment: its trailing U+0020 becomes U+00A0.
		replaceTrailingSpace(sb);

		// The last text chunk in the sequence.
		emitText(sb.toString());

		// Must follow the final emit, because it turns the final xPosition and maxLineHeight into
		// the box.
		finishLayout();

		addShading();

		needsLayout = false;
	}

	/**
	 * Returns the text unchanged when the properties skip adjustment. Inside type 24 or 25, or for
	 * type 10 under an inline parent, every comma followed by two spaces collapses to a bare
	 * comma. With neither type 10 nor an inline parent, it pads a trailing comma and widens comma
	 * gaps that precede more text. In every other case the text is returned unchanged.
	 */
	private String adjustCommas(String text) throws Exception
	{
		if (getProperties().skipsCommaAdjust())
			return text;

		boolean isStandaloneRadical = hasMathType(10);
		boolean isAccent = getParent() != null && getParent().isInline();
		
		if (hasMathType(24) || hasMathType(25) 
				|| (isStandaloneRadical && isAccent))
		{
			// Drop the spaces that follow commas.
			return commaSpacePattern.replace(text, commaString);
		}
		else if (!isStandaloneRadical && !isAccent)
		{
			if (hasMathType(24) || hasMathType(25))
				text = commaSpacePattern.replace(text, commaString);

			text = padTrailingComma(text);

			// Widen the space after commas that are followed by further text.
			Iterator iterator = spacedCommaPattern.matchAll(text).iterator();

			while (iterator.hasNext())
			{
				RegexMatcher m = (RegexMatcher) iterator.next();
				// Example: for "a,  b", the match ",  b" becomes the comma plus the longer space
				// literal followed by "b".
				String adj = m.getValue().replace(",  ", ",         ");
				// String.replace swaps every copy of the matched value at once, so later identical
				// matches find nothing left to replace.
				text = text.replace(m.getValue(), adj);
			}

			return text;
		}
		
		return text;
	}

	/**
	 * Looks at the last comma, or at the one three characters earlier when the text ends ",  ,".
	 * When fewer than five characters run from there to the end, it borrows leading characters
	 * from following runs to test the spacing. Example: "x,  " followed by run "y+z" gives a run
	 * length of 3. It borrows "y+", and the probe ",  y+" matches spacedCommaPattern. Outside a
	 * matrix column the text then becomes "x" plus the wide comma literal.
	 */
	private String padTrailingComma(String text) throws Exception
	{
		int ixLastComma = text.lastIndexOf(',') - (text.endsWith(",  ,") ? 3 : 0); // ",  " length is 3
		
		int startMultiSpace = ixLastComma;
		int spaceRunLen = text.length() - startMultiSpace;
		boolean isDefaultType = getParent().getMath().getMathObjectType() == 0;
		int desiredLength = 5;
		
		if (ixLastComma < 0)
			return text;
		
		// Only a comma with fewer than five characters after its start is adjusted.
		if (spaceRunLen < desiredLength)
		{
			// A run of exactly four characters is adjusted only when the text ends in a comma
			// pattern and the parent math object type is 0.
			if (spaceRunLen == 4)
			{
				if (!trailingCommaPattern.isMatch(text) || !isDefaultType)
					return text;
			}

			// Borrow the leading characters of the following runs to complete the sequence.
			String trailingSpace = text.substring(startMultiSpace, startMultiSpace + spaceRunLen);
			// count is at most four, because the run includes the comma itself. The loop keeps n
			// below count, so four slots are enough.
			String[] chars = new String[4];
			MathTextRun[] runs = new MathTextRun[4];
			int count = desiredLength - spaceRunLen;
			int n = 0;
			MathTextRun current = getNextRun();

			while (count > 0 && n < count && current != null)
			{
				// An empty following run takes a slot without reducing count.
				int len = Math.min(current.text.length(), count);
				String sub = current.text.substring(0, 0 + len);
				chars[n] = sub;
				runs[n] = current;
				trailingSpace = MessageFormatter.concat(trailingSpace, sub);
				count -= len;
				current = current.getNextRun();
				n += 1;
			}

			boolean hasTrailingComma = trailingCommaPattern.isMatch(trailingSpace);
					
			boolean isTrailingTab = isInMathGroup() && trailingSpace.endsWith(",  ");
			boolean isTrailingMultiSpace = spacedCommaPattern.isMatch(trailingSpace);

			if (!isTrailingMultiSpace && !isTrailingTab)
			{
				return text;
			}

			String head = text.substring(0, 0 + startMultiSpace);
			String tail = text.substring(startMultiSpace, startMultiSpace + spaceRunLen);
			String newText;

			// Keeps the comma with its spaces removed when a trailing comma follows in the default
			// type, or in a matrix column without the type 9 case. Otherwise it widens the gap.
			if ((isDefaultType && hasTrailingComma) || (isTrailingTab && !hasTrailingSpaceRun()))
				newText = MessageFormatter.concat(head, tail.replace(ControlChar.SPACE, ""));
			else
				newText = MessageFormatter.concat(head, ",         ");

			for (int i = 0; i < 4; i++)
			{
				// Slots that are null or empty contributed nothing and are skipped.
				if (MessageFormatter.isNullOrEmpty(chars[i]))
					continue;

				// Only leading U+0020 characters are removed from the borrowed runs, so non-space
				// characters stay in place.
				runs[i].text = MessageFormatter.trimStart(runs[i].text, (char) 0x20);
			}

			text = newText;
		}

		return text;
	}

	/**
	 * Flushes pending text first, then spaces the symbol. At index 0 after a sibling whose type is
	 * 21 or 10, the symbol gets half a space; otherwise it gets the normal rule. After the last
	 * character, when no text run follows, the symbol gets half a space if the next sibling's type
	 * is in operatorScriptTypes and a full space otherwise. Callers must use the returned builder.
	 */
	private StringBuilder appendSpacedChar(char ch, StringBuilder sb, int i) throws Exception
	{
		sb = flushBuilder(sb);

		if (i == 0 && getPrevSibling() != null && containsType(getPrevSibling().getType(), operatorScriptTypes))
			xPosition += spaceWidth / 2f;
		else
			addSpacingBefore(i);

		emitText(Character.toString(ch));

		if (i == text.length() - 1 && getNextRun() == null)
		{
			boolean matchNextType = getNextSibling() != null && containsType(getNextSibling().getType(), operatorScriptTypes);
			xPosition += matchNextType
					? spaceWidth / 2f
					: spaceWidth;
		}

		return sb;
	}

	private void finishLayout() throws Exception
	{
		// The width is the final pen position and the height is the tallest placed item. The
		// ascent is first set to half the font line height.
		box = new RectF(box.getLeft(), box.getTop(), xPosition, maxLineHeight);
		setAscent(getLineHeight() / 2f);

		if (getContext().isInlineMode())
			return;
	
		// Types are ordered from this run's own math object outwards, so endsWithTypes tests the
		// outermost ancestors.
		int[] mathTypes = collectMathTypes();

	    // These math object types get glyph metrics collected before type specific positioning.
		boolean isOperator = containsType(21, mathTypes);
		boolean isSubOrSuperScript = containsType(2, mathTypes);
		boolean isFraction = containsType(13, mathTypes);
		boolean isRadical = containsType(10, mathTypes);
		boolean isDelimiter = isSpecialContext(mathTypes);
		boolean isAccent = endsWithTypes(mathTypes, accentTypes) || endsWithTypes(mathTypes, new int[] { 6 });

		// Type 2 anywhere in the chain still collects glyph extents, for getLayoutBox and
		// getMaxAscent, even though the margin step below skips it.
		if (isOperator || isSubOrSuperScript || isFraction || isRadical || isDelimiter || isAccent)
		{
			emitGlyphs(text);
		}

		if (!isOperator && !isFraction && !isRadical && !isDelimiter && !isAccent)
			return;

		boolean isSubOrSup = endsWithTypes(mathTypes, subSupPairTypes);
		boolean isSupOrSub = endsWithTypes(mathTypes, supSubPairTypes);
		boolean isfractionSplit = endsWithTypes(mathTypes, fractionSplitTypes) || endsWithTypes(mathTypes, fractionNumeratorTypes);
		boolean usesPlainLayout = endsWithTypes(mathTypes, operatorOnlyTypes)
				|| endsWithTypes(mathTypes, operatorPrimeTypes) || isDelimiter;
		
		boolean isArgumentMode = isSubOrSup || isSupOrSub || (isfractionSplit && !isRadical)
				|| endsWithTypes(mathTypes, radicalIndexTypes)
				|| endsWithTypes(mathTypes, radicalBaseTypes) 
				|| isAccent;

		// Example: with a line height of 20, a font ascent of 14 and a maxAscent of 12, the ascent
		// becomes 10 - 2 = 8.
		if (usesPlainLayout || isArgumentMode)
		{
			float ascenderDiff = maxAscent - box.getHeight();
			float delta = ascenderDiff + getMetrics().getDescentPoints();
			MathLayoutHelper.addVerticalMargins(this, 0f, delta);

			float descenderDiff = maxDescent - getMetrics().getDescentPoints();
			MathLayoutHelper.addHorizontalMargins(this, 0f, descenderDiff);

			// Adjust item height, so it gets centered on baseline.
			float halfLineHeight = getLineHeight() / 2f;
			float baselinePos = getMetrics().getAscentPoints();
			float baselineCorrection = baselinePos - maxAscent;
			float compensation = baselineCorrection;
			setAscent(halfLineHeight - compensation);
		}
	}

	/**
	 * Compares the tail of sourceArr with all of typesArr, element by element. Example: [5, 13, 8]
	 * ends with {13, 8}, but [13, 8, 5] does not. An empty typesArr always matches, and a shorter
	 * source never does.
	 */
	private static boolean endsWithTypes(int[] sourceArr, int[] typesArr)
	{
		int sourceIdx = sourceArr.length - 1;
		int possibleIdx = typesArr.length - 1;
		int minLength = typesArr.length;

		if (sourceArr.length < minLength)
			return false;

		for (int i = 0; i < minLength; i++)
		{
			if (sourceArr[sourceIdx - i] != typesArr[possibleIdx - i])
				return false;
		}

		return true;
	}

	/**
	 * True when the outermost type is 25 or 24, or when the chain ends with 26, 27, 28 or 29
	 * followed by 8.
	 */
	private static boolean isSpecialContext(int[] mathTypes)
	{
		boolean scripted = endsWithTypes(mathTypes, new int[] { 25 });
		boolean allowsSubSup = endsWithTypes(mathTypes, new int[] { 24 });

		boolean matchTypes = endsWithTypes(mathTypes, new int[] { 27, 8 })
				|| endsWithTypes(mathTypes, new int[] { 29, 8 })
				|| endsWithTypes(mathTypes, new int[] { 28, 8 })
				|| endsWithTypes(mathTypes, new int[] { 26, 8 })
				|| endsWithTypes(mathTypes, new int[] { 27, 8 });

		if (!scripted && !allowsSubSup && !matchTypes)
			return false;

		return true;
	}

	/**
	 * Starts from this node's math, or its parent's, and climbs while the parent node is an
	 * OFFICE_MATH node. It returns an empty array when neither node has a math object.
	 */
	private int[] collectMathTypes()
	{
		IntList2 types = new IntList2();
		OfficeMath math = getMath() != null ? getMath() : getParent().getMath();

	    if (math != null)
		    types.add(math.getMathObjectType());

		while (math != null && math.getParentNode() != null && math.getParentNode().getNodeType() == NodeType.OFFICE_MATH)
		{
			math = (OfficeMath) math.getParentNode();
			types.add(math.getMathObjectType());
		}

		return types.toArray();
	}
	
	/**
	 * Returns a fresh builder after emitting; reusing the old one would draw the same text twice.
	 */
	private StringBuilder flushBuilder(StringBuilder sb) throws Exception
	{
		if (sb.length() > 0)
		{
			emitText(sb.toString());
			return new StringBuilder();
		}
	
		return sb;
	}
	
	/**
	 * Moves the pen by one space width when the character at the given index
	 * needs a space before it.
	 */
	private void addSpacingBefore(int i)
	{
		if (needsSpaceAt(i))
			xPosition += spaceWidth;
	}

	/**
	 * For a math symbol, a space is added when the previous character is not a math symbol or the
	 * current one is additive. It is also added when the previous one is additive, the current one
	 * is not a relation, and isSpaceNeeded agrees. For any other character, a space is added after
	 * a non-additive math symbol, or after an additive one when isSpaceNeeded agrees.
	 */
	private boolean needsSpaceAt(int i)
	{
		char currCh = text.charAt(i);

		boolean isCurrMathSymbol = MathAlphanumMapper.isMathSymbol(currCh);
		boolean isCurrAddOperator = MathAlphanumMapper.isAdditiveOperator(currCh);
		boolean isCurrComparison = MathAlphanumMapper.isRelationOperator(currCh);

		char prevCh = previousChar(i);

		boolean isPrevMathSymbol = MathAlphanumMapper.isMathSymbol(prevCh);
		boolean isPrevAddOperator = MathAlphanumMapper.isAdditiveOperator(prevCh);

		if (isCurrMathSymbol)
		{
			if (!isPrevMathSymbol)
				return true;
			else if (isCurrAddOperator)
				return true;
			else if (isPrevAddOperator && !isCurrComparison)
				if (isSpaceNeeded(i))
					return true;
	
			return false;
		}
	    else
		{
			if (isPrevMathSymbol && !isPrevAddOperator)
				return true;
			else if (isPrevAddOperator)
				if (isSpaceNeeded(i))
					return true;
		
			return false;
		}
	}

	/**
	 * At index 0 this reads the last character of the preceding text run. It returns char 0 when
	 * there is no such run or that run is empty.
	 */
	private char previousChar(int i)
	{
		if (i > 0)
			return text.charAt(i - 1);

		if (getPrevRun() == null)
			return (char) 0;
		int len = getPrevRun().text.length();

		if (len == 0)
			return (char) 0;

	    return getPrevRun().text.charAt(len - 1);
	}

	// Counts the operator characters before the given position, walking back through the previous runs.
	private boolean isSpaceNeeded(int i)
	{
		MathTextRun cur = this;
		int pos = i;
		int sum = 0;

		if (MathAlphanumMapper.isMathSymbol(text.charAt(i)))
			sum++;

		while (cur != null)
		{
			if (pos > 0)
			{
				int length = countLeadingLetters(cur.text, pos);
				sum += length;
				char prevCh = cur.text.charAt(0);

				// cur.text.charAt(0) is tested, not the character before pos.
				if (isBreakPoint(prevCh, pos, length))
					return DoubleUtil.isPositive(sum);
			}

			if (cur.getPrevRun() == null && cur.getPrevSibling() != null)
				return DoubleUtil.isPositive(sum);

			cur = cur.getPrevRun();
			pos = cur == null ? 0 : cur.text.length();
		}

		sum++;
		return DoubleUtil.isPositive(sum);
	}

	/**
	 * A break occurs when fewer operators were counted than positions scanned, so a non-operator
	 * was reached. It also occurs when the whole prefix was operators and its first character is
	 * not additive.
	 */
	private static boolean isBreakPoint(char ch, int pos, int length)
	{
		if (length < pos)
			return true;
		else if (length == pos && !MathAlphanumMapper.isAdditiveOperator(ch))
			return true;

		return false;
	}

	/**
	 * Counts the additive operators directly before pos. A non-additive math symbol ends the scan
	 * and counts once; any other character ends it without counting. Example: "a++" with pos 3
	 * gives 2, if '+' is additive.
	 */
	private static int countLeadingLetters(String text, int pos)
	{
		int count = 0;

		if (pos == 0)
			return 0;

		for (int i = pos - 1; i >= 0; i--)
			if (MathAlphanumMapper.isAdditiveOperator(text.charAt(i)))
				count++;
			else if (MathAlphanumMapper.isMathSymbol(text.charAt(i)))
				return ++count;
			else
				break;

	    return count;
	}
	
	private static void replaceTrailingSpace(StringBuilder sb)
	{
		// A trailing space is replaced with a no-break space.
		if (sb.length() == 0)
			return;

		int lastIdx = sb.length() - 1;
		int isSpace = sb.charAt(lastIdx) == 0x0020 ? 1 : 0;

		if (isSpace != 0)
		{
			sb.delete(lastIdx, lastIdx + 1);
			sb.append('\u00a0');
		}
	}
	
	/**
	 * Empty chunks produce no shape and no advance.
	 */
	private void emitText(String text) throws Exception
	{
		if (!StringUtil2.isNotEmpty(text))
			return;
		
		DrawCanvas shape;
		RectF box;
		shape = buildHostShape(text);
		box = getLayoutOptions().calculate((Drawable) shape);
		placeText(text, shape, box);
	}
	
	/**
	 * Maps the text into the math font, parses its glyphs, and measures each code point's outline
	 * at the current size. Example: a glyph box with top -9 and height 12 gives an ascent of 9 and
	 * a descent of 3; the descent is clamped at zero when the box ends above the baseline.
	 */
	private void emitGlyphs(String text) throws Exception
	{
		getMathFontMetrics().mapCodePoints(text);
		IdMap2 dict = getMathFontMetrics().parseGlyphs(new WarningCallbackAdapter(this.getWarningCallback()));
		
		for (int codePoint : new CodePointIterator(text))
		{
			int glyphId = getMathFontMetrics().getGlyphIdMap().get(codePoint);
			GlyphData data = (GlyphData) dict.get(glyphId);
			float size = getMetrics().getSize();
			ShapeNode shape = new ShapeNode(GlyphResolver.resolve(data, size));
			RectF shapeBox = getLayoutOptions().calculate((Drawable) shape);
			maxAscent = Math.max(maxAscent, Math.abs(shapeBox.getTop()));
			maxDescent = Math.max(maxDescent, Math.abs(Math.max(shapeBox.getTop() + shapeBox.getHeight(), 0f)));
		}
	}
	
	/**
	 * Draws U+2032 placed by computeLineBox rather than by its measured box.
	 */
	private void emitPrime() throws Exception 
	{
		String ppc = Character.toString((char)0x2032);
		DrawCanvas shape = this.buildHostShape(ppc);
		RectF box = this.getLayoutOptions().calculate((Drawable) shape);
		placeText(ppc, shape, computeLineBox(box));
	}
	
	/**
	 * Aligns the shape's box with the pen and baseline, after adding one space if pendingGap is
	 * set. The advance is the box width, unless scaling is not 100. Example: text 10 points wide
	 * at scaling 150 advances the pen by 15.
	 */
	private void placeText(String text, DrawCanvas shape, RectF box) throws Exception
	{
		if (shape.getTransform() == null)
			shape.setTransform(new Transform());
			
		xPosition += this.pendingGap ? this.spaceWidth : 0f;
		shape.getTransform().translate(-box.getX() + xPosition, -box.getY() + computeBaselineOffset());
		float advance = box.getWidth();
			
		if (getProperties().getScaling() != 100)
			advance = (getMetrics().getTextWidthPoints(text) * (float)getProperties().getScaling() / 100f);
	
		xPosition += advance;
		maxLineHeight = Math.max(maxLineHeight, getMetrics().getSize());
		getContent().append(shape);
	}
	
	/**
	 * When own property 400 is 1, it builds a font-sized box, taller in display or text style, and
	 * raises maxAscent. Otherwise it mirrors the top and keeps a quarter of the height. Example: a
	 * box with top -8 and height 10 at font size 12, not in display style, gives left -2.4, top
	 * -8, width 12 and height 9.
	 */
	private RectF computeLineBox(RectF box) throws Exception
	{
		// Graphic placement to manage vertical placement
		RectF gBox;
			
		if (getProperties().containsKey(400) && ((Integer) getProperties().getOwn(400)).intValue() == 1)
		{
			OfficeMath m;
			
			boolean isDisplayStyle = false;
			
			if ((m = getMath() == null ? getParent().getMath() : getMath()) != null)
			{
				int flag = ((Integer) m.getDocument().getStyles().getDefaultRunAttributes().getOwn(390)).intValue();
				isDisplayStyle = NodeUtils.isDisplayStyle(flag) || NodeUtils.isTextStyle(flag);
			}
			
			float fontSize = this.getMetrics().getSize();
			float top = isDisplayStyle ? box.getTop() - box.getHeight() * 0.15F : box.getTop();
			float left = isDisplayStyle ? box.getLeft() - box.getHeight() * 0.2F : box.getLeft() - fontSize * 0.2F;
			float height = isDisplayStyle ? 1.2F * box.getHeight() : 0.9F * box.getHeight();
			float width = fontSize;
			gBox = new RectF(left, top, width, height);
			maxAscent = Math.max(maxAscent, isDisplayStyle ? 0.95f * this.getMetrics().getLineSpacingPoints(): 1.1f * this.getMetrics().getAscentPoints());
		}
		else
			gBox = new RectF(box.getLeft(), -box.getTop(), box.getWidth(), 0.25F * box.getHeight());
	
		this.maxLineHeight = Math.max(this.maxLineHeight, gBox.getHeight());
		return gBox;
	}
		
	/**
	 * Builds a page-sized text box holding one zero-indent paragraph with a run of this text,
	 * attaches it to the first body paragraph, and renders its layout tree. Every return passes
	 * through restoreBalanceFlag, so the compatibility flag is reset after the temporary change.
	 */
	private DrawCanvas buildHostShape(String text) throws Exception
	{
		Document d = getContext().getDocument();
		boolean ollBalanceWidth = d.getCompatibilityOptions().getBalanceSingleByteDoubleByteWidth();
		d.getCompatibilityOptions().setBalanceSingleByteDoubleByteWidth(false);
		Shape shape = createMeasureShape(d);
		RunAttrCollection prop = this.buildRunProperties();
		ParagraphAttrCollection paraProp = new ParagraphAttrCollection();
		paraProp.setLeftIndent(0);
		paraProp.setHangingIndent(0);
		paraProp.setRightIndent(0);
		Paragraph p = new Paragraph(d, paraProp, prop);
		Run run = new Run(d, text, prop);
		p.appendChild(run);
		shape.appendChild(p);
		d.getFirstSection().getBody().getFirstParagraph().appendChild(shape);
		DrawCanvas result = renderShape(shape);
			
		if (!d.getCompatibilityOptions().getUseFELayout())
			return restoreBalanceFlag(result, d, ollBalanceWidth);
		else if (getIndex() == 0)
			return restoreBalanceFlag(result, d, ollBalanceWidth);
		else if (getPrevRun() == null)
			return restoreBalanceFlag(result, d, ollBalanceWidth);
			
		// With the previous run's text placed before this run, the combined width exposes spacing
		// that separate measurements miss.
		p.insertBefore(new Run(d, getPrevRun().text, getPrevRun().getProperties()), run);
		d.clearPageLayout();
		DrawCanvas result2 = renderShape(shape);
		RectF box = this.getLayoutOptions().calculate((Drawable) result);
		RectF box2 = this.getLayoutOptions().calculate((Drawable) result2);
	
		// Example: with a spaceWidth of 4, a combined width of 30, a previous xPosition of 12 with
		// no gap, and this width 14, the remainder of 4 exceeds 2, so a gap is added.
		this.pendingGap = box2.getWidth() - (getPrevRun().pendingGap ? getPrevRun().xPosition - this.spaceWidth : getPrevRun().xPosition) - box.getWidth() > this.spaceWidth/2f;
			
		return restoreBalanceFlag(result, d, ollBalanceWidth);
	}
		
	/**
	 * Has no stroke or fill and zero internal margins, so measured text is not offset inside the
	 * box.
	 */
	private static Shape createMeasureShape(Document d) throws Exception
	{
		Shape shape = new Shape(d);
		shape.setStroked(false);
		shape.setFilled(false);
		shape.setWidth(d.getFirstSection().getPageSetup().getPageWidth());
		shape.setHeight(d.getFirstSection().getPageSetup().getPageHeight());
		shape.getTextBox().setTextBoxWrapMode(2);
		shape.getTextBox().setInternalMarginLeft(0d);
		shape.getTextBox().setInternalMarginTop(0d);
		shape.getTextBox().setInternalMarginRight(0d);
		shape.getTextBox().setInternalMarginBottom(0d);
		
		return shape;
	}
	
	/**
	 * Works on a deep clone, so the edits here leave the node's own properties untouched. The size
	 * is converted to half points from the metrics, and attribute 20 and the shading colour are
	 * cleared.
	 */
	private RunAttrCollection buildRunProperties() throws Exception
	{
		RunAttrCollection parentProps = this.getProperties();
		RunAttrCollection attrs = (RunAttrCollection) parentProps.deepClone();
			attrs.setSize(com.drarorel.tika.asp.words.internal.NodeUtils.toHalfPoints(getMetrics().getSize()));
			attrs.setName(this.getFontName());
		attrs.set(20, Color2.EMPTY);
		attrs.getShading().setBackgroundPatternColorData(Color2.EMPTY);
		
		if (hasMathType(24) || hasMathType(25))
			attrs.setUnderline(0);
		
		if ("Cambria Math".equals(this.getFontName()))
		{	
			attrs.set(70, (BoolEx.FALSE));
			attrs.set(60, (BoolEx.FALSE));
			attrs.setVerticalAlignment(0);
		}
			
		return attrs;
	}
	
	private static DrawCanvas restoreBalanceFlag(DrawCanvas canvas, Document d, boolean ollBalanceWidth) 
	{
		d.getCompatibilityOptions().setBalanceSingleByteDoubleByteWidth(ollBalanceWidth);
		return canvas;
	}
	
	private static DrawCanvas renderShape(Shape shape) throws Exception
	{
		ShapeRenderer shapeRenderer = shape.getShapeRenderer();
		return shapeRenderer.getLayoutTree();
	}
	
	/**
	 * Only kerned fonts get a vertical shift, equal to the line height minus the ascent.
	 */
	private float computeBaselineOffset() throws Exception
	{
		return getMetrics().getFont().isKerned() ? getLineHeight() - getMetrics().getAscentPoints() : 0f;
	}
		
	/**
	 * Picks the stroke or fill box depending on isKerned and scales its height from font units to
	 * the current size.
	 */
	private float getLineHeight() throws Exception
	{
		FontFile f = this.getMetrics().getFont();
		com.drarorel.tika.asp.words.internal.FontBox set = f.isKerned() ? f.getStrokePaint() : f.getFillPaint();
		return f.scaleToUnits(set.getHeight(), this.getMetrics().getSize());
	}
	
	/**
	 * Applies only to the named math font, and only when neither flag is set. Each UTF-16 char is
	 * mapped separately through styledCharToString.
	 */
	private void applyFontMapping(ScaledFont so)
	{
		if (!"Cambria Math".equals(so.getName()))
			return;
	
		if (!italicFlag && !this.plainTextFlag)
		{
			StringBuilder sb = new StringBuilder();
			
			for (int i = 0; i < text.length(); i++)
				NodeUtils.appendTo(sb, MathAlphanumMapper.styledCharToString(text.charAt(i), this.charStyle, this.charFlags));
		
			this.text = sb.toString();
		}
	}
	
	/**
	 * With type 21, the box spans the glyph extents. Example: an ascent of 14, a maxAscent of 16
	 * and a maxDescent of 4 give a top of -2 and a height of 20.
	 */
	@Override
	final RectF getLayoutBox() throws Exception
	{
		if (hasMathType(21))
		{
			float top = this.getMetrics().getAscentPoints() - this.maxAscent;
			return new RectF(box.getLeft(), top, box.getWidth(), this.maxAscent + this.maxDescent);
		}
		
		return this.box;
	}
	
	@Override
	final boolean isStretchable()
	{
		return false;
	}
	
	final String getText()
	{
		return this.text;
	}
	
	final float getMaxAscent()
	{
		return this.maxAscent;
	}
	
	private MathNode getPrevSibling()
	{
		if (getParent() == null)
			return null;
		else
		{
			if (this.cachedPrevSibling != null)
				return this.cachedPrevSibling;
			else
			{
				// Index 0 or lower means there is no previous sibling.
				return this.getIndex() <= 0 ? null : (this.cachedPrevSibling = getParent().getChildren().get(this.getIndex() - 1));
			}
		}
	}
	
	private MathTextRun getPrevRun()
	{
		if (this.cachedPrevRun != null)
			return this.cachedPrevRun;
		else
		{
			return this.cachedPrevRun = NodeUtils.castOrNull(getPrevSibling(), MathTextRun.class);
		}
	}
	
	/**
	 * Not cached, unlike the other sibling lookups.
	 */
	private MathNode getNextSibling()
	{
		if (getParent() == null || this.getIndex() == this.getParent().getChildren().size() - 1)
			return null;
		else
			return this.getParent().getChildren().get(this.getIndex() + 1);
	}

    /**
     * castOrNull yields null when the next sibling is not a text run.
     */
    private MathTextRun getNextRun()
    {
	   if (this.cachedNextRun != null)
			return this.cachedNextRun;
		else if (this.getIndex() + 1 > this.getParent().getChildren().size() - 1)
			return null;
		else
		{
			return this.cachedNextRun = NodeUtils.castOrNull(this.getParent().getChildren().get(this.getIndex() + 1), 
					MathTextRun.class);
		}
	}
	
	/**
	 * True when the grandparent is a MatrixColumn.
	 */
	private boolean isInMathGroup()
	{
		if (getParent() != null && getParent().getParent() != null)
			if (getParent().getParent() instanceof MatrixColumn)
				return true;
		
		return false;
	}
	
	/**
	 * True only in a matrix column, when the parent is not the grandparent's last child and the
	 * chain has type 9.
	 */
	private boolean hasTrailingSpaceRun()
	{
		if (isInMathGroup())
		{
			if (getParent().getIndex() < getParent().getParent().getChildren().size() - 1)
				if (this.hasMathType(9))
					return true;
		}

	    return false;
	}
	
	/**
	 * The type sequences below are matched with endsWithTypes against collectMathTypes.
	 * operatorScriptTypes is instead tested with containsType against a sibling's type.
	 */
	private static int[] operatorOnlyTypes = new int[] { 21 };
	
	private static int[] operatorScriptTypes = new int[] { 21, 10 }; 
	
	private static int[] operatorPrimeTypes = new int[] { 21, 8 };
	
	private static int[] fractionSplitTypes = new int[] { 13, 14 };
	
	private static int[] fractionNumeratorTypes = new int[] { 13, 8 };
	
	private static int[] radicalBaseTypes = new int[] { 10, 12 };
	
	private static int[] radicalIndexTypes = new int[] { 10, 11 };
	
	private static int[] subSupPairTypes = new int[] { 21, 25 };
	
	private static int[] supSubPairTypes = new int[] { 21, 24 };
	
	private static int[] accentTypes = new int[] { 6, 8 };
	
	private static String commaString = Character.toString(',');
	
	/**
	 * Comma, exactly two whitespace characters, then one non-whitespace character.
	 */
	private RegexPattern spacedCommaPattern = new RegexPattern(",\\s{2}\\S");
	
	/**
	 * Comma and two whitespace characters followed, at the end, by '.', '|' or ','.
	 */
	private RegexPattern trailingCommaPattern = new RegexPattern(",\\s{2}[.|,]$");
	
	private RegexPattern commaSpacePattern = new RegexPattern(",  ");
	
}
