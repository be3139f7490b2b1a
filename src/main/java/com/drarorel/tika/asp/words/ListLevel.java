package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import com.drarorel.tika.asp.words.internal.BooleanHasher;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.ImageUtils;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.ObjectPair;
import com.drarorel.tika.asp.words.internal.ObjectSet;
import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * Represents a level in a {@link List}.
 */
public class ListLevel implements IFormattingSource, Cloneable
{
    //Constructor for ListLevel objects
    ListLevel(DocumentBase doc, int level)
    {
        mDoc = doc;
        mLevelIndex = normalizeLevel(level);
        // By default this level restarts after the previous level.
        mRestartAfterLevel = level - 1;
    }

    //Constructor for an overridden ListLevel object
    ListLevel(ListLevel parentLevel, IFormattingSource forElement)
    {
        mDoc = parentLevel.mDoc;
        mBaseLevel = parentLevel;
        mRunAttrSource = forElement;
    }

    /**
     * Creates and adds a new picture bullet shape to the document and associates it with the current list level.
     */
    public void createPictureBullet() throws Exception
    {
        Shape newShape = new Shape(this.mDoc, 75);
        this.mDoc.getLists().addPictureBullet(newShape);
        this.setListIndex(this.mDoc.getLists().getPictureBulletCount() - 1);
        this.setNumberStyle(23);
        this.setNumberFormat("");
        newShape.getImageData().setImageBuffer(ImageUtils.getDefaultBulletImage());
    }

    /**
     * If the current list level has an associated picture bullet, this method removes all associations
     * with the picture bullet including its number style, and number format.
     * 
     * <p>This method does not delete any picture bullets from the document's lists.
     */
    public void deletePictureBullet()
    {
        if (this.hasShape())
        {
            this.setListIndex(-1);
            this.setNumberStyle(23);
            this.setNumberFormat("");
            this.getBaseLevel().mRunAttrs.setName("Symbol");
        }
    }

    /**
     * Clones the list level for the given document.
     */
    final ListLevel copyFor(DocumentBase doc)
    {
        ListLevel result = (ListLevel)memberwiseClone();        
        result.mDoc = doc;
        result.mParaAttrs = (ParagraphAttrCollection)mParaAttrs.deepClone();
        result.mRunAttrs = (RunAttrCollection)mRunAttrs.deepClone();
        result.mFont = null;

        return result;
    }

    /**
     * Compares this list level with another list level for equivalence.
     * @param other ListLevel, other ListLevel to compare to
     * @return boolean, true if the list levels are equivalent, false if not.   
     */
    public boolean equals(final ListLevel other)
    {
        return isEquivalent(other, new ObjectSet<ObjectPair>());
    }

    /**
     * Returns true if this list level and the specified list level are equivalent, comparing the
     * format, the inheritable run and paragraph attributes and the linked styles.
     * @param other, ListLevel
     * @param pairs, ObjectSet
     * @return boolean
     */
    final boolean isEquivalent(final ListLevel other, ObjectSet<ObjectPair> pairs)
    {
        return matchesFormat(other)
                   && getBaseLevel().mRunAttrs.equalsExcept(
                          other.getBaseLevel().mRunAttrs,
                          Style.unusedFlagsIndex)
                   && getBaseLevel().mParaAttrs.equalsExcept(
                          other.getBaseLevel().mParaAttrs,
                          Style.unusedFlagsIndex)
                   && Style.isEquivalentBase(
                          mDoc.getStyles().getByIndex(getBaseLevel().mLinkedStyleId, false),
                          other.mDoc.getStyles().getByIndex(other.getBaseLevel().mLinkedStyleId, false),
                          pairs);
    }

    /**
     * Gets a hash code for this object.
     */
    @Override
    public int hashCode()
    {
        int hashNum = getNumberStyle();

        if (getNumberFormat() != null)
            hashNum = hashNum * 397 ^ getNumberFormat().hashCode();

        hashNum =
            ((((((((((((
            hashNum * 397 ^ getAlignment())
                      * 397 ^ getStyleKind())
                      * 397 ^ BooleanHasher.hash(isLegal()))
                      * 397 ^ getRestartAfterLevel())
                      * 397 ^ BooleanHasher.hash(isRestartDeferred()))
                      * 397 ^ getTrailingCharacter())
                      * 397 ^ getBaseLevel().mListIndex)
                      * 397 ^ getBaseLevel().mLevelIndex)
                      * 397 ^ BooleanHasher.hash(getTabPosition()))
                      * 397 ^ BooleanHasher.hash(getNumberPosition()))
                      * 397 ^ BooleanHasher.hash(getTextPosition()))
                      * 397 ^ getBaseLevel().mRunAttrs.hashCodeExcept(Style.unusedFlagsIndex))
                      * 397 ^ getBaseLevel().mParaAttrs.hashCodeExcept(Style.unusedFlagsIndex);

        // Only whether a linked style is set goes into the hash.
        if (getBaseLevel().mLinkedStyleId != 12287)
            hashNum = hashNum * 397 ^ 1;

        return hashNum;
    }
    
    // Various internal utility methods used when building lists.
    
    /**
     * Applies the count to the level if it is valid
     */
    final void applyStartAt(int newStartAt)
    {
        if (isValidStartAt(newStartAt))
            getBaseLevel().mStartAt = newStartAt;
    }

    /**
     * Applies the value to the level if it is valid
     */
    final void applyRestartAfterLevel(int newRestartAfterLevel)
    {
        if (isValidRestartAfter(newRestartAfterLevel))
            getBaseLevel().mRestartAfterLevel = newRestartAfterLevel;
    }

    /**
     * Applies the format to the level if it is valid
     */
    final void applyNumberFormat(String newNumberFormat)
    {
        if (isValidFormat(newNumberFormat))
            getBaseLevel().mNumberFormat = newNumberFormat;
    }
    
    /**
     * Applies the position to the level and marks its tab stop as modified
     */
    final void applyTabPosition(double newTabPosition)
    {
        setTabPosition(newTabPosition);
        getBaseLevel().mParaAttrs.getTabStops().getCount();
        getBaseLevel().mParaAttrs.getTabStops().get(0).markModified(true);
    }        

    private static boolean isValidFormat(String value)
    {
        return isLengthValid(value) && hasNoTerminator(value);
    }

    private static boolean hasNoTerminator(String value)
    {
        return value != null && value.indexOf('\uffff') < 0;
    }

    private static boolean isLengthValid(String value)
    {
        return value != null
                   && value.length() <= MAX_FORMAT_LENGTH;
    }

    static boolean isControlChar(char ch)
    {
        return ch >= 0 && ch <= 8;
    }

    static boolean allCharsWithin(String value, int lastValidChar)
    {
        for (int i = 0; i < value.length(); i++)
        {
            if ("\u0000\u0001\u0002\u0003\u0004\u0005\u0006\u0007\u0008".indexOf(value.charAt(i) ) > lastValidChar)
                return false;
        }

        return true;
    }

    static boolean isValidPosition(int value)
    {
        return (value >= MIN_POSITION && value <= MAX_POSITION);
    }

    private boolean matchesFormat(ListLevel other)
    {
        return getNumberStyle() == other.getNumberStyle()
                   && MessageFormatter.areEqual(getNumberFormat(), other.getNumberFormat())
                   && getAlignment() == other.getAlignment()
                   && getStyleKind() == other.getStyleKind()
                   && isLegal() == other.isLegal()
                   && getRestartAfterLevel() == other.getRestartAfterLevel()
                   && isRestartDeferred() == other.isRestartDeferred()
                   && getTrailingCharacter() == other.getTrailingCharacter()
                   && getBaseLevel().mListIndex == other.getBaseLevel().mListIndex
                   && getShape() == other.getShape()
                   && getBaseLevel().mLevelIndex == other.getBaseLevel().mLevelIndex
                   && DoubleUtil.areEqual(getTabPosition(), other.getTabPosition())
                   && DoubleUtil.areEqual(getNumberPosition(), other.getNumberPosition())
                   && DoubleUtil.areEqual(getTextPosition(), other.getTextPosition());
    }

    static final int MIN_START_AT = 0;
    static final int MAX_START_AT = 32767;

    private static final int MAX_FORMAT_LENGTH = 31;
    private static final int MIN_POSITION = -31680;
    private static final int MAX_POSITION = 31680;

    static boolean isValidStartAt(int value)
    {
        return value >= MIN_START_AT && value <= MAX_START_AT;
    }

    static boolean isValidRestartAfter(int value)
    {
        return value >= -1 && value < MAX_LIST_LEVEL_COUNT;
    }

    static boolean isValidLevel(int value)
    {
        return (value >= 0 && value < MAX_LIST_LEVEL_COUNT);
    }

    static final int MAX_LIST_LEVEL_COUNT = 9;

    static int normalizeLevel(int value)
    {
        return isValidLevel(value) ? value : 0;
    }

    static boolean isValidNumberStyle(int value)
    {
        return (value >= 0 && value <= 59) || value == 255 || value == 65280;
    }

    static boolean isValidAlignmentCode(int value)
    {
        return (value >= 0 && value <= 2);
    }

    static boolean isValidTrailingChar(int value)
    {
        return (value >= 0 && value <= 2);
    }
    
    final Shape getShape()
    {
        return this.getBaseLevel().mListIndex >= 0
                && this.getBaseLevel().mListIndex < mDoc.getLists().getPictureBulletCount()
                    ? mDoc.getLists().getPictureBullet(this.getBaseLevel().mListIndex)
                    : null;
    }

    final int getLinkedStyleId()
    {
        return getBaseLevel().mLinkedStyleId;
    }

    final void setLinkedStyleId(int value)
    {
        getBaseLevel().mLinkedStyleId = value;
    }

    final ParagraphAttrCollection getParagraphAttrs()
    {
        return getBaseLevel().mParaAttrs;
    }
        
    final RunAttrCollection getRunAttrs()
    {
        return getBaseLevel().mRunAttrs;
    }  
    
    final int getListIndex()
    {
        return getBaseLevel().mListIndex;
    }

    final void setListIndex(int value)
    {
        getBaseLevel().mListIndex = value;
    }

    final boolean hasShape()
    {
        return (getShape() != null);
    }

    final int getLevelIndex()
    {
        return getBaseLevel().mLevelIndex;
    }

    final boolean isRestartDeferred()
    {
        return getBaseLevel().mRestartAfterLevel != getBaseLevel().mLevelIndex - 1;
    }

    final boolean getFlagW()
    {
        return getBaseLevel().mFlagW;
    }

    final void setFlagW(boolean value)
    {
        getBaseLevel().mFlagW = value;
    }
    
    final boolean getFlagS()
    {
        return getBaseLevel().mFlagS;
    }

    final void setFlagS(boolean value)
    {
        getBaseLevel().mFlagS = value;
    }
    
    final boolean getFlagT()
    {
        return getBaseLevel().mFlagT;
    }

    final void setFlagT(boolean value)
    {
        getBaseLevel().mFlagT = value;
    }
    
    final int getIndentA()
    {
        return getBaseLevel().mIndentA;
    }

    final void setIndentA(int value)
    {
        getBaseLevel().mIndentA = value;
    }
    
    final int getIndentB()
    {
        return getBaseLevel().mIndentB;
    }

    final void setIndentB(int value)
    {
        getBaseLevel().mIndentB = value;
    }
    
    /**
     * Gets the base list level if the list level is an overriding list level.
     */
    private ListLevel getBaseLevel()
    {
        return mBaseLevel != null ? mBaseLevel : this;
    }
    
    /**
     * Gets the index at which the numbering for the number style starts for the list level.
     * The default value for this property is 1.
     */
    public int getStartAt()
    {
        return getBaseLevel().mStartAt;
    }

    /**
     * Sets the index at which the numbering for the number style starts for the list level.
     * The default value for this property is 1.
     */
    public void setStartAt(int value)
    {
        if (!isValidStartAt(value))
            throw new IllegalArgumentException(
                "Specified argument was out of the range of valid values.\r\nParameter name: value");

        getBaseLevel().mStartAt = value;
    }

    private int mStartAt = 1;

    /**
     * Gets the number style to apply to this list level.
     */
    public int getNumberStyle()
    {
        return getBaseLevel().mNumberStyle;
    }

    /**
     * Sets the number style to apply to this list level.
     */
    public void setNumberStyle(int value)
    {
        if (value != 65280)
            getBaseLevel().mNumberText = "";
        getBaseLevel().mNumberStyle = value;
    }

    private int mNumberStyle;

    final String getNumberText()
    {
        return (getBaseLevel().getNumberStyle() == 65280)
                           ? getBaseLevel().mNumberText
                           : "";
    }

    final void setNumberText(String value)
    {
        if (StringUtil2.isNotEmpty(value))
            getBaseLevel().setNumberStyle(65280);

        getBaseLevel().mNumberText = value;
    }

    private String mNumberText = "";

    final int getStyleKind()
    {
        // Groups the number styles into three kinds
        switch (getNumberStyle())
        {
            case 10:
            case 11:
            case 12:
            case 13:
            case 16:
            case 17:
            case 18:
            case 20:
            case 21:
                return 1;
            case 45:
            case 47:
                return 2;
            default:
                return 3;
        }
    }

    /**
     * Gets the template format of the numbered list when a number is shown in the list level.
     * The default value for this property is an empty string.
     */
    public String getNumberFormat()
    {
        return getBaseLevel().mNumberFormat;
    }

    /**
     * Sets the template format of the numbered list when a number is shown in the list level.
     * The format may have at most 31 characters.
     */
    public void setNumberFormat(String value)
    {
        if (!isValidFormat(value))
            throw new IllegalArgumentException("value");

        getBaseLevel().mNumberFormat = value;
    }

    private String mNumberFormat = "";

    
    /**
     * Gets the alignment of the number at which it is placed within its allocated space.
     * The default value for this property is ListLevelAlignment.LEFT.
     * 
     * @see ListLevelAlignment
     */
    public int getAlignment()
    {
        return getBaseLevel().mAlignment;
    }

    /**
     * Sets the alignment of the number at which it is placed within its allocated space.
     * The default value for this property is ListLevelAlignment.LEFT.
     * 
     * @see ListLevelAlignment
     */
    public void setAlignment(int value)
    {
        getBaseLevel().mAlignment = value;
    }

    private int mAlignment;
    
    /** 
     * Gets whether the list level uses legal numbering.
     * The default value for this property is <c>False</c>.
     */
    public boolean isLegal()
    {
        return getBaseLevel().mLegal;
    }

    /**
     * Sets whether the list level uses legal numbering.
     * The default value for this property is <c>False</c>.
     */
    public void isLegal(boolean value)
    {
        getBaseLevel().mLegal = value;
    }

    private boolean mLegal;

    /** 
     * Identifies the index of the list level that restarts the current list level when it appears after it. The value
     * of this property must be in the range -1 to 8.
     * The default value for this property is the index of the previous level.
     */
    public int getRestartAfterLevel()
    {
        return getBaseLevel().mRestartAfterLevel;
    }

    /**
     * Sets the index of the list level that restarts the current list level when it appears after it. The value
     * of this property must be in the range -1 to 8.
     * The default value for this property is the index of the previous level.
     */
    public void setRestartAfterLevel(int value)
    {
        if (!isValidRestartAfter(value))
            throw new IllegalArgumentException(
                "Specified argument was out of the range of valid values.\r\nParameter name: value");
        getBaseLevel().mRestartAfterLevel = value;
    }

    private int mRestartAfterLevel;

    /**
     * Gets the character that is inserted after the number of the list level.
     */
    public int getTrailingCharacter()
    {
        return getBaseLevel().mTrailingCharacter;
    }

    /**
     * Sets the character that is inserted after the number of the list level.
     */
    public void setTrailingCharacter(int value)
    {
        getBaseLevel().mTrailingCharacter = value;
    }

    private int mTrailingCharacter;

    /**
     * Gets font formatting for the list level.
     */
    public Font getFont()
    {
        if (mFont == null)
            mFont = new Font(this, mDoc);

        return mFont;
    }

    private Font mFont;

    /**
     * Gets the tab position for the list level.
     */
    public double getTabPosition()
    {
        return ((getBaseLevel().mParaAttrs.getTabStops() != null) 
                    && (getBaseLevel().mParaAttrs.getTabStops().getCount() > 0))
                   ? getBaseLevel().mParaAttrs.getTabStops().get(0).getPosition()
                           : 0.0;
    }

    /**
     * Sets the tab position for the list level.
     */
    public void setTabPosition(double value)
    {
        if (getBaseLevel().mParaAttrs.getTabStops() == null)
            getBaseLevel().mParaAttrs.setTabStops(new TabStopCollection());

        getBaseLevel().mParaAttrs.getTabStops().clear();
        getBaseLevel().mParaAttrs.getTabStops().add(value, TabAlignment.LIST, TabLeader.NONE);
    }

    /**
     * Gets the number position for the list level.
     */
    public double getNumberPosition()
    {
        return (getBaseLevel().mParaAttrs.getLeftIndent() + getBaseLevel().mParaAttrs.getRightIndent())
           / 20.0;
    }

    /**
     * Sets the number position for the list level.
     */
    public void setNumberPosition(double value)
    {
        getBaseLevel().mParaAttrs.setRightIndent(
            NodeUtils.toTwips(value)
                 - getBaseLevel().mParaAttrs.getLeftIndent());
    }

    /**
     * Gets the text position for the list level.
     */
    public double getTextPosition()
    {
        return (getBaseLevel().mParaAttrs.getLeftIndent()) / 20.0;
    }

    /**
     * Sets the text position for the list level.
     */
    public void setTextPosition(double value)
    {
        double numberPosition = this.getNumberPosition();
        getBaseLevel().mParaAttrs.setLeftIndent(NodeUtils.toTwips(value));
        this.setNumberPosition(numberPosition);
    }

    /**
     * Gets the style that this list level is linked to.
     */
    public Style getLinkedStyle()
    {
        return (getBaseLevel().mLinkedStyleId == 12287)
                   ? null
                   : mDoc.getStyles().getByIndex(getBaseLevel().mLinkedStyleId, true);
    }

    /**
     * Sets the style that this list level is linked to.
     */
    public void setLinkedStyle(Style value)
    {
        if (value == null)
            setLinkedStyleId(12287);
        else if (value.getType() != StyleType.PARAGRAPH)
            throw new IllegalArgumentException("The style must be a paragraph style.");
        else if (value.getDocument() != mDoc)
            throw new IllegalArgumentException("The style must belong to this document.");
        else
           setLinkedStyleId(value.getIndex());
    }

    /**
     * Gets image data for the picture bullet associated with this list level.
     * 
     * <p>Returns null if there is no picture bullet associated with the list level.</p>
     */
    public ImageData getImageData()
    {
        return (getShape() != null) ? getShape().getImageData() : null;
    }

    private DocumentBase mDoc;
    private IFormattingSource mRunAttrSource;
    private ListLevel mBaseLevel;

    private ParagraphAttrCollection mParaAttrs = new ParagraphAttrCollection();
    private RunAttrCollection mRunAttrs = new RunAttrCollection();

    private int mListIndex = -1; // -1 means that no picture bullet shape is associated
    private int mLevelIndex;

    private boolean mFlagW;
    private int mIndentA;
    private int mIndentB;
    private boolean mFlagT;
    private boolean mFlagS;
    
    private int mLinkedStyleId = 12287;
    
    boolean unusedFlag;

    /**
     * Gets a run attribute set directly on the base level.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object getDirectRunAttr(int key)
    {
        return getBaseLevel().mRunAttrs.get(key);
    }

    /**
     * Gets an inherited run attribute from the run attribute source, or the default value.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object fetchInheritedRunAttr(int key)
    {
        return (mRunAttrSource == null)
                   ? RunAttrCollection.getDefaultAttr(key)
                   : (key != 60 && key != 70)
                      || getNumberStyle() != 23
                		  ? com.drarorel.tika.asp.words.NodeUtils.fetchAttr(mRunAttrSource, key)
                				  : RunAttrCollection.getDefaultAttr(key);
    }

    /**
     * Sets a run attribute on the base level.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public void setRunAttr(int key, Object value)
    {
        getBaseLevel().mRunAttrs.set(key, value);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public void removeRunAttr(int key)
    {
        getBaseLevel().mRunAttrs.remove(key);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public void clearRunAttrs()
    {
        getBaseLevel().mRunAttrs.clear();
    }

    /**
     * Creates a shallow copy of this object.
     */
    protected Object memberwiseClone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
