package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

final class OleHeader2
{
	private OleHeader2()
	{
	}
	
	/**
	 * The data must hold at least eight bytes for these reads.
	 */
	static OleHeader2 parse(byte[] data)
	{
		OleHeader2 header = new OleHeader2();
		// The two leading values are read but not kept.
		NodeUtils.readInt32(data, 0);
		NodeUtils.readInt32(data, 4);
		return header;
	}
}
