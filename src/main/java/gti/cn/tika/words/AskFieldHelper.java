/*
 * Resolves a prompt field by asking the document's user-prompt respondent for an answer and
 * building a field result from it, and reads or writes the field's prompt text and its \o and \d
 * switches through the field code parser. While a mail merge is in progress and \o is set, a
 * stored answer is reused instead of prompting, and a fresh answer is stored for reuse. Type 38
 * yields a bookmark result, type 39 a static text result, and other types throw.
 */
package gti.cn.tika.words;

import tika.words.internal.KeywordTable;
import gti.cn.tika.words.ref.Ref;

final class AskFieldHelper
{
	static FieldResult resolveField(Field field) throws Exception
	{
		Document document = field.getStart().getMainDocument();

		IFieldUserPromptRespondent respondent = document.getFieldOptions().getUserPromptRespondent();
		if (respondent == null)
		{
			// No respondent has been set.
			return new NoopField(field);
		}

		// Reuse applies only when both hold, so outside a running merge every resolution prompts.
		boolean mailMerged = isMailMerged(field) && document.getMailMerge().isInProgress();

		if (mailMerged)
		{
			Ref<String> answer = new Ref<String>(null);
			// The answer reference is filled only when a stored answer exists for this field
			// start.
			boolean isFound = document.getMailMerge().tryGetPromptAnswer(field.getStart(), answer);

			if (isFound)
				return buildResult(field, answer.get());
		}

		// The prompt text comes from argument 1 for type 38 and argument 0 for type 39, with \d as
		// the default.
		String answer = respondent.respond(getResultText(field), getDefaultAnswer(field));

		if (mailMerged)
			document.getMailMerge().setPromptAnswer(field.getStart(), answer);

		return buildResult(field, answer);
	}

	private static FieldResult buildResult(Field field, String answer) throws Exception
	{
		// A null answer gives a no-op result rather than a bookmark or text result.
		if (answer == null)
			return new NoopField(field);

		switch (field.getType())
		{
			case 38:
				String bookmarkName = ((FieldAsk)field).getBookmarkName();
				return new BookmarkField(field, bookmarkName, answer);

			case 39:
				return new StaticFieldResult(field, answer);

			default:
				throw wrongFieldTypeError();
		}
	}

	private static IllegalStateException wrongFieldTypeError()
	{
		return new IllegalStateException("Wrong field type for this operation.");
	}

	static String getResultText(Field field) throws Exception
	{
		return field.getFieldCodeParser().lookupName(getPropertyIndex(field));
	}

	static void setResultText(Field field, String value) throws Exception
	{
		field.getFieldCodeParser().setArgument(getPropertyIndex(field), value);
	}

	private static int getPropertyIndex(Field field)
	{
		switch (field.getType())
		{
			case 38: return 1;
			case 39: return 0;

			default: throw wrongFieldTypeError();
		}
	}

	static boolean isMailMerged(Field field) throws Exception
	{
		return field.getFieldCodeParser().isKnown("\\o");
	}

	static void setMailMerged(Field field, boolean value) throws Exception
	{
		field.getFieldCodeParser().setSwitch("\\o", value);
	}

	static String getDefaultAnswer(Field field) throws Exception
	{
		return field.getFieldCodeParser().getSwitchValue("\\d", false);
	}

	static void setDefaultAnswer(Field field, String value) throws Exception
	{
		field.getFieldCodeParser().setSwitchValue("\\d", value);
	}

	/**
	 * Switch names map by their position in SWITCH_LOOKUP: "\o" gives 1, "\d" gives 2, and any
	 * other name falls to 0.
	 */
	static int getSwitchType(String switchName)
	{
		switch (SWITCH_LOOKUP.indexOf(switchName))
		{
			case 0: return 1;
			case 1: return 2;

			default: return 0;
		}
	}

	private static final KeywordTable SWITCH_LOOKUP = new KeywordTable
	(
		"\\o", "\\d"
	);
}
