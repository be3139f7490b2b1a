package tika.words;

/**
 <span class="se">
 Provides access to field result content.
 </span>
 */
class FieldResult2 implements ContentProvider, FieldVisitor
{
    private boolean placeholder;
    private FieldRange range;
    private FieldRange endRange;
    private Field field;
    private String resultText;
    private Text2 cachedValue;

    FieldResult2(Field field, String resultText, Text2 cachedValue, FieldRange sourceRange,
                 FieldRange endRange)
    {
        this.field = field;
        this.resultText = resultText;
        this.cachedValue = cachedValue;
        this.range = sourceRange;
        this.endRange = endRange;
        // Computed once from the text given here; flush and later reads do not update it.
        placeholder = FieldResultReader.startsWithLetter(resultText);
    }

    /**
     <span class="se">
     The text of the field result transformed for the result range.
     </span>
     */
    final String getFormattedText(boolean trimDeleted)
    {
        return EscapeAwareTransformer.transformString(getText(), range, trimDeleted);
    }

    final Text2 getFormattedValue(boolean trimDeleted)
    {
        return (Text2)EscapeAwareTransformer.transformValue(getValue(), TextFactory.INSTANCE, range, trimDeleted);
    }

    final boolean hasFieldStart()
    {
        // True when the range contains a nested field start.
        for (Node child : range)
        {
            if (child.getNodeType() == 22) // field start
                return true;
        }

        return false;
    }

    /**
     Plain text content of the field result.
     */
    @Override
    public final ResultValue getContent()
    {
        return new StringResult(getFormattedText(true));
    }

    @Override
    public final FieldRange getRange()
    {
        return range;
    }

    /**
     Clears the cached text and value and normalizes the result range.
     */
    @Override
    public final void flush() throws Exception
    {
        // Clearing both caches makes the next getText or getValue read them again.
        resultText = null;
        cachedValue = null;
        normalizeRange();
    }

    private void normalizeRange() throws Exception
    {
        // Only an ordered range that ends at a field end with a separator is narrowed. Any other
        // range is kept as it is.
        if (!range.isOrdered()) return;

        // Make field result element contains field result only.
        if (range.getEnd().getNode().getNodeType() != 24) return;

        FieldEnd end = (FieldEnd)(range.getEnd().getNode());
        if (!end.hasSeparator()) return;

        range = end.getField().getPartRange(1);
    }

    /**
     <span class="se">
     Reads and caches field result if not present.
     </span>
     */
    final void ensureText()
    {
        // A null text means it has not been read yet or has been cleared by flush.
        if (resultText == null)
        {
            resultText = FieldResultReader.readResult(this);
        }
    }

    /**
     Returns field result.
     */
    final String getText()
    {
        ensureText();
        return resultText;
    }

    final Text2 getValue()
    {
        // The value is read lazily like the text and cleared by flush.
        if (cachedValue == null)
            cachedValue = FieldResultReader.readResultType(this);
        return cachedValue;
    }

    final boolean isPlaceholder()
    {
        return placeholder;
    }

    final boolean isEmptyRange()
    {
        return FieldTypes.isEmptyRange(range);
    }

    /**
     Returns the result range.
     */
    final FieldRange getSourceRange()
    {
        return range;
    }

    /**
     Returns the end range given on creation.
     */
    final FieldRange getEndRange()
    {
        return endRange;
    }

    /**
     Returns the field of this result.
     */
    final Field getField()
    {
        return field;
    }

    /**
     Returns a copy of this result with the given range.
     */
    final FieldResult2 withRange(FieldRange sourceRange)
    {
        // The copy shares the cached text and value, and it keeps the end range of this result.
        return new FieldResult2(field, resultText, cachedValue, sourceRange, endRange);
    }
}
