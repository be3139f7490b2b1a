/*
 * Checks whether a field type code is one of the four that can produce a hyperlink, and writes
 * hyperlink data for a field: the byte 8, a fixed 16-byte identifier, then a PictureRecord built
 * from an address, a sub-address and a target. The type code picks which strings the field
 * supplies.
 */
package tika.words;

import tika.words.internal.StreamWriter;

final class FieldHyperlinks {
	static boolean isHyperlinkFieldType(int ft)
	{
		switch (ft) {
			case 3:
			case 88:
			case 37:
			case 72:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Code 88 always yields true; codes 72, 3 and 37 defer to the field's own insert-hyperlink
	 * flag; null or any other code yields false.
	 */
	static boolean insertsHyperlink(Field field) throws Exception
	{
		if (field == null)
			return false;
		switch (field.getType()) {
			case 88:
				return true;
			case 72:
				return ((FieldNoteRef)field).getInsertHyperlink();
			case 3:
				return ((FieldRef)field).getInsertHyperlink();
			case 37:
				return ((FieldPageRef)field).getInsertHyperlink();
			default:
				return false;
		}
	}

	static void writeFieldData(StreamWriter wr, Field field) throws Exception {
		String sTgt;
		String sSub;
		String sTarget;
		int ft = field.getType();
		FieldHyperlinks.insertsHyperlink(field);
		switch (ft) {
			case 88:
				FieldHyperlink fld = (FieldHyperlink)field;
				sTgt = fld.getAddress();
				sSub = fld.getSubAddress();
				sTarget = fld.getTarget();
				break;
			// Reference-style types carry only a bookmark name, so only the sub-address is set and
			// the address and target stay null.
			case 3:
				FieldRef fldRef = (FieldRef)field;
				sTgt = null;
				sSub = fldRef.getBookmarkName();
				sTarget = null;
				break;
			case 72:
				FieldNoteRef fldFNRef = (FieldNoteRef)field;
				sTgt = null;
				sSub = fldFNRef.getBookmarkName();
				sTarget = null;
				break;
			case 37:
				FieldPageRef fldPRef = (FieldPageRef)field;
				sTgt = null;
				sSub = fldPRef.getBookmarkName();
				sTarget = null;
				break;
			// Any other type writes empty strings, not nulls.
			default:
				sTgt = "";
				sSub = "";
				sTarget = "";
				break;
		}
		wr.writeByte((byte)8);
        wr.writeBytes(fieldTypeId);
		PictureRecord r = new PictureRecord(sTgt, sSub, sTarget);
		r.write(wr);
	}

	private static byte[] fieldTypeId = new byte[] {(byte)0xd0, (byte)0xc9, (byte)0xea, 0x79, (byte)0xf9, (byte)0xba, (byte)0xce, 0x11, (byte)0x8c, (byte)0x82, 0x0, (byte)0xaa, 0x0, 0x4b, (byte)0xa9, 0xb};
}
