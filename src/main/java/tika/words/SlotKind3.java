/*
 * A format kind that reports kind code 3 and adds no state.
 */
package tika.words;

final class SlotKind3 extends CloneableFormat
{
	@Override
	final int getKindCode()
	{
		return 3;
	}
}
