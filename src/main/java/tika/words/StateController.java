/*
 * Save, restore and reset calls for some held state.
 */
package tika.words;

interface StateController
{
	public abstract void saveState();
	public abstract void restoreState();
	public abstract void resetState();
}
