/*
 * Collects text runs for the builder's current paragraph and writes them in bidi display order on
 * flush. addRun and addDirectionMark append PendingRun entries, and flush passes their BidiRun
 * objects to BidiReorderer. For each returned segment, flush restores that run's attributes on the
 * builder, sets the font's bidi flag and bidi locale, and writes the text, splitting right-to-left
 * text where script types change. Buffered runs are dropped unwritten if the builder has moved to
 * another paragraph, and the builder's run attributes are restored after writing.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BidiReorderer;
import com.drarorel.tika.asp.words.internal.BidiSegment;
import com.drarorel.tika.asp.words.internal.CharClasses;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.internal.BidiRun;

import java.util.ArrayList;

/**
 * Buffers runs and properly orders them on flush.
 */
final class BidiRunBuffer
{
    /**
     * Creates run buffer for supplied DocumentBuilder.
     */
    BidiRunBuffer(DocumentBuilder builder, boolean rightToLeft)
    {
        this.builder = builder;
        this.rightToLeft = rightToLeft;
    }
    
    final void addRun(String text, RunAttrCollection format, FloatUtil bidiBuffer, boolean keepTrailingSpace)
    {
    	StringUtil2.isNotEmpty(text);
        // Runs buffered for an earlier paragraph are discarded, so the buffer only ever holds runs
        // of one paragraph.
        if (currentParagraph != null && currentParagraph != builder.getCurrentParagraph())
            pendingRuns.clear();
        // Overwritten on every call, so the most recently added run decides whether endsWithSpace
        // ignores a trailing space.
        this.keepTrailingSpace = keepTrailingSpace;
        NodeUtils.add(pendingRuns, new PendingRun(new BidiRun(text, bidiBuffer), format));
        currentParagraph = builder.getCurrentParagraph();
    }

    /**
     * Adds a left-to-right or right-to-left mark depending on the last buffered level.
     */
    final void addDirectionMark(FloatUtil bidiBuffer)
    {
        bidiBuffer.getLength();
        if (bidiBuffer.getLength() <= 0)
            return;
        // The last level in the buffer picks the mark: 0 gives U+200E (left-to-right mark) and
        // anything else gives U+200F (right-to-left mark). The mark takes part in reordering but
        // is skipped when writing.
        String mark = bidiBuffer.get(bidiBuffer.getLength() - 1) == 0 ? "\u200E" : "\u200F";
        addRun(mark, null, bidiBuffer, false);
    }

    final void flush() throws Exception
    {
    	if (isEmpty())
            return;

        // This is the same paragraph check as in addRun; if the builder has moved on, the runs are
        // cleared without being written.
        if (currentParagraph == builder.getCurrentParagraph())
        {
            BidiRun[] items = new BidiRun[pendingRuns.size()];
            for (int i = 0; i < pendingRuns.size(); i++)
                items[i] = pendingRuns.get(i).getRun();
            // Each returned segment carries the index of the pending run it came from, which is
            // used below to recover that run's attributes.
            BidiSegment[] result = BidiReorderer.reorder(items, builder.getParagraphFormat().getBidi(), rightToLeft, true);
            // Snapshot of the builder's attributes, restored after all segments so pending-run
            // formatting does not leak into later text.
            RunAttrCollection initial = builder.cloneRunAttrs();
            for (BidiSegment run : result)
            {
                PendingRun pending = pendingRuns.get(run.getRunIndex());
                if (pending.isDirectionMark())
                    continue;
                builder.setRunAttrs(pending.getProperties(), true);
                
                if (builder.getFont().getBidi() != run.isRightToLeft())
                    builder.getFont().setBidi(run.isRightToLeft());
                // Only right-to-left segments are split by script; the others are written as one
                // string.
                String[] split = builder.getFont().getBidi() ? splitByScript(run.getText()) : new String[] {run.getText()};
                writeRuns(split, run);
            }

            builder.setRunAttrs(initial, false);
        }
        pendingRuns.clear();
        currentParagraph = null;
    }

    private void writeRuns(String[] strs, BidiSegment advRun) throws Exception
    {
        // Read once before the loop, so the fallback uses the locale in effect before any piece
        // changed it.
        int localeIdBi = builder.getFont().getLocaleIdBi();
        for (String str : strs)
        {
            // Hebrew segments always get 1037, whatever their characters.
            if (advRun.isHebrew())
            	setLocale(builder.getFont(), 1037);
            else if (builder.getFont().getBidi()) 
            {
                // A result of 0 means neither script was found, and the earlier bidi locale is
                // reused.
                int localeId = detectLocale(str);
                if (localeId != 0)
                    setLocale(builder.getFont(), localeId);
                else
                	setLocale(builder.getFont(), localeIdBi);
            }
            else
            	setLocale(builder.getFont(), localeIdBi);

            builder.write(str);
        }
    }
    
    private static void setLocale(Font font, int localeId) throws Exception
    {
    	if (font.getLocaleIdBi() != localeId)
            font.setLocaleIdBi(localeId);
    }
    
    final boolean isEmpty()
    {
        if (pendingRuns.size() == 0) return true; else return false;
    }
    
    final boolean endsWithSpace()
    {
        // Walks back past direction marks to the last real run; returns false for an empty buffer
        // or one holding only marks.
        for (int i = pendingRuns.size() - 1; i >= 0; i--)
        {
            PendingRun run = pendingRuns.get(i);
            if (!run.isDirectionMark())
            {
                String text = run.getRun().getText();
                return !keepTrailingSpace && text.length() > 0 && text.charAt(text.length() - 1) == ' ';
            }
        }
        return false;
    }

    // Script type 1 maps to Hebrew (1037), script type 2 to Arabic (1025).
    private static int detectLocale(String runText)
    {
        // Type 1 counts only at the first character, while type 2 counts anywhere. A run typed 2
        // then 1 gives 1025, one typed 1 then 2 gives 1037, and one whose only type 1 character is
        // not first, with no type 2, gives 0.
        if (runText.length() > 0)
        {
            char firstCh=runText.charAt(0);
            char ch = firstCh;
            int charType1 = CharClasses.getScriptType(ch);
            if (charType1 == 1)
                return 1037;
            for (int i = 0; i < runText.length(); i++)
            {
                ch = runText.charAt(i);
                int charType2 = CharClasses.getScriptType(ch);
                if (charType2 == 2)
                    return 1025;
            }
        }

        return 0;
    }

    private static String[] splitByScript(String runText)
    {
        // Text that contains only one of script types 1 and 2 is returned whole.
        if (!hasMixedScripts(runText))
            return new String[] {runText};

        ArrayList<String> items = new ArrayList<String>();
        char firstCh=runText.charAt(0);
        char ch = firstCh;
        int charType1 = CharClasses.getScriptType(ch);
        StringBuilder sb = new StringBuilder(runText.length());

        for (int i = 0; i < runText.length(); i++)
        {
            ch=runText.charAt(i);
            int charType2 = CharClasses.getScriptType(ch);
            // A piece ends only at a boundary where one side is type 1; other type changes neither
            // split nor update charType1. Example: types 1,1,2,2 give two pieces, the first two
            // and the last two characters.
            if (charType1 != charType2)
            {
                if (charType1 == 1 || charType2 == 1)
                {
                	NodeUtils.add(items, sb.toString());
                    sb.setLength(0);
                    charType1 = charType2;
                }
            }

            sb.append(ch);
        }

        if (sb.length() > 0)
        	NodeUtils.add(items, sb.toString());

        return items.toArray(new String[0]);
    }

    private static boolean hasMixedScripts(String runText)
    {
        boolean sawHebrew = false;
        boolean sawArabic = false;

        for (int i = 0; i < runText.length(); i++)
        {
        	char ch=runText.charAt(i);
            int charType = CharClasses.getScriptType(ch);
            if (charType == 1)
                sawHebrew = true;
            else if (charType == 2)
                sawArabic = true;

            // Returns as soon as both types have appeared.
            if (sawHebrew && sawArabic)
                return true;
        }

        return false;
    }
    
    /**
     * Pairs a buffered run with the attributes to apply when it is written; direction marks carry
     * null attributes.
     */
    static final class PendingRun
    {
        PendingRun(BidiRun run, RunAttrCollection attrs)
        {
            text = run;
            properties = attrs;
        }

        final BidiRun getRun()
        {
            return text;
        }

        final RunAttrCollection getProperties()
        {
            return properties;
        }

        final boolean isDirectionMark()
        {
            // Detected by exact text, so a run added through addRun whose whole text is one mark
            // is also skipped on flush.
            return "\u200E".equals(text.getText()) || "\u200F".equals(text.getText());
        }
        private BidiRun text;
        private RunAttrCollection properties;
    }
    
    /** DocumentBuilder that owns this instance. */
    private DocumentBuilder builder;
    /** Paragraph currently being written. */
    private Paragraph currentParagraph;
    /** Current document directionality. */
    private boolean rightToLeft;
    private boolean keepTrailingSpace;
    /**
     * Holds runs in the order they were added; flush indexes into it with each segment's run
     * index.
     */
    private ArrayList<PendingRun> pendingRuns = new ArrayList<PendingRun>();
}
