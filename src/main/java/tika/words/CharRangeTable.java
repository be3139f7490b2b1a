/*
 * Fills the first two start-rule slots inherited from RuleBase with fixed two-value integer sets.
 */
package tika.words;

import tika.words.internal.IntValueSet;

final class CharRangeTable extends RuleBase
{
	CharRangeTable()
	{
		startRules[0] = new IntValueSet(new int[] { 8, 9 });
		startRules[1] = new IntValueSet(new int[] { 10, 11 });
	}
}
