/*
 * Holds what the shaping steps of one text share: the run texts joined into a SegmentedText, and
 * one script tracker that starts empty for each context.
 */
package com.drarorel.tika.asp.words;

/**
 * The state shared by the shaping steps of one text (CharacterReorderer, ArabicLigatureShaper,
 * HebrewShaper): the text of the runs being shaped and the scripts seen in it.
 */
final class ShapingContext
{
	/**
	 * @param texts The texts of the runs, shaped together so that chars join across run ends.
	 */
	ShapingContext(String[] texts)
	{
		textRun = new SegmentedText(texts);
	}

	final SegmentedText getTextRun()
	{
		return textRun;
	}

	/**
	 * The scripts seen while the text was read.
	 */
	final ScriptCharTracker getOptions()
	{
		return options;
	}

	private final SegmentedText textRun;
	/**
	 * Created fresh for each context, so script findings never carry over from one text to the
	 * next.
	 */
	private final ScriptCharTracker options = new ScriptCharTracker();
}
