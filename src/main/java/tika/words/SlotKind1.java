/*
 * A format kind that reports kind code 1 and adds no state.
 */
package tika.words;

final class SlotKind1 extends CloneableFormat
{
	@Override
	final int getKindCode()
	{
		return 1;
	}
}
