/*
 * Tests whether a ListLevelState2 is contained, and selects one.
 */
package tika.words;

interface Selection
{
	public abstract boolean contains(ListLevelState2 state);
	public abstract void select(ListLevelState2 state);
}
