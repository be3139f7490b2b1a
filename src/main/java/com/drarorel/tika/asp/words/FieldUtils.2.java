package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

final class FieldUtils {
    /**
     * Same type set that insertsHyperlink and writeFieldData handle specially.
     */
    static boolean isHyperlinkType(int fieldType)
	{
		boolean r;
		switch(fieldType) {
			case 3:
			case 37:
			case 72:
			case 88:
				r = true;
				break;
			default:
				r = false;
				break;
		}
		return r;
	}
	
    static boolean insertsHyperlink(Field field) throws Exception
	{
    	boolean r;
		// A null field inserts no hyperlink.
		if (field == null) {
			return false;
		}
		switch (field.getType()) {
			case 3:
				r = ((FieldRef) field).getInsertHyperlink();
				break;
			case 37:
				r = ((FieldPageRef) field).getInsertHyperlink();
				break;
			case 72:
				r = ((FieldNoteRef) field).getInsertHyperlink();
				break;
			case 88:
				// Type 88 always inserts a hyperlink; the other three defer to their own flag.
				r = true;
				break;
			default:
				r = false;
				break;
		}
		return r;
	}
	
    static void writeFieldData(LittleEndianWriter writer, Field field) throws Exception
	{
    	field.getType();
    	insertsHyperlink(field);
    	String link = null;
    	String frameName = null;
    	String textMark;
		// Reference types set only the text mark and leave link and frame name null; other types
		// write three empty strings.
		switch (field.getType())
		{
			case 3:
				textMark = ((FieldRef) field).getBookmarkName();
				break;
			case 37:
				textMark = ((FieldPageRef) field).getBookmarkName();
				break;
			case 72:
				textMark = ((FieldNoteRef) field).getBookmarkName();
				break;
			case 88:
				link = ((FieldHyperlink) field).getAddress();
				textMark = ((FieldHyperlink) field).getSubAddress();
				frameName = ((FieldHyperlink) field).getTarget();
				break;
			default:
				link = "";
				textMark = "";
				frameName = "";
				break;
		}
		// Layout is byte 8, then the 16-byte header, then the strings; readers rely on this order.
		writer.writeByte((byte) 8);
		writer.writeBytes(headerBytes);
		FlaggedStrings strings;
		strings = new FlaggedStrings(link, textMark, frameName);
		strings.write(writer);
	}
	
	// Class id of the hyperlink object.
	private static byte[] headerBytes = new byte[] { -48, -55, -22, 121, -7, -70, -50, 17, -116, -126, 0, -86, 0, 75, -87, 11 };
}
