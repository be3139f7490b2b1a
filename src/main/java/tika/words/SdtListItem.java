package tika.words;

/// <summary>
/// Represents an item contained in drop-down list or combo box structured document tag (content control).
/// </summary>
public class SdtListItem implements Cloneable {
    /// <summary>
    /// Public constructor that allows to specify both the display text and the value of the list item.
    /// </summary>
    /// <param name="displayText">Gets the display text of the item.</param>
    /// <param name="value">Gets the value of the item.</param>
    public SdtListItem(String displayText, String value) {
        // Display text may be null. Only value is checked for null.
        mDisplayText = displayText;
        tika.words.internal.CollectionUtil.checkNotNull(value, "value");
        mValue = value;
    }

    /// <summary>
    /// Public constructor that allows to specify the value of the list item.
    /// </summary>
    /// <param name="value">Gets the value of the item.</param>
    public SdtListItem(String value) {
        // The value is used as the display text too.
        this(value, value);
    }

    /**
     * A shallow clone is a full copy here because both fields are immutable Strings.
     */
    final SdtListItem deepCopy() {
        return (SdtListItem) memberwiseClone();
    }

    /// <summary>
    /// Gets the display text of the item.
    /// </summary>
    public String getDisplayText() {
        return mDisplayText;
    }

    /// <summary>
    /// Gets the value of the item.
    /// </summary>
    public String getValue() {
        return mValue;
    }

    private String mDisplayText;
    private String mValue;

    /**
     * The class implements Cloneable, so clone() should not throw. The checked exception is
     * wrapped so callers need no throws clause.
     */
    protected Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
