package com.drarorel.tika.asp.words;

class RangeList
{
	RangeList(int dataSize)
	{
		this.dataSize = dataSize;
	}

	private int dataSize;
}
