/*
 * Extracts the HTML text of a MobiPocket file. parse reads the PDB header and record offset table,
 * then, from record 0, the PalmDoc header, the MOBI header and an optional EXTH header, in the
 * order the stream holds them. It then joins the decompressed text records 1 to N into content,
 * visits the remaining records, and finally rewrites anchors and re-encodes the content. The
 * getters and getRecord depend on the state that parse sets, so parse must run first.
 */
package tika.words;

import tika.words.internal.ArrayUtil2;
import tika.words.internal.ByteBuffer2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.MatchCollection;
import tika.words.internal.MessageFormatter;
import tika.words.internal.OutputSink;
import tika.words.internal.RegexMatcher;
import tika.words.internal.RegexPattern;
import tika.words.internal.TextEncoding;

final class MobiReader
{
  private ArrayUtil2 reader;
  
  // Sections of MobiPocket file.
  private MobiHeader pdbHeader;
  private RecordHeader palmDocHeader;
  private MobiHeader2 mobiHeader;
  private ExthHeader exthHeader;
  
  // Uncompressed HTML produced on output.
  private ByteBuffer2 content;

	MobiReader(OutputSink outputSink)
	{
    reader = new ArrayUtil2(outputSink);
	}

	final void parse() throws Exception
	{
    this.pdbHeader = new MobiHeader();
    this.pdbHeader.readHeader(this.reader);
    this.pdbHeader.readRecordOffsets(this.reader);

    // Read PalmDoc header.

    this.reader.getStream().seek(this.pdbHeader.recordOffsets[0] & 0xFFFFFFFFL);

    this.palmDocHeader = new RecordHeader();
    this.palmDocHeader.readFrom(this.reader);
    // Codes 1 and 2 in this field stop parsing with UnsupportedFileFormatException, as the
    // messages state; any other value continues.
    switch (this.palmDocHeader.length) {
			case 1:
        throw new UnsupportedFileFormatException("Old MobiPocket encryption is not yet supported.");
			case 2:
        throw new UnsupportedFileFormatException("MobiPocket encryption is not yet supported.");
		}

    // Read the rest of MOBI header.

    this.mobiHeader = new MobiHeader2();
    this.mobiHeader.read(this.reader);

    // The stream is already at the EXTH start because MobiHeader2.read seeks to the end of its
    // header.
    if (this.mobiHeader.hasExth) {
      this.exthHeader = new ExthHeader();
      this.exthHeader.read(this.reader);
		}

    // Next, read compressed HTML data and store it in result stream as uncompressed HTML.

    readTextRecords();

    // Finally, walk the remaining records.

    skipNonTextRecords();

    TextEncoding encoding = TextEncoding.forCodePage(this.mobiHeader.codePage);
    String text = rewriteLinks(encoding.decode(this.content.toByteArray()));
    // The content ends up in the code page's encoding, so getContent callers must decode it with
    // that encoding.
    this.content = new ByteBuffer2(encoding.encode(text));
  }

  private static String rewriteLinks(String html)
	{
    StringBuilder text = new StringBuilder(html);
    RegexPattern anchorPattern = new RegexPattern("<a></a>");
    MatchCollection anchors = anchorPattern.findAll(html);
    // Walking backwards keeps the earlier match indices valid while later anchors are replaced
    // with longer text.
    for (int i = anchors.getCount() - 1; i >= 0; i--) {
      RegexMatcher anchor = anchors.get(i);
      text.delete(anchor.getIndex(), anchor.getIndex() + anchor.getLength());
      text.insert(anchor.getIndex(),
        MessageFormatter.format("<a id=\"{0:D10}\"></a>", anchor.getIndex()));
		}
    CollectionUtil.replaceAll(text, "<a filepos=", "<a href=#");
    return text.toString();
	}

  private void readTextRecords() throws Exception
	{
    final int UNCOMPRESSED = 1;
    final int COMPRESSED = 2;
    final int HUFF = 0x4448;

    // This masked value sizes both buffers, so a longer record is cut to this many bytes.
    int length = this.palmDocHeader.type & 0xFFFF;
    byte[] data = new byte[length];
    byte[] buffer = new byte[length];
    this.content = new ByteBuffer2();

    // Records 1 to count are text; the check guarantees that offsets[i + 1] exists for the last
    // one, so a count of 3 needs at least 5 offsets.
    int endRecord = (this.palmDocHeader.flags & 0xFFFF) + 1;
    if (endRecord > this.pdbHeader.recordOffsets.length - 1)
      throw new IllegalStateException("Text record count exceeds the number of records in the file.");
    for (int i = 1; i < endRecord; i++) {
      this.reader.getStream().seek(this.pdbHeader.recordOffsets[i] & 0xFFFFFFFFL);

      int offset = this.pdbHeader.recordOffsets[i] & 0xFFFFFFFF;
      int size = (this.pdbHeader.recordOffsets[i + 1] & 0xFFFFFFFF) - offset;
      // A record's size is the gap to the next offset, capped at the buffer length.
      int n = (int)Math.min(size & 0xFFFFFFFFL, buffer.length);

			// Read compressed data from HTML text record.

      n = this.reader.read(buffer, 0, n);

      // Calculate size without trailing entries.
      n = trailingSize(buffer, n);

			// Uncompress and save data to output stream.

      switch (this.palmDocHeader.fileOffset) {
			case UNCOMPRESSED:
        this.content.write(buffer, 0, n);
				break;

        case COMPRESSED:
          // The output size is computed first, so data can grow before decompress writes into it.
          int newSize = NodeUtils.sizeOf(buffer, n);
          if (newSize > data.length) data = new byte[newSize];
          NodeUtils.decompress(buffer, n, data);
          this.content.write(data, 0, newSize);
          break;

        case HUFF:
          throw new IllegalStateException("Huffman compression is not yet supported.");
      }
		}
	}

  private void skipNonTextRecords() throws Exception
	{
    // Starts at index count + 2, so a text count of 3 starts the walk at record 5.
    int firstRecord = ((this.palmDocHeader.flags & 0xFFFF) + 1) + 1;
    for (int i = firstRecord; i < this.pdbHeader.recordOffsets.length; i++) {
      this.reader.getStream().seek(this.pdbHeader.recordOffsets[i] & 0xFFFFFFFFL);

      int signature = (int)(long)this.reader.readInt();
      // Records with one of the listed signatures are passed over; any other signature's four
      // bytes go to ArrayUtil2.transform.
      switch (signature) {
				case 0x464C4953:
				case 0x46434953:
				case 0x494E4458:
				case 0xE98E0D0A: {
					continue;
				}
        default: {
          byte[] b = CollectionUtil.toBytes(signature);
          ArrayUtil2.transform(b, 0, b.length);
					break;
				}
			}
		}
	}

	final byte[] getRecord(int recordIndex) throws Exception
	{
    // recordIndex counts from 1 relative to firstContentRecord: with firstContentRecord 5, index 3
    // reads record 7.
    recordIndex = (int)(long)this.mobiHeader.firstContentRecord + recordIndex - 1;
    // The last record is excluded because its size needs the next offset.
    if (recordIndex < 0 || recordIndex >= this.pdbHeader.recordOffsets.length - 1)
      throw new IllegalStateException("Record index is out of range.");

    int offset = this.pdbHeader.recordOffsets[recordIndex] & 0xFFFFFFFF;
    int size = (this.pdbHeader.recordOffsets[recordIndex + 1] & 0xFFFFFFFF) - offset;
    // Offsets beyond the int range or out of order show up here as negative values and are
    // rejected.
    if (offset < 0 || size < 0)
      throw new IllegalStateException("Invalid record offsets.");
    byte[] record = new byte[size];
    this.reader.getStream().seek(this.pdbHeader.recordOffsets[recordIndex] & 0xFFFFFFFFL);
    this.reader.getStream().read(record, 0, size);
    return record;
	}

	private int trailingSize(byte[] buffer, int size)
	{
    // Walks the extraFlags bits from 0x8000 down to 1 and strips one trailing entry for each set
    // bit, working back from the record's end; the range check stops a shrinking size from reading
    // out of bounds.
    for (int flag = 0x8000; flag != 0; flag >>= 1) {
      if ((this.mobiHeader.extraFlags & 0xFFFFFFFFL & flag) != 0)
				if (size <= 0 || size > buffer.length) {
          throw new IllegalStateException("Malformed trailing entries in text record.");
				}
				else if (flag == 1) {
          // For bit 1, the last byte's low two bits plus the byte itself are removed: size 100
          // with last byte 0x02 becomes 99, then 97.
          --size;
          size -= (buffer[size] & 0xFF) & 0x03;
				}
				else
          size -= (int)NodeUtils.readTrailingValue(buffer, size - 1);
		}

    return size;
	}

	final MobiHeader2 getMobiHeader()
	{
		return this.mobiHeader;
	}

	final ExthHeader getExthHeader()
	{
		return this.exthHeader;
	}

	final ByteBuffer2 getContent()
	{
		return this.content;
	}
}
