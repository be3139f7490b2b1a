package tika.words;

/**
 Defines a single tab stop position for a paragraph or style.
 */
public final class TabStop implements Cloneable {
    /**
     Initializes a new instance of the TabStop class with the given tab stop position.
     <p>This tab stop will have the default alignment (left) and default leader (none).</p>

     @param position Position of tab stop in points.
     */
    public TabStop(double position) {
        // New tab stops are left aligned with no leader.
        this(position, TabAlignment.LEFT, TabLeader.NONE);
    }

    /**
     Initializes a new instance of the TabStop class.

     @param position  Position of tab stop in points.
     @param alignment Tab alignment that is used for the tab stop.
     @param leader    Leader that is used for a tab stop.
     */
    public TabStop(double position, int alignment, int leader) {
        // Points are stored as whole twips (20 per point). 10.5 pt is kept as 210 twips, and
        // anything finer than a twip is lost.
        this(tika.words.internal.CollectionUtil.toTwips(position), alignment, leader);
    }

    /**
     Initializes a new instance of the TabStop class.
     */
    TabStop() {
    }

    /**
     Creates a copy of the tab stop.
     */
    final TabStop copy() {
        // A field-by-field copy. Every field is a primitive, so the copy shares no state.
        return (TabStop) this.memberwiseClone();
    }

    /**
     Initializes a new instance of the TabStop class.
     */
    TabStop(int positionTwips, int alignment, int leader) {
        mPositionTwips = positionTwips;
        mAlignment = alignment;
        mLeader = leader;
    }

    /**
     * Compares position, alignment, leader, index and hidden, but not the initialized flag. A null
     * argument throws NullPointerException.
     */
    public final boolean equals(TabStop rhs) {
        return mPositionTwips == rhs.mPositionTwips
                && mAlignment == rhs.mAlignment
                && mLeader == rhs.mLeader
                && mIndex == rhs.mIndex
                && mHidden == rhs.mHidden;
    }

    @Override
    public final int hashCode() {
        // Uses the same five fields as equals, so tab stops that are equal hash alike. Each step
        // is (397 * result) ^ field.
        int result = mPositionTwips;
        result = 397 * result ^ mAlignment;
        result = 397 * result ^ mLeader;
        result = 397 * result ^ mIndex;
        result = 397 * result ^ tika.words.internal.BoolHash.hash(mHidden);
        return result;
    }

    /**
     Gets position of the tab stop in points.
     */
    public final double getPosition() {
        // Twips to points, for example 1440 / 20.0 = 72.0.
        return mPositionTwips / 20.0;
    }

    /**
     Gets or sets alignment for the tab stop.

     @see TabAlignment
     */
    public final int getAlignment() {
        return mAlignment;
    }

    /**
     Gets or sets alignment for the tab stop.

     @see TabAlignment
     */
    public final void setAlignment(int value) {
        mAlignment = value;
    }

    /**
     Gets or sets leader for the tab stop.

     @see TabLeader
     */
    public final int getLeader() {
        return mLeader;
    }

    /**
     Gets or sets leader for the tab stop.

     @see TabLeader
     */
    public final void setLeader(int value) {
        mLeader = value;
    }

    /**
     Whether this is "Clear" tab stop or not.

     @see TabStop#getAlignment()
     @see TabAlignment#CLEAR
     */
    public final boolean isClear() {
        // A tab stop counts as clear only when its alignment is TabAlignment.CLEAR.
        return getAlignment() == TabAlignment.CLEAR;
    }

    final int getPositionTwips() {
        return mPositionTwips;
    }

    final void setPositionTwips(int value) {
        mPositionTwips = value;
    }

    final int getIndex() {
        return mIndex;
    }

    final void setIndex(int value) {
        mIndex = value;
    }

    /**
     Whether this tab stop is hidden.

     @see TabStop#getIndex()
     */
    final boolean isHidden() {
        return mHidden;
    }

    final void setHidden(boolean value) {
        mHidden = value;
    }

    /**
     Whether this tab stop is initialized.
     */
    final boolean isInitialized() {
        return mInitialized;
    }

    /**
     Marks the tab stop as initialized; the argument is not used.
     */
    final void setInitialized(boolean value) {
        mInitialized = true;
    }

    private int mPositionTwips;
    private int mAlignment;
    private int mLeader;
    private int mIndex;
    private boolean mHidden;
    private boolean mInitialized;

    /**
     Returns a field-by-field copy of this tab stop.
     */
    protected final Object memberwiseClone() {
        try {
            // The class implements Cloneable, so the catch only satisfies the checked exception.
            return this.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
