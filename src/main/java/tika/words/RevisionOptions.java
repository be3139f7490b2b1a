package tika.words;

/**
 * Every public setter sets modified, even when the value is unchanged. Callers read and clear it
 * with consumeModifiedFlag.
 */
public class RevisionOptions  implements Cloneable
{

	/**
	 * Initializes a new instance of this class with default parameters.
	 */
	RevisionOptions() 
	{
		
	}


	final RevisionOptions duplicate()
	{
		// Object.clone copies shallowly: every field is copied, the modified flag included, and
		// the IntPair references are shared with this instance.
		return (RevisionOptions) this.memberwiseClone();
	}


	/**
	 * Gets a value indicating whether revision marks are shown.
	 */
	public boolean getShowRevisionMarks()
	{
		return this.showRevisionMarks;
	}

	public void setShowRevisionMarks(boolean value)
	{
		this.modified = true;
		this.showRevisionMarks = value;
	}


	public boolean getShowRevisionBars()
	{
		return this.showRevisionBars;
	}

	public void setShowRevisionBars(boolean value)
	{
		this.modified = true;
		this.showRevisionBars = value;
	}


	/**
	 * Gets a value indicating whether the original revision is shown.
	 */
	public boolean getShowOriginalRevision()
	{
		return this.showOriginalRevision;
	}

	public void setShowOriginalRevision(boolean value)
	{
		this.modified = true;
		this.showOriginalRevision = value;
	}




	/**
	 * Gets the color to display inserted text in.
	 */
	public int getInsertedTextColor()
	{
		return this.getInsertedTextFormat().getKind();
	}

	/**
	 * Sets the color to display inserted text in.
	 */
	public void setInsertedTextColor(int value)
	{
		// Each colour/effect setting is one IntPair, with the colour in kind and the encoded
		// effect in level. A setter stores a new pair that keeps the other half, so the shared
		// default constants are never changed here.
		setInsertedTextFormat(new IntPair(value, this.getInsertedTextFormat().getLevel()));
	}


	/**
	 * Gets the format to display inserted text in.
	 */
	public int getInsertedTextEffect()
	{
		return NodeUtils.levelToEffect(this.getInsertedTextFormat().getLevel());
	}

	/**
	 * Sets the format to display inserted text in.
	 */
	public void setInsertedTextEffect(int value)
	{
		// Checks run before anything is stored, so a rejected value leaves both the format and the
		// modified flag untouched.
		validateNotHidden(value);
		validateNotDoubleStrike(value);
		setInsertedTextFormat(new IntPair(this.getInsertedTextFormat().getKind(), NodeUtils.effectToLevel(value)));
	}

	private static void validateNotHidden(int value)
	{
		// 8 is RevisionTextEffect.HIDDEN. The inserted, moved-to and revised-properties effects
		// reject it.
		if (value == 8)
			throw new IllegalArgumentException("Hidden value can only be set for DeletedTextEffect or MovedFromTextEffect properties.\r\nParameter name: value");
	}


	/**
	 * Gets the color to display deleted text in.
	 */
	public int getDeletedTextColor()
	{
		return this.getDeletedTextFormat().getKind();
	}

	/**
	 * Sets the color to display deleted text in.
	 */
	public void setDeletedTextColor(int value)
	{
		setDeletedTextFormat(new IntPair(value, this.getDeletedTextFormat().getLevel()));
	}


	/**
	 * Gets the format to display deleted text in.
	 */
	public int getDeletedTextEffect()
	{
		return NodeUtils.levelToEffect(this.getDeletedTextFormat().getLevel());
	}

	/**
	 * Sets the format to display deleted text in.
	 */
	public void setDeletedTextEffect(int value)
	{
		// Deleted text accepts every effect, hidden and double strikethrough included.
		setDeletedTextFormat(new IntPair(this.getDeletedTextFormat().getKind(), NodeUtils.effectToLevel(value)));
	}


	private static void validateNotDoubleStrike(int value)
	{
		// 7 is RevisionTextEffect.DOUBLE_STRIKE_THROUGH. Only the inserted and moved-to effects
		// reject it.
		if (value == 7)
			throw new IllegalArgumentException("DoubleStrikeThrough value can only be set for DeletedTextEffect, RevisedPropertiesEffect or MovedFromTextEffect properties.\r\nParameter name: value");
	}


	/**
	 * Gets the color to display moved-from text in.
	 */
	public int getMovedFromTextColor()
	{
		return this.getMovedFromTextFormat().getKind();
	}

	/**
	 * Sets the color to display moved-from text in.
	 */
	public void setMovedFromTextColor(int value)
	{
		setMovedFromTextFormat(new IntPair(value, this.getMovedFromTextFormat().getLevel()));
	}


	/**
	 * Gets the format to display moved-from text in.
	 */
	public int getMovedFromTextEffect()
	{
		return NodeUtils.levelToEffect(this.getMovedFromTextFormat().getLevel());
	}

	/**
	 * Sets the format to display moved-from text in.
	 */
	public void setMovedFromTextEffect(int value)
	{
		// Moved-from text accepts every effect, as deleted text does.
		setMovedFromTextFormat(new IntPair(this.getMovedFromTextFormat().getKind(), NodeUtils.effectToLevel(value)));
	}


	/**
	 * Gets the color to display moved-to text in.
	 */
	public int getMovedToTextColor()
	{
		return this.getMovedToTextFormat().getKind();
	}

	/**
	 * Sets the color to display moved-to text in.
	 */
	public void setMovedToTextColor(int value)
	{
		setMovedToTextFormat(new IntPair(value, this.getMovedToTextFormat().getLevel()));
	}


	/**
	 * Gets the format to display moved-to text in.
	 */
	public int getMovedToTextEffect()
	{
		return NodeUtils.levelToEffect(this.getMovedToTextFormat().getLevel());
	}

	/**
	 * Sets the format to display moved-to text in.
	 */
	public void setMovedToTextEffect(int value)
	{
		validateNotHidden(value);
		validateNotDoubleStrike(value);
		setMovedToTextFormat(new IntPair(this.getMovedToTextFormat().getKind(), NodeUtils.effectToLevel(value)));
	}



	/**
	 * Gets the color to display revised properties in.
	 */
	public int getRevisedPropertiesColor()
	{
		return this.getRevisedPropertiesFormat().getKind();
	}

	/**
	 * Sets the color to display revised properties in.
	 */
	public void setRevisedPropertiesColor(int value)
	{
		setRevisedPropertiesFormat(new IntPair(value, this.getRevisedPropertiesFormat().getLevel()));
	}


	/**
	 * Gets the format to display revised properties in.
	 */
	public int getRevisedPropertiesEffect()
	{
		return	NodeUtils.levelToEffect(this.getRevisedPropertiesFormat().getLevel());
	}

	/**
	 * Sets the format to display revised properties in. Hidden is not allowed.
	 */
	public void setRevisedPropertiesEffect(int value)
	{
		// Double strikethrough is allowed here. Only hidden is rejected.
		validateNotHidden(value);
		setRevisedPropertiesFormat(new IntPair(this.getRevisedPropertiesFormat().getKind(), NodeUtils.effectToLevel(value)));
	}


	/**
	 * Gets the color of the vertical bars denoting lines that have changed
	 */
	public int getRevisionBarsColor()
	{
		return this.revisionBarsColor;
	}

	/**
	 * Sets the color of the vertical bars denoting lines that have changed
	 */
	public void setRevisionBarsColor(int value)
	{
		this.modified = true;
		this.revisionBarsColor = value;
	}


	/**
	 * Gets the width of the vertical bars denoting lines that have changed.
	 */
	public float getRevisionBarsWidth()
	{
		return this.revisionBarsWidth;
	}

	/**
	 * Sets the width of the vertical bars denoting lines that have changed.
	 */
	public void setRevisionBarsWidth(float value)
	{
		this.modified = true;
		this.revisionBarsWidth = value;
	}

	/**
	 * Gets the position of revision bars denoting lines that have changed. Cannot be Center or Inside.
	 */
	public int getRevisionBarsPosition()
	{
		return this.revisionBarsPosition;
	}

	/**
	 * Sets the position of revision bars denoting lines that have changed. Cannot be Center or Inside.
	 */
	public void setRevisionBarsPosition(int value)
	{
		// Values 2 and 4 are rejected before modified is set. No other value is checked.
		if ((2 == value) || (4 == value))
			throw new IllegalArgumentException("Center or Inside value is not valid for this property.\r\nParameter name: value");

		this.modified = true;
		this.revisionBarsPosition = value;
	}




	/**
	 * Gets the color to display comments in.
	 */
	public int getCommentColor()
	{
		return this.commentColor;
	}

	/**
	 * Sets the color to display comments in.
	 */
	public void setCommentColor(int value)
	{
		this.modified = true;
		this.commentColor = value;
	}


	public int getShowInBalloons()
	{
		return this.showInBalloons;
	}


	public void setShowInBalloons(int value)
	{
		this.modified = true;
		this.showInBalloons = value;
	}


	public int getMeasurementUnit()
	{
		return this.measurementUnit;
	}

	public void setMeasurementUnit(int value)
	{
		this.modified = true;
		this.measurementUnit = value;
	}


	final IntPair getInsertedTextFormat()
	{
		return this.insertedTextFormat;
	}

	private void setInsertedTextFormat(IntPair value)
	{
		this.modified = true;
		this.insertedTextFormat = value;
	}


	final IntPair getDeletedTextFormat()
	{
		return this.deletedTextFormat;
	}

	private void setDeletedTextFormat(IntPair value)
	{
		this.modified = true;
		this.deletedTextFormat = value;
	}


	final IntPair getMovedFromTextFormat()
	{
		return this.movedFromTextFormat;
	}

	private void setMovedFromTextFormat(IntPair value)
	{
		this.modified = true;
		this.movedFromTextFormat = value;
	}


	final IntPair getMovedToTextFormat()
	{
		return this.movedToTextFormat;
	}

	private void setMovedToTextFormat(IntPair value)
	{
		this.modified = true;
		this.movedToTextFormat = value;
	}


	final IntPair getRevisedPropertiesFormat()
	{
		return this.revisedPropertiesFormat;
	}

	private void setRevisedPropertiesFormat(IntPair value)
	{
		this.modified = true;
		this.revisedPropertiesFormat = value;
	}


	final boolean consumeModifiedFlag(boolean consume)
	{
		// The flag is read before any reset. It reports setter calls since the last consuming
		// call.
		boolean tmp = this.modified;
		if (consume)
			this.modified = false;

		return tmp;
	}



	/**
	 * These defaults hold until a setter runs. modified starts false, so a fresh instance reports
	 * no change.
	 */
	private int revisionBarsColor = 11;
	private float revisionBarsWidth = 0.576f;
	private int revisionBarsPosition = 5;
	private boolean showRevisionMarks = true;
	private boolean showRevisionBars = true;
	private boolean showOriginalRevision = false;
	private int showInBalloons = 0;
	private int measurementUnit = 1;
	private int commentColor = 11;
	private IntPair insertedTextFormat = IntPair.KIND18_LEVEL4;
	private IntPair deletedTextFormat = IntPair.KIND18_LEVEL6;
	private IntPair movedFromTextFormat = IntPair.KIND18_LEVEL7;
	private IntPair movedToTextFormat = IntPair.KIND18_LEVEL5;
	private IntPair revisedPropertiesFormat = IntPair.KIND17_LEVEL0;
	private boolean modified;

	protected Object memberwiseClone()
    {
        try
        {
            // Cloneable is implemented, so the exception is not expected. It is rethrown unchecked
            // rather than declared.
            return clone();
        }
        catch (CloneNotSupportedException ex)
        {
            throw new IllegalStateException(ex);
        }
    }

}
