/*
 * A key and value string pair, both set once in the constructor and with no setters.
 */
package tika.words;

final class NamePair2
{
  NamePair2(String key, String value)
  { this.key = key;
    this.value = value;
  }

  final String getKey()
  { return key;
  }

  final String getValue()
  { return value;
  }

  private String key, value;
}
