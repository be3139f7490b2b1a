/*
 * Builds a TIME field result from the main document's revision date, using NumberParser's default
 * time format unless another format is given.
 */
package tika.words;

import tika.words.internal.NumberParser;

/**
* Represents a TIME field.*/
public class FieldTime extends Field
{
    @Override
    final FieldResult buildResult() 
    { return new StaticFieldResult(this, new DateFieldFormat(getStart().getMainDocument().getRevisionDate())); }

    @Override
    final String getDefaultFormatString() 
    { return NumberParser.getDefaultTimeFormat();  }
}
