/*
 * Holds nineteen PartRef slots and serializes them as one fixed sequence: readFrom fills the slots
 * from the reader, and writeTo emits them to a little-endian writer, both in slot1 to slot19
 * order. Reading back what was written depends on the two methods keeping that identical order.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

final class HandlerGroup
{
	private PartRef slot1 = new PartRef();
	private PartRef slot2 = new PartRef();
	private PartRef slot3 = new PartRef();
	private PartRef slot4 = new PartRef();
	private PartRef slot5 = new PartRef();
	private PartRef slot6 = new PartRef();
	private PartRef slot7 = new PartRef();
	private PartRef slot8 = new PartRef();
	private PartRef slot9 = new PartRef();
	private PartRef slot10 = new PartRef();
	private PartRef slot11 = new PartRef();
	private PartRef slot12 = new PartRef();
	private PartRef slot13 = new PartRef();
	private PartRef slot14 = new PartRef();
	private PartRef slot15 = new PartRef();
	private PartRef slot16 = new PartRef();
	private PartRef slot17 = new PartRef();
	/**
	 * The only slot left package-visible, so other classes in the package can reach it directly;
	 * it still takes part in reading and writing at its eighteenth position.
	 */
	PartRef slot18 = new PartRef();
	private PartRef slot19 = new PartRef();

	/**
	 * Each slot consumes its part of the stream in turn, so reordering or dropping a call shifts
	 * every later slot onto the wrong bytes.
	 */
	final void readFrom(BinaryReader reader) throws Exception
	{
		this.slot1.readFrom(reader);
		this.slot2.readFrom(reader);
		this.slot3.readFrom(reader);
		this.slot4.readFrom(reader);
		this.slot5.readFrom(reader);
		this.slot6.readFrom(reader);
		this.slot7.readFrom(reader);
		this.slot8.readFrom(reader);
		this.slot9.readFrom(reader);
		this.slot10.readFrom(reader);
		this.slot11.readFrom(reader);
		this.slot12.readFrom(reader);
		this.slot13.readFrom(reader);
		this.slot14.readFrom(reader);
		this.slot15.readFrom(reader);
		this.slot16.readFrom(reader);
		this.slot17.readFrom(reader);
		this.slot18.readFrom(reader);
		this.slot19.readFrom(reader);
	}

	/**
	 * Must mirror readFrom call for call, or data written here no longer reads back into the same
	 * slots.
	 */
	final void writeTo(LittleEndianWriter writer) throws Exception
	{
		this.slot1.writeTo(writer);
		this.slot2.writeTo(writer);
		this.slot3.writeTo(writer);
		this.slot4.writeTo(writer);
		this.slot5.writeTo(writer);
		this.slot6.writeTo(writer);
		this.slot7.writeTo(writer);
		this.slot8.writeTo(writer);
		this.slot9.writeTo(writer);
		this.slot10.writeTo(writer);
		this.slot11.writeTo(writer);
		this.slot12.writeTo(writer);
		this.slot13.writeTo(writer);
		this.slot14.writeTo(writer);
		this.slot15.writeTo(writer);
		this.slot16.writeTo(writer);
		this.slot17.writeTo(writer);
		this.slot18.writeTo(writer);
		this.slot19.writeTo(writer);
	}
}
