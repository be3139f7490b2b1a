package com.drarorel.tika.asp.words;

final class RangeSource implements ExprHolder
{
    private CursorRange range;
        
        RangeSource(CursorRange range)
        {
            this.range = range;
        }
  
  @Override
  public final Value getValue()
    {
        // The text is extracted again, with fields kept, on each call.
        return new StringResult(TextExtractor.extractTextKeepFields(range, true));
    }

    @Override
  public final CursorRange getRange()
    {
        return range;
    }
    
}
