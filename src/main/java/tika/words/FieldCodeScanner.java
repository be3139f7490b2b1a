/*
 * Splits the text of a field code or field result into successive segments by walking a
 * ParserCursor token by token. Each scanTop or scanNested call resumes where the previous one
 * stopped and returns true when a segment is ready, which the caller then reads through getText4,
 * getResultType, getCharFormat or the offset getters. Plain text collects in resultBuffer, while a
 * backslash switch collects in codeBuffer; a switch name that SwitchedField recognizes is handed
 * out as its own segment, one call after any text before it. The flags pending, switched, vanish,
 * inResult and done carry the parse state between calls, so calls must go in order on one scanner,
 * and dispose releases the cursor at the end.
 */
package tika.words;

final class FieldCodeScanner implements tika.words.internal.DisposableNode
{
	/**
	 * Disposes the cursor only when it is a DisposableNode; any exception from that is rethrown
	 * wrapped in a RuntimeException.
	 */
	@Override
	public final void dispose()
	{
		try
		{
			tika.words.internal.DisposableNode n;
			
			if ((n = gti.cn.tika.words.internal.
				CollectionUtil.<tika.words.internal.DisposableNode>safeCast(this.reader, tika.words.internal.DisposableNode.class)) != null)
				n.dispose();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Walks the field's own text and reports switch regions to the field's host through
	 * setPreserved.
	 */
	FieldCodeScanner(Field field, SwitchedField switches) {
		this(new FieldTextWalker(field, true), field.getHost(), switches);
	}

	/**
	 * Scans a plain string; with no host, switch regions are not reported anywhere.
	 */
	FieldCodeScanner(String fieldCode, SwitchedField switches)
    {
		this(new StringCursor(fieldCode, true), null, switches);
    }

	private FieldCodeScanner(FieldResult2 result)
	{
		this(new FieldTextWalker(result, true));

		if (result.isEmptyRange()) {
			// An empty result range is read as an empty field, so no
			// switches are recognized in it.
			//
			vanish = true;
			pending = true;
		}
	}

	private FieldCodeScanner(FieldStart start, FieldChar separator)
	{
		this(new FieldTextWalker(start, separator, true));
	}

	/**
	 * Leaves the host and the switch table null, so isSwitchName never matches, and starts the
	 * three offsets at 1024 rather than -1.
	 */
	private FieldCodeScanner(ParserCursor reader)
	{
		this(reader, null, null);
		
        lengthOffset = startOffset = endOffset = 1024;
	}

	private FieldCodeScanner(ParserCursor reader, FieldHost listener, SwitchedField switches)
	{
		// The offsets stay -1 until captureState copies them from the first text token scanned.
		lengthOffset = endOffset = startOffset = -1;

		this.reader = reader;
		this.listener = listener;
		this.switches = switches;
	}

	/**
	 * Returns the first segment between start and separator, or an empty string when there is
	 * none; the cursor is disposed even if scanning throws.
	 */
	static String readText(FieldStart start, FieldChar separator)
	{
		FieldCodeScanner scanner = new FieldCodeScanner(start, separator);

		try
		{
			return scanner.scanTop(false) ? scanner.activeBuffer().getText() : "";
		}
		finally
		{
			scanner.dispose();
		}
	}

	/**
	 * Expects the result to hold exactly one segment: none gives an empty string and a second one
	 * throws IllegalStateException.
	 */
	static String readResult(FieldResult2 result)
	{
		FieldCodeScanner scanner = new FieldCodeScanner(result);

		try
		{
			if (!scanner.scanTop(false))
				return "";
			
			String value = scanner.activeBuffer().getText();

			if (scanner.scanTop(false))
				throw new IllegalStateException();

			return value;
		}
		finally
		{
			scanner.dispose();
		}
	}
	
	/**
	 * Same one-segment rule as readResult, but returns the formatted runs instead of plain text.
	 */
	static Text2 readResultType(FieldResult2 result)
	{
		FieldCodeScanner scanner = new FieldCodeScanner(result);

		try
		{
			if (!scanner.scanTop(false))
				return Text2.EMPTY;

			Text2 value = scanner.activeBuffer().getRuns(); 

			if (scanner.scanTop(false))
				throw new IllegalStateException();

			return value;
		}
		finally
		{
			scanner.dispose();
		}
	}

	static boolean isIdentifierChar(char c) {
		return tika.words.internal.StringUtil.isIdentifierChar(c);
	}

	static boolean startsWithLetter(String s)
	{
		char c;
		
        if (tika.words.internal.StringUtil.hasChars(s))
			if (tika.words.internal.StringUtil.isIdentifierChar(c = s.charAt(0)))
				return true;

		return false;
	}

    /**
     * With supportSeparator set, a backslash is kept as text instead of starting a switch capture.
     */
    final boolean scanNested(boolean supportSeparator) {
        return scan(false, supportSeparator);
    }

	/**
	 * With recognizeSwitch set, the rest of the input is read in one pass by scanToSeparator
	 * instead of token by token.
	 */
	final boolean scanTop(boolean recognizeSwitch)
    {
		return scan(recognizeSwitch, false);
    }

	/**
	 * A switch held back in codeBuffer by the previous call is returned first without reading
	 * further: for input abc\b with \b a known switch, the first call returns abc from
	 * resultBuffer, and the second sees codeBuffer still full, sets inResult and returns \b.
	 */
	private boolean scan(boolean recognizeSwitch, boolean supportSeparator)
	{
		breakOnSeparator = supportSeparator;

		if (done)
			return false;

		if (!inResult && codeBuffer.hasContent())
		{
			inResult = true;
			return true;
		}

		// Clearing happens only after any held switch has been returned, so that segment is not
		// lost.
		resultBuffer.clear();
		codeBuffer.clear();

		pending = false;
		inResult = false;

		boolean quote = false;

		if (switched)
		{
			// A switched region is still open, so record the current token.
			//
			appendCurrent();
		}

		// When scanToSeparator finds no segment end, the scan is finished and whatever reached
		// resultBuffer is the last segment.
		if (recognizeSwitch)
		{
			if (scanToSeparator())
				return true;

			done = true;

			return resultBuffer.hasContent();
		}

		while (!reader.isAtEnd())
		{
			if (isPlainEnd())
			{
				// Synthetic tokens are skipped.
				//
			}
			else if (handleControlToken())
			{
				// Move any pending code buffer into the result first.
				//
				moveToResult();
				flushCurrent();
				// Consumes the control token here because this path returns before the moveNext at
				// the end of the loop.
				reader.moveNext();
				return true;
			}
			else
			{
				if (reader.getTokenType() == 0)
				{
					if (scanToken(quote))
						return true;

					// A backslash turns quote on for the next character only, so in a doubled
					// backslash the second one is kept literally and turns quote off again; while
					// vanish is set no quoting happens.
					quote = !vanish && !quote && reader.getCurrentChar() == '\\';
				}
				else
				{
					handleNestedToken();
				}
			}

			reader.moveNext();
		}

		// At end of input the scanner is marked done so later calls return false, and any partial
		// switch is merged into the result.
		flushCurrent();

		done = true;

		moveToResult();
		
		return resultBuffer.hasContent();
	}

	/**
	 * Returns true only when finishSegment ends a segment. A backslash is captured into codeBuffer
	 * only when it is the first non-space token; spaces after text are gathered in segment and
	 * merged into resultBuffer only when another non-space token follows, so trailing spaces are
	 * never merged.
	 */
	private boolean scanToSeparator()
	{
		boolean quote = true;
		boolean prevTextSegment = false;
		TextAccumulator segment = new TextAccumulator();

		while (!reader.isAtEnd())
		{
			if (isPlainEnd())
			{
			}
			else
			{
				if (reader.getTokenType() == 0 && tika.words.internal.CharUtils.isSpace(reader.getCurrentChar()))
				{
					if (prevTextSegment)
						segment.onStart(reader);

					reader.moveNext();
					continue;
				}

				prevTextSegment = true;
				
				if (!quote || reader.getTokenType() != 0 || reader.getCurrentChar() != '\\')
				{
					if (segment.hasContent())
						resultBuffer.absorb(segment);

					if (finishSegment())
						return true;
				}
				else
				{
					startCapture();
				}

				quote = false;
			}

			reader.moveNext();
		}

		flushCurrent();

		return false;
	}

	/**
	 * Returns true when the token ends the current segment. Non-synthetic types 2 and 3 add a
	 * character inside a switch or vanish region, or end a pending segment elsewhere. Type 5 sets
	 * vanish and type 6 clears it, ending the segment unless a switch is open. Any type outside 0
	 * to 6 throws IllegalArgumentException.
	 */
	private boolean handleControlToken()
	{
		switch (reader.getTokenType())
		{
			case 0:
				return false;

			case 1:
				appendCurrent();
				return false;

			case 2:
				if (!reader.isSynthetic())
					if (appendChar('\r',
						previousParagraphFormat(reader.getCurrentNode())))
						return true;

				return false;

			case 3:
				if (!reader.isSynthetic())
					if (appendChar('\f', null))
						return true;
				
				return false;

			case 4:
				return pending && !switched;
				
			case 5:
				vanish = true;
				return false;

			case 6:
				vanish = false;
				return !switched;
		}

		throw new IllegalArgumentException();
	}

	/**
	 * A null node, or a previous sibling that is not a Paragraph, gives null.
	 */
	private static PropertyCollection2 previousParagraphFormat(Node node)
	{
		if (node == null)
			return null;
		else
		{
			Paragraph p;

			if ((p = tika.words.internal.CollectionUtil.<Paragraph>safeCast(node.getPreviousSibling(), Paragraph.class)) != null)
				return p.getParagraphProperties();
		}
		
		return null;
	}

    /**
     * Merges codeBuffer into resultBuffer for every non-text token that did not end the segment,
     * then records types 4 through 6.
     */
    private void handleNestedToken() {
        moveToResult();
        switch (reader.getTokenType()) {
            case 4:  appendToken(); break;

            case 5:
            case 6:   appendCurrent(); break;
        }
    }

	/**
	 * Returns true when the current text character ends a segment. A space is kept inside a switch
	 * or vanish region, skipped while nothing is pending, and ends the segment otherwise.
	 */
	private boolean scanToken(boolean quote)
	{
		captureState();

		char c;

		if (tika.words.internal.CharUtils.isSpace(c = reader.getCurrentChar()))
		{
			if (isInSwitch())
			{
				appendCurrent();
				return false;
			}

			if (!pending)
				return false;

			moveToResult();
			flushCurrent();
			return true;
		}

		if (tika.words.internal.StringUtil.isIdentifierChar(c))
			return scanAlpha(quote);

		if (c == '\\')
		{
			scanEscape(quote);
			return false;
		}

		return finishSegment();
	}

	/**
	 * Only the first text token of the scanner's life sets the offsets, bidi flag and inline,
	 * since stateCaptured is never reset.
	 */
	private void captureState()
	{
		if (stateCaptured)
			return;

		startOffset = reader.getStartOffset();
		endOffset = reader.getEndOffset();
		lengthOffset = reader.getLengthOffset();
		bidi = reader.isBidi();
		inline = tika.words.internal.CollectionUtil.<Inline>safeCast(reader.getCurrentNode(), Inline.class);
		
		stateCaptured = true;
	}

	/**
	 * A character in a different paragraph from where the open switch began is not appended. The
	 * first identifier character opens a switched region, and the next unquoted one outside vanish
	 * closes it and ends the segment. With no switch open, an unquoted one after pending text ends
	 * the segment unappended, so the next call reads it again.
	 */
	private boolean scanAlpha(boolean quote)
	{
		if (isSwitchChanged())
			return false;

		moveToResult();

		if (!pending)
		{
			appendCurrent();
			enterSwitch();
			return false;
		}
		
		if (quote || vanish)
		{
			appendCurrent();
			return false;
		}
		
		if (switched)
		{
			appendCurrent();
			exitSwitch();
			// skipAndFinish steps past this character because scan returns without its own
			// moveNext.
			skipAndFinish();
		}
		else
		{
			flushCurrent();
		}

		return true;
	}

	/**
	 * A quoted backslash, or one inside a switch, a vanish region or a separator-supporting scan,
	 * is kept as text; otherwise any result text is flushed and codeBuffer starts a fresh capture
	 * at this backslash.
	 */
	private void scanEscape(boolean quote)
	{
		moveToResult();
		
		if (quote)
		{
			appendCurrent();
			return;
		}

		if (isInSwitch() || this.breakOnSeparator)
		{
			appendCurrent();
			return;
		}

		if (resultBuffer.hasContent())
			flushCurrent();

		startCapture();
	}

	/**
	 * Code of up to three characters that SwitchedField knows, compared in lower case, ends the
	 * segment; inResult is set only when no text preceded it, so activeBuffer yields the switch
	 * now rather than on the next call. Longer code, such as \abcd, is merged into the result as
	 * plain text.
	 */
	private boolean finishSegment()
	{
		appendCurrent();

		if (!codeBuffer.hasContent())
			return false;

		if (codeBuffer.getLength() <= 3)
		{
			if (isSwitchName())
			{
				inResult = !resultBuffer.hasContent();
				skipAndFinish();
				return true;
			}
		}
		else
		{
			moveToResult();
		}

		return false;
	}

	/**
	 * Inside a switch or vanish region the character joins the result with its properties;
	 * elsewhere it is dropped and ends the segment only if something is pending.
	 */
	private boolean appendChar(char c, PropertyCollection2 pc)
	{
		if (isInSwitch())
		{
			resultBuffer.appendChar(c, pc);
			return false;
		}

		return pending;
	}

	private void appendToken()
	{
		TextAccumulator sb = codeBuffer.hasContent() ? codeBuffer : resultBuffer;

		sb.onEnd(reader);
	}

	/**
	 * Writes to codeBuffer while a switch is being captured, else to resultBuffer, and marks the
	 * segment as pending.
	 */
	private void appendCurrent()
	{
		TextAccumulator sb = codeBuffer.hasContent() ? codeBuffer : resultBuffer;

		sb.onStart(reader);
		
		pending = true;
	}

	private void skipAndFinish()
	{
		reader.moveNext();
		flushCurrent();
	}

	private void flushCurrent()
	{
		TextAccumulator sb = codeBuffer.hasContent() ? codeBuffer : resultBuffer;

		sb.onTrackedEnd(reader);
	}

	private void startCapture()
	{
		codeBuffer.clear();
		codeBuffer.onStart(reader);
		pending = true;
	}

	private void moveToResult()
	{
		resultBuffer.absorb(codeBuffer);
	}

	/**
	 * Tells the host to preserve content while a switch is open, and remembers where the switch
	 * began for isSwitchChanged.
	 */
	private void enterSwitch()
	{
		switched = true;

		if (listener != null)
			listener.setPreserved(true);

		switchNode = reader.getPosition();
	}

	private void exitSwitch()
	{
		switched = false;

		if (listener != null)
			listener.setPreserved(false);

		switchNode = null;
	}

	private boolean isSwitchChanged()
	{
		if (switchNode == null)
			return false;

		if (NodeUtils.getParagraphOf(switchNode.getNode()) == NodeUtils.getParagraphOf(reader.getPosition().getNode()))
			return false;

		return true;
	}

	final FieldRange getCharFormat()
	{
	    return activeBuffer().getCharRange();
	}

	final FieldRange getParaFormat()
    {
        return activeBuffer().getTrackedRange();
    }

	private boolean isPlainEnd()
	{
		if (reader.getTokenType() == 0)
			if (reader.isSynthetic())
				return true;

		return false;
	}

	private boolean isInSwitch()
	{
		if (switched || vanish)
			return true;

		return false;
	}

	private boolean isSwitchName()
	{
		if (this.switches != null)
			if (this.switches.getSwitchType(codeBuffer.getText().toLowerCase()) != 0)
				return true;
		
		return false;
	}

	/**
	 * resultBuffer is returned unless finishSegment or the held-switch path in scan set inResult.
	 */
	private TextAccumulator activeBuffer()
	{
		return !inResult ? resultBuffer : codeBuffer;
	}

	final String getText4()
	{
		return activeBuffer().getText();
	}

	final Text2 getResultType()
	{
		return activeBuffer().getRuns();
	}

	final boolean isInResult()
	{
		return inResult;
	}

	final int getStartOffset()
	{
	    return startOffset;
	}

	final int getEndOffset()
    {
        return endOffset;
    }

	final int getLengthOffset()
    {
        return lengthOffset;
    }

	final boolean getBidi()
    {
        return bidi;
    }

	final Inline getInline()
    {
        return inline;
    }
    
	private TextAccumulator resultBuffer = new TextAccumulator();
	private TextAccumulator codeBuffer = new TextAccumulator();
    /**
     * Set once anything is appended to the current segment; a space or control token ends a
     * segment only while it is set.
     */
    private boolean pending;
	private boolean switched;
	private NodeCursor switchNode;
	/**
	 * Set by token type 5, cleared by type 6, and set from the start for an empty result range;
	 * while set, spaces and characters are kept instead of splitting the text.
	 */
	private boolean vanish;
	private boolean breakOnSeparator;
	private boolean done;
	private SwitchedField switches;
	private boolean inResult;
	private ParserCursor reader;
	private FieldHost listener;
	private int endOffset;
	private int startOffset;
	private int lengthOffset;
    private boolean bidi;
    private Inline inline;
    private boolean stateCaptured;
}
