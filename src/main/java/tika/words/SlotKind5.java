/*
 * A format kind that reports kind code 5 and adds no state.
 */
package tika.words;

final class SlotKind5 extends CloneableFormat
{
	@Override
	final int getKindCode()
	{
		return 5;
	}
}
