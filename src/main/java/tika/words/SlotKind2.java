/*
 * A format kind that reports kind code 2 and adds no state.
 */
package tika.words;

final class SlotKind2 extends CloneableFormat
{
	@Override
	final int getKindCode()
	{
		return 2;
	}
}
