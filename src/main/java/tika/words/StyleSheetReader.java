/*
 * Reads a binary stylesheet from a seekable stream into a StyleCollection. read seeks to the
 * offset given by the file information block and parses the header (counts, default font names,
 * per-style UI entries and optional default formatting); readStyleDefinitions then reads one
 * variable-length record per style through readStyle, readStyleHeader, readStyleBody and
 * readStyleExtras, realigning to even offsets within each record. Two later passes copy UI entry
 * data onto styles, depending on version and entry size. Most format problems go through warn and
 * end or skip the affected part instead of throwing.
 */
package tika.words;

import java.io.EOFException;
import tika.words.internal.ArrayUtil2;
import tika.words.internal.DateTimeValue;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberUtil;
import tika.words.internal.SeekableStream;
import tika.words.internal.StreamReader;

final class StyleSheetReader
{
  /**
   * The decoders are built once from the parse context and reused for every style; the numbering
   * handler instead takes the document that owns the collection.
   */
  StyleSheetReader(ParseContext document, StyleCollection styles) throws Exception
  {
    this.document = document;

    this.styles = styles;
    this.paragraphReader = new ParagraphPropsDecoder(document);
    this.charReader = new NumberingPropsDecoder(document);
    this.tableReader = new TableReader(document);

    this.styleApplier = new NumberingHandler(styles.getDocument());
  }

  /**
   * input is stored here and used by every private reader, so read must run before any of them; an
   * empty stylesheet leaves the collection untouched.
   */
  final void read(StreamReader input, FileInformationBlock fib) throws Exception
  {
    if (fib.documentOptions.stylesheetInfo.stylesheetSize == 0)
    {
      warn("Document contains empty stylesheet.");
      return;
    }

    this.input = input;
    input.getStream().seek(fib.documentOptions.stylesheetInfo.stylesheetOffset);
    // cbStshi counts the header bytes after this length word; end, taken from the position just
    // after it, bounds every optional part below.
    int cbStshi = input.readUnsignedShort() & 0xffff;
    long start = input.getStream().getPosition();
    int cbStdBase = input.readUnsignedShort() & 0xffff;
    int stdCount = input.readUnsignedShort() & 0xffff;
    input.readUnsignedShort();
    int cbStd = input.readUnsignedShort() & 0xffff;

    int fixedCount = input.readUnsignedShort() & 0xffff;

    // A fixed count other than 15 abandons the header and all style records, leaving only the
    // collection's minimum styles, with identifier 0's run properties cleared.
    if (fixedCount != 0xf)
    {
      warn("Invalid fixed styles count, ignore whole stylesheet.");

      this.styles.ensureMinimum();

      Style sd = this.styles.getByIdentifier(0, false);
      sd.getRunProps().clear();

      return;
    }

    input.readUnsignedShort();

    RunProperties2 normal = this.styles.getCharacterAttributes();

    // Each short is looked up as a font index; the bidirectional name keeps its default unless the
    // header still has bytes before end.
    normal.setNameAscii(this.document.fontInfos.getFontName(input.readShort()));
    normal.setNameFarEast(this.document.fontInfos.getFontName(input.readShort()));
    normal.setNameOther(this.document.fontInfos.getFontName(input.readShort()));
    normal.setNameBi(RunProperties2.defaultNameBi());

    long end = start + cbStshi;

    if (input.getStream().getPosition() < end)
    {
      normal.setNameBi(this.document.fontInfos.getFontName(input.readShort()));
    }

    // Optional parts are read only while the position is before end, so a shorter header skips
    // them; with none left, the extensions are reset to the table-style defaults instead.
    if (input.getStream().getPosition() < end)
    {
      if (cbStd <= 156)
      {
        this.styles.getExtensions().resetToDefault();
      }

      readDefaultStyleEntries(cbStd);
    }
    else
    {
      this.styles.getExtensions().resetToTableStyle();
    }

    if (input.getStream().getPosition() < end)
    {
      readOptionalStyleData();
    }

    // Whatever the optional parts consumed, style records start exactly at end.
    input.getStream().seek(end);

    readStyleDefinitions(fib, cbStdBase, stdCount);

    // Both passes run after every record is read, because they look styles up by identifier in the
    // filled collection.
    if (this.document.version <= 268)
    {
      applyQuickStyles();
    }

    if (cbStd <= 156)
    {
      applyStyleLinks();
    }
  }

  private void applyQuickStyles()
  {
    for (int i = 0; i < this.styles.getExtensions().getStyles().getCount(); ++i)
    {
      StyleEntry5 entry = this.styles.getExtensions().getStyles().getAt(i);

      // Only entries with a UI priority from 1 to 34 and an identifier other than 65 are marked;
      // the matching style, if present, becomes a quick style.
      if ((entry.getStyleIdentifier() == 65) || (entry.getUiPriority() <= 0) || (entry.getUiPriority() >= 35))
        continue;

      entry.setSemiHidden(true);

      Style uip = this.styles.getByIdentifier(entry.getStyleIdentifier(), false);

      if (uip == null)
        continue;

      uip.isQuickStyle(true);
    }
  }

  private void applyStyleLinks()
  {
    TableStyleOptions2 extensions = this.styles.getExtensions();

    for (Style style : this.styles)
    {
      if (style.getStyleIdentifier() == 65)
        continue;

      // Styles without an entry of the same identifier keep what their own record set.
      StyleEntry5 entry = extensions.getStyles().findById(style.getStyleIdentifier());

      if (entry == null) continue;

      style.setCustom(entry.isCustom());
      style.isQuickStyle(entry.isSemiHidden());
      style.setUiPriority(entry.getUiPriority());

      // For a locked entry, after the other values are copied, the style's unhide and locked
      // settings and the entry's quick-style and locked settings are all cleared.
      if (!entry.isLocked())
        continue;

      style.setUnhide(false);
      style.setLocked(false);

      entry.setQuickStyle(false);
      entry.setLocked(false);
    }
  }

  private void readDefaultStyleEntries(int count)
    throws Exception
  {
    // One word before the entries is skipped; then count 32-bit words follow, one per entry index.
    input.readUnsignedShort();

    TableStyleOptions2 extensions = this.styles.getExtensions();

    for (int i = 0; i < count; ++i)
    {
      int flags = input.readInt();

      // Example: flags 0x155 set visible and semiHidden, leave locked and custom clear, and give
      // uiPriority 0x15 = 21 from bits 4..15; bits above 15 are ignored.
      boolean visible = (flags & 1) != 0;
      boolean custom = (flags & 8) != 0;
      boolean locked = (flags & 2) != 0;
      int uiPriority = flags >> 4 & 0xfff;
      boolean semiHidden = (flags & 4) != 0;

      StyleEntry5 sys = new StyleEntry5(i, visible, custom, locked, uiPriority, semiHidden);

      // Entries for which matches returns true are not added.
      if (extensions.matches(sys))
        continue;

      extensions.getStyles().add(sys);
    }
  }

  private void readOptionalStyleData() throws Exception
  {
    try
    {
      // Two length-prefixed blocks follow: character defaults, then paragraph defaults decoded
      // into a local object.
      int cb = input.readInt();

      byte[] bs = readSizedBlock(cb);

      charReader.decode(bs, this.styles.getCharacterAttributes(), this.charContext);
      styles.getCharacterAttributes().remove(190);
      styles.getCharacterAttributes().remove(350);

      int cb1 = input.readInt();

      byte[] bs1 = readSizedBlock(cb1);

      ParagraphProperties tabs = new ParagraphProperties();

      this.paragraphReader.decode(bs1, tabs, this.paragraphContext);
    }
    catch (EOFException e)
    {
      // A truncated or oversized block in either read clears all character defaults, including
      // those already decoded from the first block, and reading continues with the style records.
      this.styles.getCharacterAttributes().clear();
    }
  }

  private byte[] readSizedBlock(int size) throws Exception
  {
    // Checking the size against the bytes left turns a negative or too large length into
    // EOFException before readBytes is called.
    long remaining = input.getStream().getLength() - input.getStream().getPosition();

    if ((size < 0) || (size > remaining))
    {
      throw new EOFException();
    }

    return input.readBytes(size);
  }

  private void readStyleDefinitions(FileInformationBlock fib, int count, int cbStdBase)
    throws Exception
  {
    FileInformationBlock fibCopy = fib;
    // True for versions other than Word 6/95; it is passed on to the name reader for each record.
    boolean ver5Default = !FileInformationBlock.isWord6Or95(fib.version);
    int end = fib.documentOptions.stylesheetInfo.stylesheetOffset + fib.documentOptions.stylesheetInfo.stylesheetSize;

    // Reading stops at the count or at the stylesheet's end, whichever comes first; a corrupt
    // record ends the loop but keeps the styles already added.
    for (int i = 0; (i < count) && (this.input.getStream().getPosition() < end); ++i)
    {
      if (!readStyle(i, cbStdBase, ver5Default))
      {
        warn(MessageFormatter.format("Style definition for Istd 0x{0:x2} is corrupt, rest of stylesheet is ignored.", new Object[] { Integer.valueOf(i) }));

        return;
      }
    }
  }

  private boolean readStyle(int index, int baseSize, boolean modernFormat)
    throws Exception
  {
    int styleLength;
    // A zero-length record is an empty slot; only slot 0 gets a placeholder paragraph style named
    // Normal, so an empty first slot still yields a Normal style.
    if ((styleLength = this.input.readUnsignedShort() & 0xffff) == 0)
    {
      if (index == 0)
      {
        Style sd = Style.create(1, 0, 0, "Normal");
        this.styles.addStyleWithAliases(sd, (String[])null);
      }

      return true;
    }

    int startPos = (int)this.input.getStream().getPosition();
    Style sd = readStyleHeader(index);

    if (sd == null)
    {
      return false;
    }

    // Word 6/95 Normal styles get fixed values for five paragraph properties before their own
    // formatting is decoded, which may still override them.
    if ((sd.getStyleIdentifier() == 0) && (FileInformationBlock.isWord6Or95(this.document.version)))
    {
      sd.getParagraphProps().setNumber(1090, Boolean.FALSE);
      sd.getParagraphProps().setNumber(1240, Boolean.FALSE);
      sd.getParagraphProps().setNumber(1250, Boolean.FALSE);
      sd.getParagraphProps().setNumber(1270, Boolean.FALSE);
      sd.getParagraphProps().setNumber(1510, Integer.valueOf(2));
    }

    boolean hasExtra = false;

    // The extended base fields exist only when the base size exceeds 10 bytes: a next-style index
    // in the low 12 bits (0 meaning none, stored as 12287), a flag for trailing revision data, a
    // 32-bit key and a UI priority in bits 4..15.
    if (baseSize > 10)
    {
      int flagWord = this.input.readUnsignedShort() & 0xffff;

      sd.setNextStyleIndex(flagWord & 0xFFF);

      if (sd.getNextStyleIndex() == 0)
      {
        sd.setNextStyleIndex(12287);
      }

      hasExtra = (flagWord & 0x1000) != 0;
      sd.setStyleKey(this.input.readInt());

      flagWord = this.input.readUnsignedShort() & 0xffff;
      sd.setUiPriority(flagWord >> 4 & 0xFFF);
    }

    // Seeking by baseSize skips any base bytes this reader does not parse; the name then starts at
    // the next even offset of the record.
    this.input.getStream().seek(startPos + baseSize);
    seekAligned(this.input.getStream(), startPos);

    String name = NodeUtils.readString(this.input, modernFormat, true);

    int consumed;
    // A name running past the record marks it corrupt; the stream is still moved to the record's
    // aligned end before returning false.
    if ((consumed = (int)this.input.getStream().getPosition() - startPos) > styleLength)
    {
      this.input.getStream().seek(startPos + styleLength);
      seekAligned(this.input.getStream(), startPos);
      return false;
    }

    // Example: the name "Heading 1,h1" becomes the style name "Heading 1" with one alias, "h1".
    String[] nameParts = MessageFormatter.split(name, ',');
    sd.setNameInternal(nameParts[0]);

    if (consumed < styleLength)
    {
      readStyleBody(sd, startPos, styleLength - consumed);

      sd.getRunProps().remove(10010);
      sd.getParagraphProps().remove(10010);

      seekAligned(this.input.getStream(), startPos);

      int endPos = startPos + styleLength;
      int remaining = endPos - (int)this.input.getStream().getPosition();

      // Bytes left after the body are read as revision extras only when the header flag announced
      // them; otherwise they are reported and skipped by the final seek.
      if (remaining > 0)
      {
        if (hasExtra)
        {
          readStyleExtras(sd, startPos);
        }
        else
        {
          warn(MessageFormatter.format("Invalid extra data in style '{0}', ignored.", new Object[] { sd.getName() }));
        }

      }

    }

    // Seeking from the record start rather than from where decoding stopped keeps the next record
    // in place even if a decoder read too little or too much.
    this.input.getStream().seek(startPos + styleLength);
    seekAligned(this.input.getStream(), startPos);

    String[] aliases = new String[nameParts.length - 1];
    ArrayUtil2.copy(nameParts, 1, aliases, 0, aliases.length);

    // The Normal style (identifier 0) may not have a base; a stored one is reset to 12287 with a
    // warning.
    if ((sd.getStyleIdentifier() == 0) && (sd.getBaseStyleIndex() != 12287))
    {
      warn("Normal style is based on other style which is not allowed, corrected.");
      sd.setBaseStyleIndex(12287);
    }

    this.styles.addStyleWithAliases(sd, aliases);

    // Applied only after the style is added, once its paragraph properties are final.
    this.styleApplier.apply(sd.getParagraphProps(), true);

    return true;
  }

  private void readStyleExtras(Style current, int start)
    throws Exception
  {
    short cbExtra;
    // Only a positive size enables extras; the block then holds a skipped word, a packed revision
    // date and an author index resolved through the parse state's string table.
    if ((cbExtra = this.input.readShort()) > 0)
    {
      this.input.readUnsignedShort();

      int revDate = this.input.readInt();

      DateTimeValue changeDate = NodeUtils.readDateTime(revDate);
      short authorId = this.input.readShort();

      String author = this.document.state.getStringAt(authorId);

      // Paragraph styles (type 1) read a second paragraph property set, and every type reads a
      // second character set; each time, the value getStyleIndexValue returned before clearing is
      // kept with author and date in a RevisionInfo added to the new set.
      if (current.getType() == 1)
      {
        seekAligned(this.input.getStream(), start);

        ParagraphProperties base = (ParagraphProperties)current.getParagraphProps().getStyleIndexValue();

        current.getParagraphProps().clear();

        readParagraphProperties(current.getParagraphProps());

        current.getParagraphProps().add(new RevisionInfo(base, author, changeDate));
      }

      seekAligned(this.input.getStream(), start);

      RunProperties2 rp = (RunProperties2)current.getRunProps().getStyleIndexValue();

      current.getRunProps().clear();

      readCharProperties(current.getRunProps());

      current.getRunProps().add(new RevisionInfo(rp, author, changeDate));
    }
  }

  private Style readStyleHeader(int index)
    throws Exception
  {
    Style sd = null;
    int raw;
    // The first word packs the identifier in its low 12 bits and two flags at 0x2000 and 0x4000;
    // for example 0x2005 gives identifier 5 with inlineFlag set.
    int styleId = (raw = this.input.readUnsignedShort() & 0xffff) & 0xFFF;
    boolean inlineFlag = (raw & 0x2000) != 0;
    boolean tableFlag = (raw & 0x4000) != 0;

    int typeWord;
    int s;
    // Type must be 1 to 4; anything else discards the record. The same word carries the raw base
    // index in bits 4..15, so 0x0021 is type 1 with raw base 2 before toStyleIndex converts it.
    if (((s = (typeWord = this.input.readUnsignedShort() & 0xffff) & 0xF) <= 0) || (s > 4))
    {
      warn(MessageFormatter.format("Invalid style type value 0x{0:x2}, style is ignored.", new Object[] { Integer.valueOf(s) }));

      return sd;
    }

    sd = Style.create(s, index, styleId, null);

    sd.setBaseStyleIndex(FieldTextHelper.toStyleIndex(typeWord >> 4 & 0xFFF));

    sd.inlineFlag = inlineFlag;
    sd.tableFlag = tableFlag;

    sd.setLinkedStyleIndex(FieldTextHelper.toStyleIndex((this.input.readUnsignedShort() & 0xffff) >> 4 & 0xFFF));

    this.input.readUnsignedShort();

    // Word 6/95 records lack this flag word, so those styles keep whatever Style.create set.
    if (!FileInformationBlock.isWord6Or95(this.document.version))
    {
      int flagBits = this.input.readUnsignedShort() & 0xffff;

      sd.setAutoRedefine((flagBits & 0x1) != 0);
      sd.setHidden((flagBits & 0x2) != 0);
      // Primary is set when either of the two bits in 0xC is set.
      sd.setPrimary((flagBits & 0xC) != 0);
      sd.setPersonal((flagBits & 0x10) != 0);
      sd.setPersonalCompose((flagBits & 0x20) != 0);
      sd.setPersonalReply((flagBits & 0x40) != 0);
      sd.setUnhide((flagBits & 0x100) != 0);
      sd.setCustom((flagBits & 0x200) != 0);
      sd.qfFlag = ((flagBits & 0x400) != 0);
      sd.setLocked((flagBits & 0x800) != 0);
      sd.isQuickStyle((flagBits & 0x1000) != 0);
    }

    return sd;
  }

  private void readStyleBody(Style style, int start, int len)
    throws Exception
  {
    boolean read = false;
    MessageFormatter.format("\nReading '{1}', {0}.", new Object[] { Integer.valueOf(style.getType()), style.getName() });

    // Progress is measured from where the body starts, while len already excludes the header and
    // name.
    int startPos = (int)this.input.getStream().getPosition();

    switch (style.getType())
    {
    case 1:
      // A paragraph style needs at least 6 bytes; its character properties are read only if the
      // paragraph block left bytes, and the style counts as read only when both were.
      if (len >= 6)
      {
        seekAligned(this.input.getStream(), start);

        readParagraphProperties(style.getParagraphProps());

        if (this.input.getStream().getPosition() - startPos < len)
        {
          seekAligned(this.input.getStream(), start);

          readCharProperties(style.getRunProps());

          read = true;
        }
      }
      break;
    case 2:
      if (len >= 2)
      {
        seekAligned(this.input.getStream(), start);

        readCharProperties(style.getRunProps());

        read = true;
      }
      break;
    case 3:
      // Table styles read up to three blocks in turn, stopping early once len is used up; all
      // three are needed for the style to count as read.
      TableStyle table = (TableStyle)style;

      seekAligned(this.input.getStream(), start);

      readTableProperties(table);

      if (this.input.getStream().getPosition() - startPos < len)
      {
        seekAligned(this.input.getStream(), start);

        readTableParagraphProperties(table);

        if (this.input.getStream().getPosition() - startPos < len)
        {
          seekAligned(this.input.getStream(), start);

          readTableRowProperties(table);

          read = true;
        }
      }
      break;
    case 4:
      // Type 4 reads one paragraph block with no minimum length.
      seekAligned(this.input.getStream(), start);

      readParagraphProperties(style.getParagraphProps());

      read = true;
      break;
    default:
      throw new IllegalStateException("Unknown style type.");
    }

    // A style whose body was not fully read is still added by readStyle; only a warning is issued.
    if (!read)
    {
      warn(MessageFormatter.format("Style definition for Istd 0x{0:x2} is corrupt, ignored.", new Object[] { Integer.valueOf(style.getStyleIndex()) }));
    }
  }

  private void readTableProperties(TableStyle style)
    throws Exception
  {
    TableStyleGrpprl grpprl = TableStyleGrpprl.readFrom(this.input);

    this.tableReader.decode(grpprl.getData(), style);
  }

  private void readTableRowProperties(TableStyle style)
    throws Exception
  {
    ByteArrayValue bav = ByteArrayValue.read(this.input, false);

    this.charReader.decode(bav.getData(), style);
  }

  private void readTableParagraphProperties(TableStyle style)
    throws Exception
  {
    SprmRecord sprm = SprmRecord.read(this.input, false, this.document.version);

    this.paragraphReader.decode(sprm.getData(), style);
  }

  private void readParagraphProperties(ParagraphProperties format)
    throws Exception
  {
    SprmRecord sprm = SprmRecord.read(this.input, false, this.document.version);

    this.paragraphReader.decode(sprm, format, this.paragraphContext);
  }

  private void readCharProperties(RunProperties2 format)
    throws Exception
  {
    ByteArrayValue bav = ByteArrayValue.read(this.input, false);

    this.charReader.decode(bav.getData(), format, this.charContext);
  }

  // Moves the stream to an even offset relative to start, growing the stream if needed.
  private static void seekAligned(SeekableStream stream, int start)
    throws Exception
  {
    int offset;
    // Example: start 100 and position 107 give offset 7, so the stream moves to 108, growing its
    // length to 108 if it was 107.
    if (NumberUtil.isOdd(offset = (int)stream.getPosition() - start))
    {
      int aligned = (int)stream.getPosition() + 1;

      if (stream.getLength() < aligned)
      {
        stream.setLength(aligned);
      }

      stream.seek(aligned);
    }
  }

  private void warn(String message)
  {
    // Without a callback, warnings are dropped and reading goes on unchanged.
    if (this.document.warningCallback != null)
    {
      this.document.warningCallback.warning(new WarningInfo(16777216, 10, message));
    }
  }

  private StyleCollection styles;
  private static boolean enabled = false;
  /**
   * The two decoder contexts are passed to every paragraph and character decode, so one reader
   * shares them across all styles.
   */
  private ParagraphFlags paragraphContext = new ParagraphFlags();
  private TextToken4 charContext = new TextToken4();
  private ParseContext document;
  private TableReader tableReader;
  private ParagraphPropsDecoder paragraphReader;
  private NumberingPropsDecoder charReader;
  private NumberingHandler styleApplier;
  private StreamReader input;
}
