/*
 * Reads the leading "ITSF" header to learn where the directory section starts and ends and which
 * text encoding to use. The version field decides whether the end is stored or computed. The
 * header's code-page field is mapped to an encoding, falling back to the default.
 */
package tika.words;

final class InitialHeader {
  private long directoryOffset;
  private long directoryEnd;
  private tika.words.internal.TextEncoding encoding;

  private InitialHeader(long directoryOffset, long directoryEnd, tika.words.internal.TextEncoding encoding)
  {
      this.directoryOffset = directoryOffset;
      this.directoryEnd = directoryEnd;
      this.encoding = encoding;
  }

  static InitialHeader read(tika.words.internal.StreamReader reader) throws Exception
  {
      String str = new String(reader.readRawBytes(4));
      if (!"ITSF".equals(str))
          throw new IllegalStateException("Expected initial header start signature 'ITSF' here but got something else.");
      int version = reader.readInt32();
      reader.getBaseStream().setPosition(reader.getBaseStream().getPosition() + 12L);
      int codePage = reader.readUInt32();
      tika.words.internal.TextEncoding headerEncoding = encodingFromCodePage(codePage);
      reader.getBaseStream().setPosition(reader.getBaseStream().getPosition() + 48L);
      // At this point 4+4+12+4+48 = 72 bytes have been consumed.
      long offset = reader.readInt64();
      long length = reader.readInt64();
      // Version is compared as unsigned. From 3 up, an explicit end follows; otherwise the end is
      // offset plus length, e.g. offset 96 and length 4096 give 4192.
      long end = (version & 0xFFFFFFFFL) >= 3L ? reader.readInt64() : offset + length;
      return new InitialHeader(offset, end, headerEncoding);
  }

  final long getDirectoryOffset()
  {
      return directoryOffset;
  }

  final long getDirectoryEnd()
  {
      return directoryEnd;
  }

  final tika.words.internal.TextEncoding getEncoding()
  {
      return encoding;
  }

  private static tika.words.internal.TextEncoding encodingFromCodePage(int codePage)
  {
      tika.words.internal.TextEncoding fallback = tika.words.internal.TextEncoding.getDefault();
      try
      {
          tika.words.internal.CalendarFactory culture;
          int k;
          // The header value is passed to CalendarFactory.fromId, and that culture's text-info
          // code page selects the encoding.
          tika.words.internal.TextEncoding result = tika.words.internal.TextEncoding.fromCodePage(k = (culture = tika.words.internal.CalendarFactory.fromId(codePage)).getTextInfo().getCodePage());
          return result;
      }
      catch (IllegalArgumentException e)
      {
        // Either lookup failure falls back to the default encoding rather than aborting the header
        // read.
        return fallback;
      }
      catch (UnsupportedOperationException e) {
      }
      return fallback;
  }


}
