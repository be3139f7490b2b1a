/*
 * A format kind that reports kind code 4 and adds no state.
 */
package tika.words;

final class SlotKind4 extends CloneableFormat
{
	@Override
	final int getKindCode()
	{
		return 4;
	}
}
