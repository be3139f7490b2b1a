/*
 * Builds one static table of four code mappings when the class loads, and every instance hands
 * that same table to its base class.
 */
package tika.words.internal;

final class SymbolCharset extends ExcludedValueCollector {
  private static ChangeSet charMap;

  static {
    charMap = new ChangeSet();
    charMap.addMapping(61623, 8226);
    charMap.addMapping(0, 32);
    charMap.addMapping(8899, 8746);
    charMap.addMapping(8901, 8729);
  }

  public SymbolCharset() {
    super(charMap);
  }
}
