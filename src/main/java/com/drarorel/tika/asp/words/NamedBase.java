/*
 * Base for objects that report an OLE class id and write themselves with a little-endian writer;
 * the static block builds the shared class ids once, when the class loads.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ClassId;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

abstract class NamedBase
{
	protected static ClassId oleInterfaceId;
	
	protected static ClassId oleBindingId;
	
	static
	{
		oleInterfaceId = new ClassId("00000303-0000-0000-C000-000000000046");
		new ClassId("00000304-0000-0000-C000-000000000046");
		oleBindingId = new ClassId("79EAC9E0-BAF9-11CE-8C82-00AA004BA90B");
	}

	abstract ClassId getClassId();

	abstract void writeTo(LittleEndianWriter writer) throws Exception;
}
