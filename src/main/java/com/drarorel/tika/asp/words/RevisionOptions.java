package com.drarorel.tika.asp.words;

/**
 * Defines options for {@link Document} to customize display of revisions
 */
public class RevisionOptions implements Cloneable
{
    RevisionOptions()
    {
    }

    /**
     * This is a shallow clone, so the RevisionKind fields are shared. Setters replace them rather
     * than change them, so the copy keeps its values when the original is later changed.
     */
    final RevisionOptions copy()
    {
        return (RevisionOptions)(memberwiseClone());
    }

    /**
     * Gets or sets a flag indicating whether revision marks are displayed in the document.
     */
    public boolean getShowRevisionMarks()
    {
        return showRevisionMarks;
    }

    /**
     * Gets or sets a flag indicating whether revision marks are displayed in the document.
     */
    public void setShowRevisionMarks(boolean value)
    {
        // Every setter marks the options as modified, even when the value does not change.
        // isModifiedAndReset reads that flag.
        modified = true;
        showRevisionMarks = value;
    }

    private boolean showRevisionMarks = true;


    /**
     * Gets or sets a flag indicating whether revision bars are displayed in the document.
     */
    public boolean getShowRevisionBars()
    {
        return showRevisionBars;
    }

    /**
     *  Gets or sets a flag indicating whether revision bars are displayed in the document.
     */
    public void setShowRevisionBars(boolean value)
    {
        modified = true;
        showRevisionBars = value;
    }

    private boolean showRevisionBars = true;


    /**
     * Gets or sets a flag indicating whether to show original revision.
     */
    public boolean getShowOriginalRevision()
    {
        return showOriginalRevision;
    }

    /**
     * Gets or sets a flag indicating whether to show original revision.
     */
    public void setShowOriginalRevision(boolean value)
    {
        modified = true;
        showOriginalRevision = value;
    }

    private boolean showOriginalRevision;

    /**
     * Gets or sets the color used to display inserted text.
     */
    public int getInsertedTextColor()
    {
        return insertedTextFormat.getType();
    }

    /**
     * Gets or sets the color used to display inserted text.
     */
    public void setInsertedTextColor(int value)
    {
        // Color and effect are stored together in one RevisionKind, with type as the color and
        // subtype as the effect. Setting one builds a new kind that keeps the other.
        setInsertedTextFormat(new RevisionKind(value, insertedTextFormat.getSubtype()));
    }

    /**
     * Gets or sets the text effect used to display inserted text.
     */
    public int getInsertedTextEffect()
    {
        return TextEffectConverter.toTextEffect(insertedTextFormat.getSubtype());
    }

    /**
     * Gets or sets the text effect used to display inserted text.
     */
    public void setInsertedTextEffect(int value)
    {
        // Inserted text rejects HIDDEN and DOUBLE_STRIKE_THROUGH. Validation runs before
        // assignment, so a rejected value leaves both the format and the modified flag unchanged.
        validateNotHidden(value);
        validateNotDoubleStrike(value);
        setInsertedTextFormat(new RevisionKind(insertedTextFormat.getType(), TextEffectConverter.fromTextEffect(value)));
    }

    private static void validateNotHidden(int value)
    {
        if (value == RevisionTextEffect.HIDDEN)
            throw new IllegalArgumentException("Hidden value can only be set for DeletedTextEffect or MovedFromTextEffect properties.\r\nParameter name: value");
    }

    /**
     * Gets or sets the color used to display deleted text.
     */
    public int getDeletedTextColor()
    {
        return deletedTextFormat.getType();
    }

    /**
     * Gets or sets the color used to display deleted text.
     */
    public void setDeletedTextColor(int value)
    {
        setDeletedTextFormat(new RevisionKind(value, deletedTextFormat.getSubtype()));
    }

    /**
     * Gets or sets the text effect used to display deleted text.
     */
    public int getDeletedTextEffect()
    {
        return TextEffectConverter.toTextEffect(deletedTextFormat.getSubtype());
    }

    /**
     * Gets or sets the text effect used to display deleted text.
     */
    public void setDeletedTextEffect(int value)
    {
        // Deleted text accepts every effect, including HIDDEN and DOUBLE_STRIKE_THROUGH.
        setDeletedTextFormat(new RevisionKind(deletedTextFormat.getType(), TextEffectConverter.fromTextEffect(value)));
    }

    private static void validateNotDoubleStrike(int value)
    {
        if (value == RevisionTextEffect.DOUBLE_STRIKE_THROUGH)
            throw new IllegalArgumentException("DoubleStrikeThrough value can only be set for DeletedTextEffect, RevisedPropertiesEffect or MovedFromTextEffect properties.\r\nParameter name: value");
    }

    /**
     * Gets or sets the color used to display text moved out of its original location.
     */
    public int getMovedFromTextColor()
    {
        return movedFromTextFormat.getType();
    }

    /**
     * Gets or sets the color used to display text moved out of its original location.
     */
    public void setMovedFromTextColor(int value)
    {
        setMovedFromTextFormat(new RevisionKind(value, movedFromTextFormat.getSubtype()));
    }

    /**
     * Gets or sets the text effect used to display text moved out of its original location.
     */
    public int getMovedFromTextEffect()
    {
        return TextEffectConverter.toTextEffect(movedFromTextFormat.getSubtype());
    }

    /**
     * Gets or sets the text effect used to display text moved out of its original location.
     */
    public void setMovedFromTextEffect(int value)
    {
        // Moved-from text accepts every effect, including HIDDEN and DOUBLE_STRIKE_THROUGH.
        setMovedFromTextFormat(new RevisionKind(movedFromTextFormat.getType(), TextEffectConverter.fromTextEffect(value)));
    }

    /**
     * Gets or sets the color used to display text moved to a new location.
     */
    public int getMovedToTextColor()
    {
        return movedToTextFormat.getType();
    }

    /**
     * Gets or sets the color used to display text moved to a new location.
     */
    public void setMovedToTextColor(int value)
    {
        setMovedToTextFormat(new RevisionKind(value, movedToTextFormat.getSubtype()));
    }

    /**
     * Gets or sets the text effect used to display text moved to a new location.
     */
    public int getMovedToTextEffect()
    {
        return TextEffectConverter.toTextEffect(movedToTextFormat.getSubtype());
    }

    /**
     * Gets or sets the text effect used to display text moved to a new location.
     */
    public void setMovedToTextEffect(int value)
    {
        // Moved-to text has the same restrictions as inserted text.
        validateNotHidden(value);
        validateNotDoubleStrike(value);
        setMovedToTextFormat(new RevisionKind(movedToTextFormat.getType(), TextEffectConverter.fromTextEffect(value)));
    }

    /**
     * Gets or sets the color used to display modified properties.
     */
    public int getRevisedPropertiesColor()
    {
        return revisedPropertiesFormat.getType();
    }

    /**
     * Gets or sets the color used to display modified properties.
     */
    public void setRevisedPropertiesColor(int value)
    {
        setRevisedPropertiesFormat(new RevisionKind(value, revisedPropertiesFormat.getSubtype()));
    }

    /**
     * Gets or sets the text effect used to display modified properties.
     */
    public int getRevisedPropertiesEffect()
    {
        return TextEffectConverter.toTextEffect(revisedPropertiesFormat.getSubtype());
    }

    /**
     * Gets or sets the text effect used to display modified properties.
     */
    public void setRevisedPropertiesEffect(int value)
    {
        // Revised properties reject only HIDDEN and allow DOUBLE_STRIKE_THROUGH.
        validateNotHidden(value);
        setRevisedPropertiesFormat(new RevisionKind(revisedPropertiesFormat.getType(), TextEffectConverter.fromTextEffect(value)));
    }

    /**
     * Gets or sets the color used to display revision bars.
     */
    public int getRevisionBarsColor()
    {
        return revisionBarsColor;
    }

    /**
     * Gets or sets the color used to display revision bars.
     */
    public void setRevisionBarsColor(int value)
    {
        modified = true;
        revisionBarsColor = value;
    }

    private int revisionBarsColor = 11;


    /**
     * Gets or sets the width of revision bars.
     */
    public float getRevisionBarsWidth()
    {
        return revisionBarsWidth;
    }

    /**
     * Gets or sets the width of revision bars.
     */
    public void setRevisionBarsWidth(float value)
    {
        modified = true;
        revisionBarsWidth = value;
    }

    private float revisionBarsWidth = 0.576F;


    /**
     * Gets or sets the position of revision bars.
     */
    public int getRevisionBarsPosition()
    {
        return revisionBarsPosition;
    }

    /**
     * Gets or sets the position of revision bars.
     */
    public void setRevisionBarsPosition(int value)
    {
        // Rejects 2 and 4 before marking the options as modified, so a failed call changes
        // nothing.
        if (2 == value || 4 == value)
            throw new IllegalArgumentException("Center or Inside value is not valid for this property.\r\nParameter name: value");

        modified = true;
        revisionBarsPosition = value;
    }

    private int revisionBarsPosition = 5;

    /**
     * Gets or sets the color in which comments are displayed.
     */
    public int getCommentColor()
    {
        return commentColor;
    }

    /**
     * Gets or sets the color in which comments are displayed.
     */
    public void setCommentColor(int value)
    {
        modified = true;
        commentColor = value;
    }

    private int commentColor = 11;


    /**
     * Gets the show in balloons mode.
     */
    public int getShowInBalloons()
    {
        return showInBalloons;
    }

    /**
     * Sets show in balloons mode.
     */
    public void setShowInBalloons(int value)
    {
        modified = true;
        showInBalloons = value;
    }

    private int showInBalloons = 0;

    /**
     * Gets a unit of measurement other than the default point measurement
     * to be used by Microsoft Word to display revisions in balloons.
     */
    public int getMeasurementUnit()
    {
        return measurementUnit;
    }

    /**
     * Sets a unit of measurement other than the default point measurement
     * to be used by Microsoft Word to display revisions in balloons.
     */
    public void setMeasurementUnit(int value)
    {
        modified = true;
        measurementUnit = value;
    }

    private int measurementUnit = 1;


    final RevisionKind getInsertedTextFormat()
    {
        return insertedTextFormat;
    }

    private void setInsertedTextFormat(RevisionKind value)
    {
        modified = true;
        insertedTextFormat = value;
    }

    private RevisionKind insertedTextFormat = RevisionKind.INSERT_FROM_START;

    final RevisionKind getDeletedTextFormat()
    {
        return deletedTextFormat;
    }

    private void setDeletedTextFormat(RevisionKind value)
    {
        modified = true;
        deletedTextFormat = value;
    }

    private RevisionKind deletedTextFormat = RevisionKind.INSERT_FROM_END;

    final RevisionKind getMovedFromTextFormat()
    {
        return movedFromTextFormat;
    }

    private void setMovedFromTextFormat(RevisionKind value)
    {
        modified = true;
        movedFromTextFormat = value;
    }

    private RevisionKind movedFromTextFormat = RevisionKind.DELETE_TO_END;

    final RevisionKind getMovedToTextFormat()
    {
        return movedToTextFormat;
    }

    private void setMovedToTextFormat(RevisionKind value)
    {
        modified = true;
        movedToTextFormat = value;
    }

    private RevisionKind movedToTextFormat = RevisionKind.DELETE_FROM_END;


    final RevisionKind getRevisedPropertiesFormat()
    {
        return revisedPropertiesFormat;
    }

    private void setRevisedPropertiesFormat(RevisionKind value)
    {
        modified = true;
        revisedPropertiesFormat = value;
    }

    private RevisionKind revisedPropertiesFormat = RevisionKind.PARAGRAPH_MARK;

    final boolean isModifiedAndReset(boolean reset)
    {
        // The flag is returned as it was and cleared only when reset is true. A call with false
        // can check it without consuming it.
        boolean result = modified;
        if (reset) modified = false;

        return result;
    }

    private boolean modified;

    protected Object memberwiseClone()
    {
        try
        {
            // This class implements Cloneable, so Object.clone succeeds. The catch exists only
            // because the exception is checked.
            return this.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
