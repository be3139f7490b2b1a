/*
 * Holds the settings for comparing two documents: boolean flags named for the kinds of content or
 * changes to ignore, plus a target side and a granularity. Every flag starts false, the target
 * starts at 0 and the granularity at 1. The two package-level helpers at the end combine the
 * formatting flag with the target.
 */
package tika.words;

/**
 This class allows to specify various options when comparing two documents.
 */

public class CompareOptions
{
	/**
	 False by default.
	 */
	public boolean getIgnoreCaseChanges()
	{
		return ignoreCaseChanges;
	}

	public void setIgnoreCaseChanges(boolean value)
	{
		ignoreCaseChanges = value;
	}

	private boolean ignoreCaseChanges = false;

	/**
	 False by default.
	 */
	public boolean getIgnoreTables()
	{
		return ignoreTables;
	}

	public void setIgnoreTables(boolean value)
	{
		ignoreTables = value;
	}

	private boolean ignoreTables = false;
	/**
	 False by default.
	 */
	public boolean getIgnoreFields()
	{
		return ignoreFields;
	}

	public void setIgnoreFields(boolean value)
	{
		ignoreFields = value;
	}

	private boolean ignoreFields = false;
	/**
	 False by default.
	 */
	public boolean getIgnoreFootnotes()
	{
		return ignoreFootnotes;
	}

	public void setIgnoreFootnotes(boolean value)
	{
		ignoreFootnotes = value;
	}

	private boolean ignoreFootnotes = false;
	/**
	 False by default.
	 */
	public boolean getIgnoreComments()
	{
		return ignoreComments;
	}

	public void setIgnoreComments(boolean value)
	{
		ignoreComments = value;
	}

	private boolean ignoreComments = false;
	/**
	 False by default.
	 */
	public boolean getIgnoreTextboxes()
	{
		return ignoreTextboxes;
	}

	public void setIgnoreTextboxes(boolean value)
	{
		ignoreTextboxes = value;
	}

	private boolean ignoreTextboxes = false;
	/**
	 False by default.
	 */
	public boolean getIgnoreFormatting()
	{
		return ignoreFormatting;
	}

	public void setIgnoreFormatting(boolean value)
	{
		ignoreFormatting = value;
	}

	private boolean ignoreFormatting = false;
	/**
	 Headers and footers are compared by default.
	 */
	public boolean getIgnoreHeadersAndFooters()
	{
		return ignoreHeadersAndFooters;
	}

	public void setIgnoreHeadersAndFooters(boolean value)
	{
		ignoreHeadersAndFooters = value;
	}

	private boolean ignoreHeadersAndFooters = false;
	/**
	 Current by default.
	 */
	public int getTarget()
	{
		return target;
	}

	/**
	 * No range check is made, but only 0 and 1 are recognised by the two helpers below.
	 */
	public void setTarget(int value)
	{
		target = value;
	}

	private int target = 0;

	public int getGranularity()
	{
		return granularity;
	}

	public void setGranularity(int value)
	{
		granularity = value;
	}

	private int granularity = 1;

	/**
	 False by default.
	 */
	public boolean getIgnoreDmlUniqueId()
	{
		return ignoreDmlUniqueId;
	}

	public void setIgnoreDmlUniqueId(boolean value)
	{
		ignoreDmlUniqueId = value;
	}

	private boolean ignoreDmlUniqueId = false;


	/**
	 * True only when formatting is ignored and the target is 0, CURRENT in ComparisonTargetType.
	 * For example, ignoreFormatting true with target 1 gives false here but true in
	 * isFormattingIgnoredForNew.
	 */
	final boolean isFormattingIgnoredForCurrent()
	{
		if (getIgnoreFormatting() && (getTarget() == 0))
			return true;

		return false;
	}

	/**
	 * This mirrors the check above for target 1, so with any other target both helpers return
	 * false even when formatting is ignored.
	 */
	final boolean isFormattingIgnoredForNew()
	{
		if (getIgnoreFormatting() && (getTarget() == 1))
			return true;

		return false;
	}
}
