package com.drarorel.tika.asp.words;

final class RangeSource implements ExprHolder
{
    private NodeRange3 range;
        
        RangeSource(NodeRange3 range)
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
  public final NodeRange3 getRange()
    {
        return range;
    }
    
}
