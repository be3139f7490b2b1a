package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

final class RoutingSlipRecipient
{
	RoutingSlipRecipient(BinaryReader br, int treeDepth) throws Exception
	{
		short panoseSize = br.readInt16();
		short nameSize = br.readInt16();

		panose = br.readBytes(panoseSize);
		name = NodeUtils.readString(br,nameSize,treeDepth);
	}

	final void write(LittleEndianWriter writer, int treeDepth) throws Exception
	{
		writer.writeShort((short)panose.length);
		writer.writeShort((short)(name.length() + 1));

		writer.writeBytes(panose);
		
		NodeUtils.writeString(writer,name,treeDepth,false);
	}
	
	private byte[] panose;

	private String name;
}
