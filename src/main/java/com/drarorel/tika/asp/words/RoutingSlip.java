/*
 * Reads a fixed binary record found at the offset in model.docInfo.slot0N and writes it back in
 * the same layout. The layout is three flags as shorts, one ignored short, charset, family, pitch,
 * a recipient count, four length-prefixed strings, then the recipients. The constructor and write
 * must consume and emit the fields in the same order. The trailing entries are held in a
 * RoutingSlipRecipientList of RoutingSlipRecipient objects.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

final class RoutingSlip
{
	RoutingSlip(DocumentModel model, BinaryReader br, int codePage) throws Exception
	{
		// A zero second value leaves every field at its default, with null strings and an empty
		// list, and the stream is not moved.
		if (model.docInfo.slot0N.second == 0) return;
		// The current position is saved so that the stream can be put back after the record has
		// been read from its own offset.
		long start = br.getBaseStream().position();
		br.getBaseStream().seek(model.docInfo.slot0N.first);

		this.bold = (br.readInt16() != 0);
		this.italic = (br.readInt16() != 0);
		this.fixedPitch = (br.readInt16() != 0);

		// This short is read and discarded. write emits 0 in its place, so its value does not
		// survive a round trip.
		br.readInt16();

		this.charset = br.readInt16();
		this.family = br.readInt16();
		this.pitch = br.readInt16();

		// If the count is negative, the recipient loop below runs zero times.
		short recipientCount = br.readInt16();

		this.name = NodeUtils.readPrefixedString(br,codePage);
		this.altName = NodeUtils.readPrefixedString(br,codePage);
		this.panoseName = NodeUtils.readPrefixedString(br,codePage);
		this.style = NodeUtils.readPrefixedString(br,codePage);

		for(int i = 0; i < recipientCount; i++)
			this.recipients.add(new RoutingSlipRecipient(br,codePage));
		
		br.getBaseStream().seek(start);
	}

	final int write(LittleEndianWriter writer, int codePage) throws Exception
	{
		// Remembered so that the number of bytes written can be returned.
		long startPos = writer.getBaseStream().position();

		writer.writeShort((short)(this.bold ? 1 : 0));
		writer.writeShort((short)(this.italic ? 1 : 0));
		writer.writeShort((short)(this.fixedPitch ? 1 : 0));
		writer.writeShort((short)0); // unknown
		writer.writeShort((short)this.charset);
		writer.writeShort((short)this.family);
		writer.writeShort((short)this.pitch);
		writer.writeShort((short)this.recipients.getCount());

		NodeUtils.writeString(writer,this.name,codePage,true);
		NodeUtils.writeString(writer,this.altName,codePage,true);
		NodeUtils.writeString(writer,this.panoseName,codePage,true);
		NodeUtils.writeString(writer,this.style,codePage,true);

		for(int i = 0; i < this.recipients.getCount(); i++)
			this.recipients.getRecipient(i).write(writer,codePage);

		// The difference in stream position covers the header shorts, the four strings and every
		// recipient.
		return (int)(writer.getBaseStream().position() - startPos);
	}

	private boolean bold;
	private boolean italic;
	private boolean fixedPitch;

	private int charset;
	private int family;
	private int pitch;

	private String name;
	private String altName;
	private String panoseName;
	private String style;

	private RoutingSlipRecipientList recipients = new RoutingSlipRecipientList();
}
