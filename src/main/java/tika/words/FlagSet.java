/*
 * Holds five independent boolean flags; copy returns a field-by-field clone, which fully
 * duplicates the state because every field is a primitive.
 */
package tika.words;

final class FlagSet implements Cloneable
{
	final FlagSet copy()
	{ return (FlagSet)memberwiseClone(); }

	final boolean isVisible()
	{ return this.visible; }

	final void setVisible(boolean value)
	{ this.visible = value; }

	final boolean isEnabled()
	{ return this.enabled; }

	final void setEnabled(boolean value)
	{ this.enabled = value; }

	final boolean isLocked()
	{ return this.locked; }

	final void setLocked(boolean value)
	{ this.locked = value; }

	final boolean isHidden()
	{ return this.hidden; }

	final void setHidden(boolean value)
	{ this.hidden = value; }

	final boolean isSelected()
	{ return this.selected; }

	final void setSelected(boolean value)
	{ this.selected = value; }

	/**
	 * False only when all five flags are false, as they are after construction.
	 */
	final boolean anyFlagSet()
	{ return this.visible || this.enabled || this.locked || this.hidden || this.selected; }

	private boolean visible;
	private boolean enabled;
	private boolean locked;
	private boolean hidden;
	private boolean selected;

	/**
	 * Object.clone cannot throw here because the class implements Cloneable, so the checked
	 * exception is only rethrown unchecked.
	 */
	private Object memberwiseClone()
	{
		try {
			return clone();
		} catch (CloneNotSupportedException x) {
			throw new IllegalStateException(x);
		}
	}
}
