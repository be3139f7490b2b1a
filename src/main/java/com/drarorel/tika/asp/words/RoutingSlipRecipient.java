/*
 * One recipient entry, made of two shorts for the sizes followed by a byte block of the first size
 * and a string read with the second size. write emits the same order.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

final class RoutingSlipRecipient
{
	RoutingSlipRecipient(BinaryReader br, int codePage) throws Exception
	{
		short panoseSize = br.readInt16();
		short nameSize = br.readInt16();

		panose = br.readBytes(panoseSize);
		name = NodeUtils.readString(br,nameSize,codePage);
	}

	final void write(LittleEndianWriter writer, int codePage) throws Exception
	{
		writer.writeShort((short)panose.length);
		// The name size is written as the name length plus one. The constructor passes the size it
		// reads straight to readString.
		writer.writeShort((short)(name.length() + 1));

		writer.writeBytes(panose);
		
		NodeUtils.writeString(writer,name,codePage,false);
	}
	
	private byte[] panose;

	private String name;
}
