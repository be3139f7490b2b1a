package com.drarorel.tika.asp.words;

abstract class ColumnSource
{
	ColumnSource(LayoutNode3 host, Object format, DocumentPart start, DocumentPart end) { }
}
