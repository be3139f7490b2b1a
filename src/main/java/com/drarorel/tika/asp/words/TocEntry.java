/*
 * Plain holder for one navigation entry, filled by TocEntryCollector and read by NcxWriter.
 */
package com.drarorel.tika.asp.words;

final class TocEntry
{
	public String id;
	public int level;
	public String label;
	public String source;
}
