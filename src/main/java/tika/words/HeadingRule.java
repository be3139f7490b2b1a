/*
 * Recognises heading lines read through a LineReader2 and adds one to the inherited count for each
 * match.
 */
package tika.words;

final class HeadingRule extends CountedMatcher
{
  @Override
  protected final boolean matches(LineReader2 reader)
  {
    // Lines like "## Title" match after any run of spaces or '>'; "####### x" fails because seven
    // hashes leave no whitespace after the sixth.
    if (atxHeadingPattern.isMatch(reader.getLine()))
    {
      setCount(getCount() + 1);
      return true;
    }
    // A line of only '=' or only '-' counts only while the reader reports no content.
    if (!reader.hasContent()) {
      if (setextUnderlinePattern.isMatch(reader.getLine()))
      {
        setCount(getCount() + 1);
        return true;
      }
    }
    return false;
  }
  
  @Override
  protected final int getWeightFactor()
  {
    return 1;
  }
  
  @Override
  protected final int getType()
  {
    return 3;
  }
  
  private tika.words.internal.RegexPattern setextUnderlinePattern = new tika.words.internal.RegexPattern("^[ >]*(=+|-+)\\s*$", 0);
  private tika.words.internal.RegexPattern atxHeadingPattern = new tika.words.internal.RegexPattern("^[ >]*\\#{1,6}\\s.*$", 0);
}
