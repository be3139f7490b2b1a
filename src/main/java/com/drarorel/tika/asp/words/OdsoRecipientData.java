package com.drarorel.tika.asp.words;

/**
 * Contains addressing information from a recipient.
 */

public class OdsoRecipientData implements Cloneable {
	/**
	 * Creates a deep copy of this object.
	 */

	public OdsoRecipientData deepClone() {
		// Copies the field values with Object.clone; no constructor runs.
		return (OdsoRecipientData) memberwiseClone();
	}

	/**
	 * Gets a flag determining whether the recipient is active (participating in the mail merge) or not.
	 */

	public boolean getActive() {
		return active;
	}

	/**
	 * Sets a flag determining whether the recipient is active (participating in the mail merge) or not.
	 */

	public void setActive(boolean value) {
		active = value;
	}

	/**
	 * Gets the index of the mail merge data file column for this recipient.
	 */

	public int getColumn() {
		return column;
	}

	/**
	 * Sets the index of the mail merge data file column for this recipient.
	 */

	public void setColumn(int value) {
		column = value;
	}

	/**
	 * Gets the unique tag.
	 */

	public byte[] getUniqueTag() {
		return uniqueTag;
	}

	/**
	 * Sets the unique tag.
	 */

	public void setUniqueTag(byte[] value) {
		uniqueTag = value;
	}

	/**
	 * Gets the hash.
	 */

	public int getHash() {
		return hash;
	}

	/**
	 * Sets the hash.
	 */

	public void setHash(int value) {
		hash = value;
	}

	/**
	 * A new recipient takes part in the merge until setActive(false) is called. The hash defaults
	 * to 0.
	 */
	private boolean active = true;
	private int column = 0;
	private byte[] uniqueTag = null;
	private int hash;

	protected Object memberwiseClone() {
		try {
			// Cloneable is implemented, so clone() does not throw; the catch only satisfies the
			// checked exception.
			return clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e); // Should never happen
		}
	}
}
