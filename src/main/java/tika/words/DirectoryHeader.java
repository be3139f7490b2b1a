/*
 * Reads the fixed header that starts with "ITSP", keeps only the block length and index root
 * fields, and skips the rest.
 */
package tika.words;

final class DirectoryHeader {
  private int blockLength;
  private int indexRoot;

  private DirectoryHeader(int blockLength, int indexRoot)
  {
      this.blockLength = blockLength;
      this.indexRoot = indexRoot;
  }

  static DirectoryHeader read(tika.words.internal.StreamReader reader) throws Exception
  {
      String str = new String(reader.readRawBytes(4));
      if (!"ITSP".equals(str))
          throw new IllegalStateException("Expected directory header start signature 'ITSP' here but got something else.");
      // The header is 84 bytes in all: 4 signature, 12 skipped, 4 block length, 12 skipped, 4
      // index root and 48 skipped, which leaves the reader just past it.
      reader.getBaseStream().setPosition(reader.getBaseStream().getPosition() + 12L);
      int i = reader.readInt32();
      reader.getBaseStream().setPosition(reader.getBaseStream().getPosition() + 12L);
      int j = reader.readUInt32();
      reader.getBaseStream().setPosition(reader.getBaseStream().getPosition() + 48L);
      return new DirectoryHeader(i, j);
  }

  final int getBlockLength()
  {
      return blockLength;
  }

  final int getIndexRoot()
  {
    return indexRoot;
  }
}
