/*
 * Exposes a byte range, either an array slice or a ByteBuffer2's contents, as a ResourceEntry;
 * every constructor funnels into the five-argument one, and open wraps the stored range in a new
 * ByteBuffer2 on each call.
 */
package tika.words;

final class ByteArraySource extends ResourceEntry
{
  ByteArraySource(String name, String basePath, byte[] data)
  {
    this(null, name, basePath, data, 0, data.length);
  }
  
  ByteArraySource(String name, String basePath, tika.words.internal.ByteBuffer2 buffer)
    throws Exception
  {
    this(null, name, basePath, buffer);
  }
  
  ByteArraySource(String name, String basePath, byte[] data, int offset, int length)
  {
    this(null, name, basePath, data, offset, length);
  }
  
  ByteArraySource(tika.words.internal.TextEncoding encoding, String name, String basePath, tika.words.internal.ByteBuffer2 data)
    throws Exception
  {
    this(encoding, name, basePath, data.getBuffer(), 0, data.getLength());
  }
  
  /**
   * Stores the array reference itself, so later writes to it show up through open; a length above
   * Integer.MAX_VALUE wraps when cast to int.
   */
  ByteArraySource(tika.words.internal.TextEncoding encoding, String name, String basePath, byte[] data, int offset, long length)
  {
    super(encoding, name, basePath);
    
    this.data = data;
    this.offset = offset;
    this.length = ((int)length);
  }
  
  @Override
  final tika.words.internal.ByteBuffer2 open()
    throws Exception
  {
    return new tika.words.internal.ByteBuffer2(data, offset, length, false, true);
  }
  
  private byte[] data;
  private int offset;
  private int length;
}
