/*
 * Each getter returns what its matching setter last stored, and the two flags never affect each
 * other.
 */
package tika.words;

/**
 * Holds two boolean flags.
 */
final class ToggleFlags
{
	final boolean isEnabled()
	{
		return enabled;
	}
	
	final void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
	
	final boolean isVisible()
	{
		return visible;
	}
	
	final void setVisible(boolean visible)
	{
		this.visible = visible;
	}
	
	/**
	 * Both flags start false until set.
	 */
	private boolean enabled;

	private boolean visible;

}
