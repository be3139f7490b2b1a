/*
 * Accumulates characters from parser cursor events, together with each character's run properties,
 * and remembers the cursor span they came from. A separate tracked range is opened by onEnd and
 * closed by onTrackedEnd. absorb lets one accumulator take over another's text and span, and clear
 * resets everything so an instance can be reused.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

final class TextAccumulator
{
    /**
     * Initializes a new instance of the TextAccumulator class.
     */
    TextAccumulator()
    {
    }
    
    /**
     * Both cursors start as NodeCursor.nullCursor; hasContent treats any non-null cursor as
     * content even when no characters were added.
     */
    private NodeCursor start = NodeCursor.nullCursor;
    private NodeCursor end = NodeCursor.nullCursor;
    private StringBuilder buffer;
    private TextBuilder2 runs;
    
    final void onStart(ParserCursor cursor)
    {
        // Only the first call on an empty accumulator fixes the start, so later events extend the
        // text without moving it; characters are appended only for event type 0.
        if (!hasContent())
            start = cursor.getCursor();
        if (cursor.getEventType() == 0)
        {
            getBuffer().append(cursor.getCurrentChar());
            getRunMap().appendCharWithStyle(cursor.getCurrentChar(), runOf(cursor.getCurrentNode()));
        }
    }
    
    private static PropertyCollection2 runOf(Node currentNode)
    {
        Run run = CollectionUtil.safeCast(currentNode, Run.class);
        return run != null ? run.getRunPr() : new PropertyCollection2();
    }
    
    final void onEnd(ParserCursor cursor)
    {
        cursor.getEventType();
        // The tracked range begins at the current node only while no text range has been started.
        if (start.isNull())
            trackedStart = NodeCursor.create(cursor.getCurrentNode());
    }
    
    final void onTrackedEnd(ParserCursor cursor)
    {
        if (!start.isNull())
            end = cursor.getCursor();
        if (!trackedStart.isNull() && cursor.getEventType() == 6)
            trackedEnd = NodeCursor.createAtEnd(cursor.getCurrentNode());
    }
    
    final void appendChar(char value, PropertyCollection2 runProps)
    {
        getBuffer().append(value);
        if(runProps == null)
            runProps = new PropertyCollection2();
        getRunMap().appendCharWithStyle(value, runProps);
    }
    
    final void clear()
    {
        if(buffer != null)
        {
            buffer.setLength(0);
            if(runs != null)
                runs.clear();
        }
        start = NodeCursor.nullCursor;
        end = NodeCursor.nullCursor;
        
        trackedStart = NodeCursor.nullCursor;
        trackedEnd = NodeCursor.nullCursor;
    }
    
    final void absorb(TextAccumulator another)
    {
        if (!another.hasContent())
            return;

        // Keeps this accumulator's start if it already has content, otherwise adopts the other's;
        // the end always comes from the other, so the result spans both.
        if (!hasContent())
            start = another.start;
        end = another.end;

        CollectionUtil.append(getBuffer(), another.getText());
    
        for (int i = 0; i < another.getRuns().getLength(); i++)
            getRunMap().append(another.getRuns().charAt7(i));

        // The donor is cleared afterwards, so its text and runs are not counted twice.
        another.clear();
    }
    
    final FieldRange getRange()
    {
        return new FieldRange(start, end);
    }
    
    private NodeCursor trackedStart = NodeCursor.nullCursor;
    private NodeCursor trackedEnd = NodeCursor.nullCursor;
    
    final FieldRange getTrackedRange()
    {
        return new FieldRange(trackedStart, trackedEnd);
    }
    
    final String getText()
    {
        return buffer != null ? buffer.toString() : "";
    }
    
    final Text2 getRuns()
    {
        // Falls back to the shared empty text when nothing was appended.
        return runs != null ? runs.toText() : Text2.EMPTY;
    }
    
    final int getLength()
    {
        return buffer != null ? buffer.length() : 0;
    }
    
    final boolean hasContent()
    {
        return getLength() > 0 || !start.isNull() || !end.isNull();
    }
    
    /**
     * The buffer and run map are created lazily; getText, getLength and getRuns treat an absent
     * one as empty.
     */
    private StringBuilder getBuffer()
    {
        if(buffer != null)
            return buffer;
        return buffer = new StringBuilder();
    }
    
    private TextBuilder2 getRunMap()
    {
        if(runs != null)
            return runs;
        return runs = new TextBuilder2();
    }
}
