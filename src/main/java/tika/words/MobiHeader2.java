/*
 * Reads the MOBI header from the stream's current position and keeps only the values MobiReader
 * needs: the code page, the first content record, the extra flags and whether an EXTH header
 * follows. The full name is read out of order by seeking away and back. The method always finishes
 * by seeking to the end given by headerLength, so the next reader, such as ExthHeader, starts
 * right after the header.
 */
package tika.words;

import tika.words.internal.ArrayUtil2;
import tika.words.internal.TextEncoding;

/**
 Reads MobiPocket file header (MOBI header).
 */
final class MobiHeader2
{	
  /**
   * MobiReader uses this to choose the text encoding for the decompressed content.
   */
  int codePage;
  private int headerLength;
  private int fullNameOffset;
  private int fullNameLength;
  int firstContentRecord;
  /**
   * Each set bit tells MobiReader.trailingSize that text records carry one more trailing entry to
   * strip.
   */
  int extraFlags;
  boolean hasExth;

	final void read(ArrayUtil2 reader) throws Exception
	{
    final int EXTH = 0x40;

    // headerLength is measured from here, and the full name offset is measured from 16 bytes
    // before it.
    long base = reader.getStream().getPosition();

    int id = reader.readInt();
    if (id != 0x4D4F4249) throw new IllegalStateException("Expected MOBI header here but got something else.");

    this.headerLength = reader.readInt();

    int mobiType = reader.readInt();
    this.codePage = reader.readInt();
    int uniqueId = reader.readInt();
    int version = reader.readInt();

		// Skip ten fields.
		reader.getStream().seek(reader.getStream().getPosition() + 4 * 10);

		// Skip one field.
		reader.readInt();

    this.fullNameOffset = reader.readInt();
    this.fullNameLength = reader.readInt();
    // The mask reads the offset as unsigned: base 1000 with offset 0x200 gives 1000 + 512 - 16 =
    // 1496.
    long position = (base + (this.fullNameOffset & 0xFFFFFFFFL)) - 16L;

    // Saved so the sequential field reads resume where they stopped after the name is read.
    long back = reader.getStream().getPosition();
    reader.getStream().seek(position);

    byte[] buffer = reader.readBytes((int)(long)this.fullNameLength);
    TextEncoding encoding = TextEncoding.getDefault();
    @SuppressWarnings("unused")
		String fullName = encoding.decode(buffer);
    reader.getStream().seek(back);

		// Skip four fields.
		reader.readInt();
		reader.readInt();
		reader.readInt();
		reader.readInt();
    this.firstContentRecord = reader.readInt();

		// Skip unknown fields.
		reader.getStream().seek(reader.getStream().getPosition() + 4 * 4);

    int flags = reader.readInt();
    // Bit 0x40 of the flags says whether an EXTH header follows.
    this.hasExth = (flags & 0xFFFFFFFFL & EXTH) != 0;

		// Skip unknown fields.
		reader.getStream().seek(reader.getStream().getPosition() + 4 * 9);

		// Skip unknown fields.
		reader.getStream().seek(reader.getStream().getPosition() + 4 * 4);

		// Skip unknown fields.
		reader.getStream().seek(reader.getStream().getPosition() + 4 * 14);

    this.extraFlags = reader.readInt();
    int unknown4 = reader.readInt();
		// Seek to the end of the header.
		reader.getStream().seek(base + (this.headerLength & 0xFFFFFFFFL));
	}
}
