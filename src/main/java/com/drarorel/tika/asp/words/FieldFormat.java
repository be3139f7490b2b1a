/*
 * Turns a field's evaluated value into display text using the field code's \# numeric picture, \@
 * date/time picture and general format switches. formatResult tries a general number format, then
 * the numeric picture, then page-number formatting, stopping at the first that succeeds; only if
 * none does is a date/time format tried, with the field's substitute text standing in when there
 * is no \@ switch. Whatever text results then passes through every general format that maps to a
 * text format. When the document's field options carry a custom result formatter, it is consulted
 * before several of the built-in paths. The general format collection is created on first use and
 * cached.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.ref.Ref;
import com.drarorel.tika.asp.words.ref.RefBoolean;
import com.drarorel.tika.asp.words.ref.RefDouble;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NumberTextFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

/** 
<para>Provides access to field&apos;s formatting properties.</para>

*/
public class FieldFormat
{
	private Field field;
	private GeneralFormatCollection generalFormats;

	FieldFormat(Field field)
	{
		this.field = field;
	}

	/** 
	 Formats the specified value of the field.

	 @param value The value to format.
	 @param resultToFormat The value of the field's result after formatting.
	 @return True when formatting has been applied successfully.
	 
	*/
	final boolean formatResult(Value value, Ref<ValueFlagPair> resultToFormat) throws Exception
	{
		boolean hasAppliedAutomaticFormatting = false;

		Ref<ImmutableText> resultText = new Ref<ImmutableText>(null);
		RefBoolean prefix = new RefBoolean(false);

		// The || chain short-circuits, so later steps run only if earlier ones fail. When all
		// three fail, resultText is null because formatAsPageNumber resets it first.
		hasAppliedAutomaticFormatting = formatGeneralNumber(value, resultText) || formatNumericPicture(value, resultText, prefix) || formatAsPageNumber(value, resultText);

		boolean hasNumericPrefix = prefix.get();
		ImmutableText fieldResult = resultText.get();
		boolean hasAppliedDateTimeFormat = false;

		if (!hasAppliedAutomaticFormatting)
		{
			resultText.set(fieldResult);
			hasAppliedDateTimeFormat = formatAsDateTime(value, resultText);
			fieldResult = resultText.get();

			// After date/time formatting, the text may be reformatted as a number when the first
			// general format has a numeric name.
			if (hasAppliedDateTimeFormat)
				fieldResult = applyFallbackFormat(fieldResult);
		}

		resultText.set(fieldResult);
		boolean hasAppliedFlagsFormatting = applyGeneralFormats(fieldResult, resultText);
		fieldResult = resultText.get();

		// The prefix flag comes only from the numeric picture step; it is false for every other
		// path.
		resultToFormat.set(fieldResult != null ? new ValueFlagPair(fieldResult, hasNumericPrefix) : null);

		if (hasAppliedAutomaticFormatting || hasAppliedDateTimeFormat || hasAppliedFlagsFormatting)
			return true;

		return false;
	}

	private boolean formatAsDateTime(Value value, Ref<ImmutableText> resultToFormat) throws Exception
	{
		resultToFormat.set(ImmutableText.ofPlain(value.asString()));

		String format = getDateTimeFormat();
		boolean hasFormat = format != null;
		// Without a \@ switch the substitute text becomes the format, and no custom formatter is
		// passed for it.
		if (!hasFormat)
			format = field.getSubstituteText();

		if (format == null)
			return false;

		IFieldResultFormatter customFormatter = hasFormat ? field.getStart().getMainDocument().getFieldOptions().getResultFormatter() : null;
		// When this returns null, the output keeps the plain value text set above and the method
		// reports failure.
		String result = value.format(format, field.getFieldCodeInfo().getCodePage(), customFormatter);

		if (result != null)
		{
			resultToFormat.set(ImmutableText.ofPlain(result));
			return true;
		}

		return false;
	}

	private ImmutableText applyFallbackFormat(ImmutableText result) throws Exception
	{
		if (TextFactory.isEmpty(result)) return result;

		ImmutableText formattedText = result;
		GeneralFormatCollection generalFormats = getGeneralFormats();
		String generalFormatName = NumberFormats.nameOf(generalFormats.findFirstValue());
		boolean hasNumericFormat = StringUtil2.isNotEmpty(generalFormatName);

		if (hasNumericFormat)
		{
			Ref<ImmutableText> immutableText = new Ref<ImmutableText>(null);
			// The date/time text is wrapped as a string value so the general number format can
			// parse it; on failure the date/time text is kept.
			boolean formatSuccessful = formatGeneralNumber(new StringResult(formattedText.toText()), immutableText);
			if (formatSuccessful) return immutableText.get();
		}

		return formattedText;
	}

	private boolean formatNumericPicture(Value value, Ref<ImmutableText> resultToFormat, RefBoolean userPrefix) throws Exception
	{
		resultToFormat.set(ImmutableText.ofPlain(value.asString()));
		userPrefix.set(false);

		ImmutableText numericFormat = getNumericResult();
		if (TextFactory.isEmpty(numericFormat)) return false;

		numericFormat = numericFormat.withoutStyles(40, 30);

		FieldOptions options = field.getStart().getMainDocument().getFieldOptions();
		// The returned pair holds the laid-out text and a flag that formatResult passes on as the
		// numeric prefix.
		ValueFlagPair formatResult = value.layout(numericFormat, options.getLegacyNumberFormat(), options.getUseInvariantCultureNumberFormat(), options.getResultFormatter());

		if (formatResult != null)
		{
			resultToFormat.set(formatResult.getValue());
			userPrefix.set(formatResult.isFlagSet());
			return true;
		}

		return false;
	}

	private boolean formatGeneralNumber(Value value, Ref<ImmutableText> resultToFormat) throws Exception
	{
		resultToFormat.set(null);
		RefDouble number = new RefDouble(0.0d);
		boolean notNumber = !value.tryGetDouble(number);

		double limit = number.get();
		if (notNumber)
			return false;

		// Truncation decides the sign check: -0.5 becomes 0 and is accepted, while -1.2 becomes -1
		// and is rejected.
		long longLimit = (long) limit;
		if (longLimit < 0)
			return false;

		int generalFormat = getGeneralFormats().findFirstValue();
		// A first general format of 0 means there is no general format to apply.
		if (generalFormat == 0)
			return false;

		IFieldResultFormatter customFormatter = field.getStart().getMainDocument().getFieldOptions().getResultFormatter();

		if (customFormatter != null)
		{
			// The custom formatter receives the untruncated number; a null answer falls through to
			// the built-in switch below.
			resultToFormat.set(ImmutableText.ofPlain(customFormatter.format(limit, generalFormat)));
			if (resultToFormat.get() != null) return true;
		}

		switch (generalFormat)
		{
			// Code 15 declines here, code 20 writes the full number text, and any other code
			// formats only the integer part, so 3.9 is written as 3.
			case 15 : return false;
			case 20 : resultToFormat.set(ImmutableText.ofPlain(NumberTextFormatter.toText(limit)));break;
			default : resultToFormat.set(ImmutableText.ofPlain(NumberFormatter.formatNumber((int) longLimit, NumberFormats.mapCode(generalFormat), false)));break;
		}

		return true;
	}

	private boolean formatAsPageNumber(Value value, Ref<ImmutableText> resultToFormat) throws Exception
	{
		resultToFormat.set(null);
		RefDouble number = new RefDouble(0.0d);
		boolean notNumber = !value.tryGetDouble(number);

		double limit = number.get();
		int pageNumber = (int)limit;
		if (notNumber)
			return false;

		// Any numeric value is formatted as a page number when the field belongs to a section;
		// without one this step fails.
		Section section = field.getSection();
		if (section != null)
		{
			resultToFormat.set(ImmutableText.ofPlain(NumberFormatter.formatNumber(pageNumber, section.getSectionProperties().getPageNumberStyle(), false)));

			String listText = getListLabelText(section);
			if (StringUtil2.isNotEmpty(listText))
			{
				char separatorChar = separatorChar(section.getSectionProperties().getChapterPageSeparator());
				// The result reads chapter label, separator, then page number: label "2",
				// separator code 0 and page "5" give "2-5".
				resultToFormat.set(new TextBuilder(listText.length() + 1 + resultToFormat.get().getLength()).appendStringWithStyle(listText, new RunAttrCollection()).appendCharWithStyle(separatorChar, new RunAttrCollection()).appendAll(resultToFormat.get()).toText());
			}

			return true;
		}

		return false;
	}

	private String getListLabelText(Section section) throws Exception
	{
		// A chapter heading level of 0 turns chapter labels off.
		if (section.getSectionProperties().getHeadingLevelForChapter() == 0)
			return null;

		Paragraph currentParagraph = PageNumberParagraphFinder.findPageNumberParagraph(field, section);
		if (currentParagraph != null)
			return ListNumberingProcessor.buildLabelTextWithFilter(currentParagraph.getListLabel().getLabelList(), new FormatState());

		return null;
	}

	private static char separatorChar(int separatorCode)
	{
		switch (separatorCode)
		{
			case 0 : return '-';
			case 2 : return ':';
			case 3 : return '\u2014';
			case 4 : return '\u2013';
			case 1 : return '.';
			// Separator codes outside 0 to 4 throw instead of falling back to a default character.
			default : throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: separator");
		}
	}

	private boolean applyGeneralFormats(ImmutableText value, Ref<ImmutableText> resultToFormat) throws Exception
	{
		resultToFormat.set(value);
		boolean localHasAppliedFlagsFormatting = false;

		IFieldResultFormatter customFormatter = field.getStart().getMainDocument().getFieldOptions().getResultFormatter();

		// Formats are applied cumulatively in collection order, each one working on the previous
		// one's output; entries whose legacy code maps to 0 are skipped.
		for (Object item : getGeneralFormats())
		{
			int option = (Integer)item;
			int resultFormat = NumberFormats.mapLegacyCode(option);
			if (resultFormat != 0)
			{
				resultToFormat.set(applyGeneralFormat(resultToFormat.get(), option, resultFormat, customFormatter));
				localHasAppliedFlagsFormatting = true;
			}
		}

		return localHasAppliedFlagsFormatting;
	}

	private static ImmutableText applyGeneralFormat(ImmutableText text, int option, int resultFormat, IFieldResultFormatter customFormatter)
	{
		String customResult = null;

		// A non-null custom result wins; otherwise the built-in text formatting for the mapped
		// code is used.
		if (customFormatter != null && (customResult = customFormatter.format(text.toText(), option)) != null)
			return ImmutableText.ofPlain(customResult);
		else
			return FieldUtil.formatText(text, resultFormat);
	}

	final FieldSource buildFormatters() throws Exception
	{
		SourceCollection sources = new SourceCollection();
		// Walking backwards and adding at the front keeps the sources in the same order as the
		// switches; only codes 53 and 54 add a source.
		for (int i = getGeneralFormats().getCount() - 1; i >= 0; i--)
			switch (getGeneralFormats().get(i))
			{
				case 53 :
					sources.addFirst(new DefaultFieldSource(field));
					break;
				case 54 :
					sources.addFirst(new FieldSourceAdapter(field));
					break;
			}

		// With neither switch present, the field itself is used if it is a field source; otherwise
		// a default source is added only for a field that does not format itself and has no \#
		// picture.
		if (sources.isEmpty())
		{
			FieldSource source = NodeUtils.safeCast(field, FieldSource.class);
			if (source != null)
			{
				sources.addLast(source);
			}
			else if (!FieldTypes.isSelfFormatting(field) && MessageFormatter.isNullOrEmpty(getNumericFormat()))
			 {
				sources.addLast(new DefaultFieldSource(field));
			}
		}
		 
		// For field types that need it, the null format source is appended after all other
		// sources.
		if (FieldTypes.needsNullFormat(field.getType())) sources.addLast(NullFormatSource.INSTANCE);
		 
		return sources;
	}

	/** 
	<para>Gets the numeric picture format string to use when writing numeric values.</para>

	 
	*/
	public String getNumericFormat() throws Exception
	{
				return field.getFieldCodeInfo().getText("\\#", false);
	}
	/** 
	<para>Sets the numeric picture format string to use when writing numeric values.</para>

	 
	*/
	public void setNumericFormat(String value) throws Exception
	{
				field.getFieldCodeInfo().setText("\\#", value);
	}

	private ImmutableText getNumericResult() throws Exception
	{
				return field.getFieldCodeInfo().getArgumentInline("\\#");
	}

	/** 
	<para>Gets the date/time picture format string to use when writing date/time values.</para>

	 
	*/
	public String getDateTimeFormat() throws Exception
	{
				return field.getFieldCodeInfo().getText("\\@", false);
	}
	/** 
	<para>Sets the date/time picture format string to use when writing date/time values.</para>

	 
	*/
	public void setDateTimeFormat(String value) throws Exception
	{
				field.getFieldCodeInfo().setText("\\@", value);
	}

	/** 
	<para>Gets the collection of general formatting switches for the field.</para>

	 
	*/
	public GeneralFormatCollection getGeneralFormats() throws Exception
	{
		if (generalFormats != null) return generalFormats;

		// Built once from the field code info and reused on every later call.
		return generalFormats = new GeneralFormatCollection(field.getFieldCodeInfo());
	}

	/**
	 * Remembers the most recent count passed to onTextAppended. adjustLength returns that count
	 * whatever length it is given, and shouldKeep keeps every character only once a nonzero count
	 * has been recorded; before any text is appended the count is 0, so nothing is kept.
	 */
	static final class FormatState implements TextScanner
	{
		private int resultFormat;

		@Override
		public final void onTextAppended(int incrementCount) 
		{
			resultFormat = incrementCount;
		}

		@Override
		public final int adjustLength(int length) 
		{
			return resultFormat;
		}

		@Override
		public final boolean shouldKeep(char c)
		{
			return resultFormat != 0;
		}
	}
}
