package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;

class PageRange {
	/**
	 * Returns null when the variables range is empty. Layout: 0xFFFF signature, count, a skipped
	 * int16, then every name with a skipped int32, then values in name order. The "Sign" entry is
	 * returned as raw bytes and not added as a variable.
	 */
	static byte[] readVariables(DocumentModel document, BinaryReader reader, Document doc) throws Exception {
		if (0 == document.docInfo.slot0X.size)
			return null;
		reader.getBaseStream().setPosition(document.docInfo.slot0X.offset);
		int signature = reader.readUInt16() & 0xffff;
		if (signature != 65535)
			throw new IllegalStateException("Wrong signature of the document variables storage.");
		// The count is a signed 16-bit value.
		short count = reader.readInt16();
		reader.readInt16();
		// All variable names come first, followed by their values in the same order.
		String names[] = new String[count];
		for (int i = 0; i < count; i++) {
			names[i] = NodeUtils.readString(reader, true, false);
			reader.readInt32();
		}

		byte vbasign[] = null;
		for (int i = 0; i < count; i++)
			if (!"Sign".equals(names[i])) {
				String value = NodeUtils.readString(reader, true, false);
				doc.getVariables().add(names[i], value);
			} else {
				// The length prefix counts two-byte units: 5 reads 10 bytes.
				int osafe = (reader.readUInt16() & 0xffff) << 1;
				vbasign = reader.readBytes(osafe);
			}

		return vbasign;
	}

	/**
	 * Returns the bytes written, or 0 without writing anything when there are no names. The header
	 * mirrors what readVariables expects.
	 */
	static int writeVariables(Document document, LittleEndianWriter writer) throws Exception {
		int ossit = (int) writer.getBaseStream().getPosition();
		String names[] = getSortedVariableNames(document);
		if (0 == names.length) {
			return 0;
		} else {
			writer.writeUInt16(COMDOC_VARS);
			writer.writeInt16((short) names.length);
			writer.writeInt16((short) 4);
			String arr$[] = names;
			int len$;
			len$ = arr$.length;
			for (int i$ = 0; i$ < len$; i$++) {
				String str = arr$[i$];
				NodeUtils.writeString(str, 0x7fffffff, writer, true, false);
				writer.writeInt32(0);
			}

			arr$ = names;
			len$ = arr$.length;
			for (int i$ = 0; i$ < len$; i$++) {
				String name = arr$[i$];
				if (!"Sign".equals(name)) {
					String value = document.getVariables().get(name);
					NodeUtils.writeString(value, 0x7fffffff, writer, true, false);
				} else {
					byte vbasign[] = null;
					if (null != document.getVbaProject())
						vbasign = document.getVbaProject().getSignature();
					if (null != vbasign) {
						// Written as half the byte count, matching the doubling on read.
						int vt_len = vbasign.length / 2;
						writer.writeUInt16((short) vt_len);
						writer.write(vbasign);
					}
				}
			}

			return (int) writer.getBaseStream().getPosition() - ossit;
		}
	}

	/**
	 * The "Sign" slot is added only when a signature exists and is sorted with the rest, so values
	 * come out in the same order as the names.
	 */
	private static String[] getSortedVariableNames(Document document) {
		int names_count = document.getVariables().getCount();
		boolean has_sign = null != document.getVbaProject() && null != document.getVbaProject().getSignature();
		if (has_sign)
			names_count++;
		String names[] = new String[names_count];
		int index = 0;
		for (Map.Entry entry : document.getVariables()) {
			names[index++] = (String) entry.getKey();
		}

		if (has_sign) {
			names[names.length - 1] = "Sign";
		}
		Comparator natural_comparator = NaturalStringComparator.INSTANCE;
		Arrays.sort(names, natural_comparator);
		return names;
	}

	/**
	 * Rejects negative indices; page0 and page1 are not checked against each other.
	 */
	PageRange(int page0, int page1) {
		if (page0 < 0)
			throwPageIndexError("page0");
		if (page1 < 0)
			throwPageIndexError("page1");
		this.page0 = page0;
		this.page1 = page1;
	}

	int getPage0() {
		return page0;
	}

	int getPage1() {
		return page1;
	}

	private static void throwPageIndexError(String name) {
		throw new IllegalArgumentException((new StringBuilder()).append("Page index is out of range.\r\nParameter name: ").append(name).toString());
	}

	private int page0;
	private int page1;
	private static final short COMDOC_VARS = -1;
}
