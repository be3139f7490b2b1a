/*
 * A list entry whose body is one integer, fixed at construction and written through
 * StreamWriter.writeInt.
 */
package tika.words;

import tika.words.internal.StreamWriter;

final class IntAttributeWriter implements ListEntry
{
  IntAttributeWriter(int value)
  { this.value = value;
  }

  @Override
  public final void writeBody(StreamWriter writer)
    throws Exception
  { writer.writeInt(value);
  }

  private int value;
}
