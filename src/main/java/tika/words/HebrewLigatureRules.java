/*
 * Rewrites buffered Hebrew text by folding a base letter and the combining marks after it into
 * single presentation-form characters, passing other characters through unchanged and flushing the
 * writer at the end.
 */
package tika.words;

final class HebrewLigatureRules extends AbstractCharWriter
{
  HebrewLigatureRules(TextRunSource source)
  {
    super(source);
  }
  
  @Override
  final void finish()
  {
    // Starting base used until the first class-0 character; no map key pairs a mark with it, so
    // leading marks are appended unchanged.
    char c0 = 65535;
    
    int spanStart = 0;
    for (int i = 0; i < buffer.getLength(); i++)
    {
      char c = buffer.charAt(i);
      int type = tika.words.internal.CharClassifier.getCombiningClass(c);
      if (type == 0)
      {
        c0 = c;
        // Remembers the writer position at this base so writeRepeat receives the start of the
        // span.
        spanStart = writer.getLength();
      }
      // Key: base letter in the low 16 bits, combining mark in the high 16 bits.
      char prints;
      if (!tika.words.internal.IntCharMap.isMissing(prints = presentationMap.get(c0 | c << 16)))
      {
        // Keeping the composed form as the base lets another mark compose again: 0x5E9 followed by
        // mark 1468 gives U+FB49, and a following 1473 then hits the 1473/0xFB49 entry and gives
        // U+FB2C.
        c0 = prints;
        
        writeRepeat(c0, spanStart, i);
      }
      else {
        // Base letters also reach the lookup, but no key pairs a letter with itself, so they are
        // appended here.
        writer.append(c, i);
      }
    }
    writer.flush();
  }
  
  /**
   * Keys are mark << 16 | base, matching the lookup in finish; values are the composed characters.
   */
  private static tika.words.internal.IntCharMap presentationMap = new tika.words.internal.IntCharMap();
  
  static {
    presentationMap.put(1473 << 16 | 0x5E9, '\ufb2a');
    presentationMap.put(1474 << 16 | 0x5E9, '\ufb2b');
    presentationMap.put(1473 << 16 | 0xFB49, '\ufb2c');
    presentationMap.put(1474 << 16 | 0xFB49, '\ufb2d');
    presentationMap.put(1463 << 16 | 0x5D0, '\ufb2e');
    presentationMap.put(1464 << 16 | 0x5D0, '\ufb2f');
    presentationMap.put(1468 << 16 | 0x5D0, '\ufb30');
    presentationMap.put(1468 << 16 | 0x5D1, '\ufb31');
    presentationMap.put(1468 << 16 | 0x5D2, '\ufb32');
    presentationMap.put(1468 << 16 | 0x5D3, '\ufb33');
    presentationMap.put(1468 << 16 | 0x5D4, '\ufb34');
    presentationMap.put(1468 << 16 | 0x5D5, '\ufb35');
    presentationMap.put(1468 << 16 | 0x5D6, '\ufb36');
    presentationMap.put(1468 << 16 | 0x5D8, '\ufb38');
    presentationMap.put(1468 << 16 | 0x5D9, '\ufb39');
    presentationMap.put(1468 << 16 | 0x5DA, '\ufb3a');
    presentationMap.put(1468 << 16 | 0x5DB, '\ufb3b');
    presentationMap.put(1468 << 16 | 0x5DC, '\ufb3c');
    presentationMap.put(1468 << 16 | 0x5DE, '\ufb3e');
    presentationMap.put(1468 << 16 | 0x5E0, '\ufb40');
    presentationMap.put(1468 << 16 | 0x5E1, '\ufb41');
    presentationMap.put(1468 << 16 | 0x5E3, '\ufb43');
    presentationMap.put(1468 << 16 | 0x5E4, '\ufb44');
    presentationMap.put(1468 << 16 | 0x5E6, '\ufb46');
    presentationMap.put(1468 << 16 | 0x5E7, '\ufb47');
    presentationMap.put(1468 << 16 | 0x5E8, '\ufb48');
    presentationMap.put(1468 << 16 | 0x5E9, '\ufb49');
    presentationMap.put(1468 << 16 | 0x5EA, '\ufb4a');
    presentationMap.put(1465 << 16 | 0x5D5, '\ufb4b');
    presentationMap.put(1471 << 16 | 0x5D1, '\ufb4c');
    presentationMap.put(1471 << 16 | 0x5DB, '\ufb4d');
    presentationMap.put(1471 << 16 | 0x5E4, '\ufb4e');
  }
}
