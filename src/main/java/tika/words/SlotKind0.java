/*
 * A format kind that reports kind code 0 and adds no state.
 */
package tika.words;

final class SlotKind0 extends CloneableFormat
{
	@Override
	final int getKindCode()
	{
		return 0;
	}
}
