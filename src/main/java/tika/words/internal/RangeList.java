/*
 * A GenericBase collection of RangePair items, adding no members of its own.
 */
package tika.words.internal;

final class RangeList extends GenericBase<RangePair>
{
}
