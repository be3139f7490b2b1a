package com.drarorel.tika.asp.words;

/** Specifies the options that control the behavior of an import.
 */
public class ImportFormatOptions
{

	/// <summary>
	/// Gets or sets the smart style behavior.
	/// The default value is <c>false</c>.
	/// </summary>
	public boolean getSmartStyleBehavior()
	{
		return smartStyleBehavior;
	}

	public void setSmartStyleBehavior(boolean value)
	{
		smartStyleBehavior = value;
	}

	private boolean smartStyleBehavior;

	/// <summary>
	/// Gets or sets whether the source numbering is kept.
	/// Default is <c>false</c>.
	/// </summary>
	public boolean getKeepSourceNumbering()
	{
		return keepSourceNumbering;
	}

	public void setKeepSourceNumbering(boolean value)
	{
		keepSourceNumbering = value;
	}

	private boolean keepSourceNumbering;

	/// <summary>
	/// Gets or sets whether the text box should be ignored.
	/// 
	/// The default value is <c>true</c>.
	/// 
	/// </summary>
	public boolean getIgnoreTextBoxes()
	{
		return ignoreTextBoxes;
	}

	public void setIgnoreTextBoxes(boolean value)
	{
		ignoreTextBoxes = value;
	}

	/**
	 * Text boxes and header/footer content are ignored unless turned off; the other two options
	 * default to false.
	 */
	private boolean ignoreTextBoxes = true;

	/// <summary>
	/// Gets or sets whether the header/footer content should be ignored.
	/// 
	/// The default value is <c>true</c>.
	/// 
	/// </summary>
	public boolean getIgnoreHeaderFooter()
	{
		return ignoreHeaderFooter;
	}

	public void setIgnoreHeaderFooter(boolean value)
	{
		ignoreHeaderFooter = value;
	}

	private boolean ignoreHeaderFooter = true;

	public ImportFormatOptions()
	{
	}

	/**
	 * Private and only ever set to true, so once marked, an instance stays applied.
	 */
	private boolean applied;
	final boolean isApplied()
	{
		return applied;
	}

	// The argument is ignored; the flag is always set.
	final void markApplied(boolean value)
	{
		applied = true;
	}
}
