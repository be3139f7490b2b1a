package tika.words;

import tika.words.internal.ByteBuffer2;
import tika.words.internal.MessageFormatter;
import tika.words.internal.OutputSink;
import tika.words.internal.StreamReader;

//Helper class to read SPRM list
final class SprmReader
{
    
    /**
     * Only gates sprm 25707. Sprm 26182 is followed whenever it is the first sprm, whatever this
     * flag says.
     */
    private boolean nestedEnabled = true;

    /**
     * The grpprl is copied into this growable buffer on each read, and the handler reads operands
     * from it through this.stream.
     */
    SprmReader(RangeFilter sprmHandler, StreamReader dataStream, int wordVersion) throws Exception
    {
        ByteBuffer2 buffer = new ByteBuffer2();
        buffer.setCapacity(1024L);
        this.stream = new StreamReader(buffer);
        this.sprmHandler = sprmHandler;
        this.dataStream = dataStream;
        this.wordVersion = wordVersion;
    }

    // Sprms whose operand is an offset of a grpprl stored in the data stream
    private boolean isNestedSprm(int sprm, int sprmIndex)
    {
        // 26182 counts as nested only as the first sprm of the grpprl. 25707 counts anywhere, but
        // only while nested reading is enabled.
        return (sprm == 26182 && sprmIndex == 0 || sprm == 25707 && nestedEnabled);
    }

    /**
     * Returns the number of sprms the handler did not handle. The count is never reset, so it adds
     * up over every call on this reader.
     */
    final int read(byte[] grpprl) throws Exception
    {
        // Returns early without touching the buffer.
        if (grpprl == null || grpprl.length == 0)
        {
            return 0;
        }

        // Copy the grpprl into the buffer behind the reader
        OutputSink out = stream.getStream();
        // The buffer can hold bytes from a longer earlier grpprl. The loop below stops at
        // grpprl.length, so those bytes are never read.
        out.setPosition(0);
        out.write(grpprl, 0, grpprl.length);
        // Rewind so parsing starts at the first sprm code.
        out.setPosition(0);
        int sprmIndex = 0;
        while (out.getPosition() < grpprl.length)
        {
            //sprm offset
            long sprmBase = out.getPosition();

            int sprmCode;
            int kind;
            if (DocumentModel.isWord6Or95(wordVersion))
            {
                // Word 6/95 sprm codes are one byte. They are mapped to the later two-byte code
                // space before sizing and handling.
                int sprm = stream.readByte()&0xFF;
                kind = SprmTable.classifySprm(sprm);
                sprmCode = SprmTable.mapWord60Sprm(sprm);
            }
            else
            {
                sprmCode = stream.readInt16()&0xFFFF;
                // Bits 10 to 12 give the kind. Example: 54790 (0xD606) gives kind 5.
                kind = ((sprmCode & 0x1c00) >> 10);
            }
            // Both nested codes fall in size class 3, so they take 4 bytes. That matches the
            // readInt32 below, and no length prefix is consumed.
            int size = getSprmOperandSize(stream, sprmCode);

            if (isNestedSprm(sprmCode, sprmIndex))
            {
                int offset = stream.readInt32();
                // A negative offset, or one already being read up the parent chain, is skipped.
                // This stops self-referencing grpprls from recursing forever. The 4 offset bytes
                // are still consumed.
                if (offset >= 0 && !isOffsetBeingRead(offset))
                {
                    //Read the nested Grpprl from the data stream
                    ByteArrayKey arr = ParagraphGrpprl.readRecordAt(dataStream, offset);

                    //Reuse one nested reader instead of creating one per call.
                    if (nestedReader == null)
                    {
                        // One nested reader per depth level is created lazily and reused. Deeper
                        // levels form their own chain.
                        nestedReader = new SprmReader(sprmHandler, dataStream, wordVersion);
                    }
                    nestedReader.nestedEnabled = nestedEnabled;
                    // Link the parent and mark the offset so isOffsetBeingRead can see the whole
                    // chain.
                    nestedReader.parentReader = this;
                    nestedReader.sourceOffset = offset;
                    int unused;
                    try
                    {
                        unused = nestedReader.read(arr.getData());
                    }
                    finally
                    {
                        // Clear the mark even on failure, so a later sprm can point at the same
                        // offset.
                        nestedReader.sourceOffset = -1;
                    }
                    // When the nested reader reports no unhandled sprms, the remaining sprms of
                    // this grpprl are skipped.
                    if (unused == 0)
                    {
                        //Skip the rest of the grpprl
                        out.setPosition(grpprl.length);
                    }
                }
            }
            else
            {
                int operandOffset = (int) out.getPosition();
                int endOfOperand = operandOffset + size;

                //handle sprm
                if (!sprmHandler.handleSprm(sprmCode, kind, size, stream))
                {
                    unhandledCount++;
                }
                // The handler must consume either nothing or exactly the operand. Only the four
                // codes listed may leave the position elsewhere, and there it stays as the handler
                // left it.
                if (out.getPosition() != endOfOperand)
                {
                    if (out.getPosition() == operandOffset)
                    {
                        //The handler did not read the operand, so skip it
                        out.setPosition(endOfOperand);
                    }
                    else if (sprmCode != 54802 &&
                            sprmCode != 54896 &&
                            sprmCode != 50701 &&
                            sprmCode != 51825)
                    {
                        throw new IllegalStateException(MessageFormatter.format("Incorrectly read SPRM:{0:X}. Expected {1}, but read {2} bytes.", sprmCode, size, out.getPosition() - operandOffset));
                    }
                }
            }
            // Nested sprms also advance the index, so a 26182 after them is not treated as nested.
            sprmIndex++;
        }
        return unhandledCount;
    }

    //Whether a grpprl at this data stream offset is already being read by this reader or its parents
    private boolean isOffsetBeingRead(int offset)
    {
        for (SprmReader r = this; r != null; r = r.parentReader)
        {
            if (r.sourceOffset == offset)
            {
                return true;
            }
        }
        return false;
    }

    //Returns an operand size for SPRMs with predefined operand length, 0 for variable length
    private static int getSprmOperandLength(int sprm)
    {
        // The top three bits select the size class. Example: 0xD606 gives (0xC000 >> 13) = 6,
        // which is variable length.
        return sprmSizeTable[(sprm & 0xE000) >> 13] & 0xFF;
    }

    /**
     * Class 6 is variable length (0). Class 7 has 3-byte operands.
     */
    private static byte[] sprmSizeTable = {1, 1, 2, 4, 2 ,2, 0, 3};

    /**
     * Only these codes are allowed. Any other mapped code below 208 throws.
     */
    private static int getWord60SprmSize(int word60SprmCode)
    {
        switch (word60SprmCode)
        {
            //variable length, the size is read from the stream
            case 64:
            case 68:
            case 74:
            case 79:
            case 113:
            case 116:
            case 133:
            case 179:
            case 191:
                return 0;

            case 111:
                return 1;

            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 93:
            case 110:
                return 2;

            case 73:
                return 3;

            case 197:
                return 12;

            default:
                throw new IllegalStateException(MessageFormatter.format("Unexpected Word60 sprm {0}.", word60SprmCode));
        }
    }

    //Returns the operand size of a sprm, reading its length prefix where needed
    private int getSprmOperandSize(StreamReader stream, int sprm) throws Exception
    {
        int size;

        if (sprm == 0)
        {
            //sprm 0 has no operand in Word 6/95 files and a single byte otherwise
            if (DocumentModel.isWord6Or95(wordVersion))
            {
                return 0;
            }
            return 1;
        }
        if (DocumentModel.isWord6Or95(wordVersion) && SprmTable.isWord60Sprm(sprm))
        {
            size = getWord60SprmSize(sprm);
        }
        else
        {
            size = getSprmOperandLength(sprm);
        }


        // Zero means variable length, so the operand length is read from the stream here.
        if (size == 0)
        {
            switch (sprm)
            {
                // two-byte length prefix that counts one extra byte
                case 54790:
                case 54792:
                    int val = stream.readInt16() & 0xFFFF; // clip values before promoting them
                    // The prefix counts one extra byte. Example: a prefix of 10 gives 9 operand
                    // bytes.
                    size = val - 1;
                    break;
                case 50709:
                    val = stream.readByte()&0xFF;
                    size = val;
                    // A prefix of 255 marks a tab layout that is not supported and is rejected.
                    if (0xFF == val)
                    {
                        throw new IllegalStateException("Complex custom tab stops with tolerance encountered.");
                    }
                    break;

                // one-byte length prefix
                default:
                {
                    // A one-byte prefix, so operands of 0 to 255 bytes.
                    val = stream.readByte()&0xFF;
                    size = val;
                    break;
                }
            }
        }

        return size;
    }

    final void setNestedEnabled(boolean value)
    {
        nestedEnabled = value;
    }

    private StreamReader stream;
    private RangeFilter sprmHandler;
    private int unhandledCount = 0;
    private StreamReader dataStream;
    private SprmReader nestedReader;
    private SprmReader parentReader;
    /**
     * -1 means this reader is not currently reading a grpprl from the data stream.
     */
    private int sourceOffset = -1;
    private int wordVersion;
    private static boolean enabledFlag = false;
}
