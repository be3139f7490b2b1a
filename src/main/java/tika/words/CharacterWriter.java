/*
 * Converts run formatting into a byte stream of opcode-tagged records, either for one run through
 * convert or for a table style and its conditional styles through writeStyle. Both entry points
 * set currentProps and then call writeTableProperties. That method first emits the required
 * virtual keys, then maps each property key of currentProps to an opcode and a write helper, and
 * finally closes the stream with finishProperties and a trailing record. The runOptions and
 * revisionsEnabled fields are set by convert and read during writing, so they must be set before
 * any write starts.
 */
package tika.words;

import tika.words.internal.MessageFormatter;

final class CharacterWriter
  extends StyleWriterBase
{
  /**
   * Comes from the context at construction; writeTableFlags and writeStringProperty look font
   * names up here to get numeric ids.
   */
  private FontInfoCollection fontInfos;
  /**
   * Options of the run being converted; may be null, in which case the run-specific records for
   * virtual keys 16 and 202 are skipped.
   */
  private CharacterGrpprlBuffer runOptions;
  private boolean revisionsEnabled;
  private Theme theme;

  CharacterWriter(DocumentWriterContext context)
    throws Exception
  {
    super(context);
    this.fontInfos = context.fontInfos;
    this.theme = context.theme;
  }

  /**
   * Fields are assigned before writing because writeTableProperties and writeTableFlags read them
   * rather than taking parameters. They keep the values of the most recent call, and writeStyle
   * does not set them.
   */
  final ByteArrayValue convert(PropertyCollection2 props, CharacterGrpprlBuffer runOptions, boolean revisionsEnabled)
    throws Exception
  {
    this.runOptions = runOptions;
    this.revisionsEnabled = revisionsEnabled;
    return new ByteArrayValue(writeCharacterProperties(props));
  }

  final byte[] writeStyle(TableStyle style)
    throws Exception
  {
    // Clears the buffer so a style's bytes never carry data from an earlier write.
    this.sprmBuffer.getBuffer().setLength(0L);

    this.currentProps = ((TableStyle)style).getRunAttrs();
    writeTableProperties();

    // Only conditional styles that have run attributes produce a record. Each one's properties are
    // nested between startSprm and endSprm, and the start position returned by startSprm is handed
    // back so the group can be closed.
    for (ConditionalStyle style2 : ((TableStyle)style).getConditionalStyles().getList()) {
      ConditionalStyle Style;
      if ((Style = (ConditionalStyle)style2).hasRunAttrs()) {
        long start = startSprm(51845, ((ConditionalStyle)Style).getTypeIndex());

        // currentProps is swapped for each block because writeTableProperties always reads
        // whichever collection is current.
        this.currentProps = ((ConditionalStyle)Style).getRunAttrs();
        writeTableProperties();

        endSprm(start);
      }
    }

    return toByteArray();
  }

  @Override
  protected final void writeTableProperties()
    throws Exception
  {
    writeKeys(requiredKeys);

    // The flag record is written only when convert was called with revisionsEnabled; for styles it
    // follows that last value.
    if (this.revisionsEnabled) {
      writeFlagProperty(2050, Boolean.TRUE);
    }

    for (int i = 0; i < this.currentProps.getCount(); i++) {
      int key = this.currentProps.getKey(i);
      Object val = this.currentProps.getValue(i);

      markKey(key);
      switch (key) {
      case 10:
        writeValueProperty(2072, val);
        break;
      case 15:
        writeMoveRevision(true);
        break;
      case 13:
        writeMoveRevision(false);
        break;
      case 14:
        writeRevision(true);
        break;
      case 12:
        writeRevision(false);
        break;
      case 20:
        writeByteProperty(10764, val);
        break;
      case 30:
        writeShortProperty(26645, val);
        break;
      case 40:
        writeShortProperty(26646, val);
        break;
      case 45:
        writeValueProperty(10361, val);
        break;
      case 50:
        // An invalid value is dropped, and no record is written for this key.
        if (ValueValidator.isValid((Integer)val)) {
          writeIntProperty(18992, val);
        }
        break;
      case 60:
        writeValueProperty(2101, val);
        break;
      case 70:
        writeValueProperty(2102, val);
        break;
      case 80:
        writeValueProperty(2103, val);
        break;
      case 90:
        writeValueProperty(2104, val);
        break;
      case 100:
        writeValueProperty(2105, val);
        break;
      case 110:
        writeValueProperty(2106, val);
        break;
      case 120:
        writeValueProperty(2107, val);
        break;
      case 130:
        writeValueProperty(2108, val);
        break;
      case 132:
        writeValueProperty(2065, val);
        break;
      case 140:
        writeValueProperty(10814, val);
        break;
      case 150:
        writeIntProperty(34880, val);
        break;
      case 160:
        writeByteProperty(10818, val);
        break;
      case 170:
        writeValueProperty(2136, val);
        break;
      case 180:
        writeValueProperty(2132, val);
        break;
      case 230:
        writeStringProperty(19023, val);
        break;
      case 235:
        writeStringProperty(19024, val);
        break;
      case 240:
        writeStringProperty(19025, val);
        break;
      case 250:
        writeValueProperty(2140, val);
        break;
      case 260:
        writeValueProperty(2141, val);
        break;
      case 265:
        writeValueProperty(2138, val);
        break;
      case 268:
        writeValueProperty(2178, val);
        break;
      case 270:
        writeStringProperty(19038, val);
        break;
      case 190:
        writeIntProperty(19011, val);
        break;
      case 200:
        writeIntProperty(18501, val);
        break;
      case 210:
        writeValueProperty(10824, val);
        break;
      case 220:
        writeIntProperty(18507, val);
        break;
      case 290:
        writeIntProperty(18514, val);
        break;
      case 300:
        writeValueProperty(10835, val);
        break;
      case 310:
        writeValueProperty(10329, val);
        break;
      case 330:
        writeValueProperty(2152, val);
        break;
      case 340:
        writeIntProperty(18527, val);
        break;
      case 350:
        writeIntProperty(19041, val);
        break;
      case 360:
        writeOtherProperty(26725, val);
        break;
      case 370:
        writeNumberProperty(18534, val);
        break;
      case 380:
        // If the flag under key 440 resolves to true, both records get the fixed value 1024.
        // Otherwise the first gets this value, and the second gets property 390 only when the
        // locale id differs from the far-east locale id.
        boolean bold = ((PropertyCollection2)this.currentProps).getBoolFlags().resolveFromRun((ContentNode2)(PropertyCollection2)this.currentProps, 440).toBool();

        if (bold) {
          writeIntProperty(18541, Integer.valueOf(1024));
          writeIntProperty(18542, Integer.valueOf(1024));
        }
        else {
          writeIntProperty(18541, (Integer)val);
          if (((PropertyCollection2)this.currentProps).getLocaleId() != ((PropertyCollection2)this.currentProps).getLocaleIdFarEast())
            writeIntProperty(18542, ((PropertyCollection2)this.currentProps).getProperty(390));
        }
        break;
      case 400:
        writeValueProperty(10351, val);
        break;
      case 440:
        writeValueProperty(2165, val);
        break;
      case 450:
        writeLongProperty(26743, val);
        break;
      case 460:
        // Writes one record combining two properties: the opcode, then property 460 and property
        // 470 as one byte each, so only their low 8 bits are kept.
        if (this.currentProps.hasProperty(460)) {
          this.sprmBuffer.writeShort((short)18510);

          int numerator = (Integer)this.currentProps.getPropertyValue(460);
          this.sprmBuffer.writeByte((byte)numerator);
          int denominator = (Integer)this.currentProps.getPropertyValue(470);
          this.sprmBuffer.writeByte((byte)denominator);
        }
        break;
      case 480:
        writeShortProperty(26759, val);
        break;
      case 490:
        writeIntProperty(18568, val);
        break;
      case 770:
        int barMode = ((Integer)val).intValue();

        // A zero value is skipped, so no record is written for the default.
        if (barMode != 0)
          writeValueProperty(10804, Byte.valueOf((byte)barMode));
        break;
      case 780:
        writeShading((RenderFlags)val);
        break;
      case 880:
        // Record layout: opcode, a size byte of 8, then two 4-byte ints, the level followed by the
        // id.
        IdValue mapped = (IdValue)val;
        this.sprmBuffer.writeShort((short)51830);
        this.sprmBuffer.writeByte((byte)8);
        this.sprmBuffer.writeInt(mapped.getLevel());
        this.sprmBuffer.writeInt(mapped.getId());
      }
    }

    finishProperties();
    writeTrailingSprm(51849, 10883);
  }

  @Override
  protected final void writeTableFlags(int flag)
    throws Exception
  {
    // Handles the keys in requiredKeys. Any other flag reaching here throws IllegalStateException.
    switch (flag) {
    case 16:
      if (this.runOptions != null) {
        if (this.runOptions.ch != 0) {
          int fontId = this.fontInfos.indexOfOrAdd(this.runOptions.text);

          // Packs the run's ch value into the high 16 bits and the font id into the low bits, e.g.
          // ch=2, fontId=5 gives 0x20005.
          this.sprmBuffer.writeShortAndInt(27145, this.runOptions.ch << '\020' | fontId);
        }

        // A kind of -1 means none, and no record is written.
        if (this.runOptions.kind != -1) {
          this.sprmBuffer.writeShortAndInt(27139, this.runOptions.kind);
        }

        if (this.runOptions.isFormatted) {
          this.sprmBuffer.writeShortAndByte(2058, 1);
        }

        if (this.runOptions.isFirst)
          this.sprmBuffer.writeShortAndByte(2054, 1); 
      }break;
    case 202:
      if (this.runOptions != null) {
        if (this.runOptions.isSpecial) {
          this.sprmBuffer.writeShortAndByte(2133, 1);
        }

        if (this.runOptions.isLast)
          this.sprmBuffer.writeShortAndByte(2134, 1); 
      }break;
    case 402:
      // Key 402 writes records built from properties 160, 370 and 360, then the int values of
      // properties 380 and 390.
      writeSprmShort(26736, 160);

      writeSprmShortB(51825, 370);
      writeSprmShortC(51826, 360);

      writeIntProperty(18547, ((PropertyCollection2)this.currentProps).getProperty(380));
      writeIntProperty(18548, ((PropertyCollection2)this.currentProps).getProperty(390));

      break;
    default:
      throw new IllegalStateException(MessageFormatter.format("Invalid virtual key {0}.", new Object[] { Integer.valueOf(flag) }));
    }
  }

  /**
   * A null value writes nothing. Otherwise the value is resolved to a font name against the theme,
   * and the name is turned into an id, either from FontNameTable or from fontInfos depending on
   * useFontNameTable.
   */
  private void writeStringProperty(int opcode, Object value)
    throws Exception
  {
    if (value != null) {
      String name = PropertyKeys.resolveName(value, this.theme);

      int id = useFontNameTable() ? FontNameTable.getFontId(name) : this.fontInfos.indexOfOrAdd(name);

      this.sprmBuffer.writeShortPair(opcode, id);
    }
  }

  private void writeMoveRevision(boolean isMoveTo)
    throws Exception
  {
    // Move-to revisions go through the same path as insertions and move-from revisions the same
    // path as deletions, because isMoveTo is passed as the inserted flag.
    MoveRevision revision = isMoveTo ? ((PropertyCollection2)this.currentProps).getMoveToRevision() : ((PropertyCollection2)this.currentProps).getMoveFromRevision();

    writeRevisionInfo(isMoveTo, revision);
  }

  private void writeRevision(boolean inserted)
    throws Exception
  {
    InsertDeleteRevision revision = inserted ? ((PropertyCollection2)this.currentProps).getInsertRevision() : ((PropertyCollection2)this.currentProps).getDeleteRevision();

    writeRevisionInfo(inserted, revision);
  }

  /**
   * A null revision writes nothing. Otherwise three records are written in order: a mark record
   * with byte 129, the author's index from AuthorTable, and the revision's formatting written by
   * NodeUtils after its opcode.
   */
  private void writeRevisionInfo(boolean inserted, RevisionContainer revision)
    throws Exception
  {
    if (revision == null)
      return;
    int code;
    if (inserted)
      code = 2049;
    else
      code = 2048;
    this.sprmBuffer.writeShortAndByte(code, 129);

    int id = AuthorTable.indexOfAuthor(revision.getAuthor());
    this.sprmBuffer.writeShortPair(inserted ? 18436 : 18531, id);

    this.sprmBuffer.writeShort((short)(inserted ? 26629 : 26724));
    NodeUtils.writeFormatting(revision.getFormatting(), this.sprmBuffer);
  }

  private void writeShading(RenderFlags shading)
    throws Exception
  {
    this.sprmBuffer.writeShort((short)51832);
    this.sprmBuffer.writeByte((byte)6);

    short value = 0;

    // Packs the shading into one short: bit 0 visible, bit 1 locked, order in bits 8 and up, bit
    // 12 hidden. For example, visible with order 3 and hidden gives 0x1 | 0x300 | 0x1000 = 0x1301.
    if (shading.getVisible())
      value = (short)(value | 0x1);
    if (shading.getLocked())
      value = (short)(value | 0x2);
    value = (short)(value | (short)shading.getOrder() << 8);
    if (shading.getHidden())
      value = (short)(value | 0x1000);

    this.sprmBuffer.writeShort(value);
    // The size byte of 6 written above covers this 2-byte short plus the 4-byte level.
    this.sprmBuffer.writeInt(shading.getLevel());
  }

  // Virtual keys, handled by writeTableFlags
  private static int[] requiredKeys = { 16, 202, 402 };
}
