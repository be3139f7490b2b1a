/*
 * Mutable holder for the section values that SectionWriter2 collects before writing, with count
 * tallying how many were found.
 */
package tika.words;

final class SectionProperties2
{
	int count;
	int columnCount;
	ColumnList columns;
	String columnGap;
	boolean columnSeparator;
	boolean gapOverride;
	String noColumnBalance;
	RevisionInfo headerFooter;
}
