/*
 * Computes a STYLEREF result by finding text in a named style and then rendering either that text
 * or a form of its paragraph's list number. buildResult first updates list labels through a
 * FieldUpdater, then asks StyleSearch for the styled run range, and picks one output by a fixed
 * order of switch checks. The switch accessors read and write the field code through getCodeInfo,
 * and switchTable fixes the index that getSwitchType maps for each switch.
 */
package tika.words;

import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

/**
* Represents a STYLEREF field code.
*/
public class FieldStyleRef extends Field implements SwitchedField
{
    @Override
    final int calcNumber() { return 2; }

    @Override
    final FieldResult buildResult() throws Exception {

        String styleName = getStyleName();
        // An empty or missing style name returns an error text here, before any list label update
        // or search runs.
        if (StringUtil.hasChars(styleName) == false)
            return new TextField(this, "Error! No style name given.");

        FieldUpdater updater = newUpdater();

        // List labels are updated before the search, so the paragraph numbers formatted below are
        // built from them.
        updater.updateWithLevel(new ListLabelUpdater(getStart().getMainDocument()), 2);

        RunRange stylePos = StyleSearch.find(this, styleName);
        if (stylePos == null)
            return new TextField(this, "Error! No text of specified style in document.");

        // Only the first matching branch runs, in the order \n, \s, \r, \w, then \p. For example,
        // with both \n and \p set, the paragraph number is returned and the position word is not.
        if (getInsertParagraphNumber())
        {
            String s = FieldRef.formatParagraphNumber(stylePos.getParagraph(), getSuppressNonDelimiters());
            return new StaticFieldResult(this, s);
        }
        else if (getInsertPlainParagraphNumber())
        {
            String s = FieldRef.formatListLabel(stylePos.getParagraph());
            return new StaticFieldResult(this, s);
        }
        else if (getInsertParagraphNumberInRelativeContext())
        {
            String s = FieldRef.formatRelativeNumber(stylePos.getParagraph(), getStart().getParentParagraph(),
                getSuppressNonDelimiters(), null);
            return new StaticFieldResult(this, s);
        }
        else if (getInsertParagraphNumberInFullContext())
        {
            String s = FieldRef.formatFullContextNumber(stylePos.getParagraph(), getSuppressNonDelimiters(), null);
            return new StaticFieldResult(this, s);
        }
        else if (getInsertRelativePosition() && !isPositionSuppressed())
            return new StaticFieldResult(this, stylePos.isForward() ? "below" : "above");
        else
            return new StaticFieldResult(this, extractStyledText(stylePos), 1);
    }

    /**
     * Returns the text spanned by the range's runs, cut to 256 characters, plus a paragraph break
     * when the range is included and the text stayed under 256.
     */
    private static String extractStyledText(RunRange range) 
    {
        String text = "";
        int runCount = 0;

        final TextFlags flags =  new TextFlags();
        flags.setIncludeFields(true);
        flags.setIncludeHidden(false);

        if (range.isValid())
        {
            // The ends may arrive in either order, so they are sorted before indexing the
            // paragraph's runs.
            int start = Math.min(range.getStart(), range.getEnd());
            int end = Math.max(range.getStart(), range.getEnd());
            Run startRun = range.getParagraph().getRuns().get(start);
            Run endRun = range.getParagraph().getRuns().get(end);

            text = RangeTextExtractor.extractFromNodesWith(startRun, true, endRun, true, flags); 
            text =  MessageFormatter.cleanText(text);

            // For example, 300 characters of text are cut to 256, which also blocks the paragraph
            // break below, while 10 characters stay whole and can gain the break.
            if (text.length() > 256)
                text = text.substring(0, 256);

            runCount = text.length();
        }

        // An invalid range leaves the text empty and the count at 0, so an included invalid range
        // yields just the paragraph break.
        if ((runCount < 256) && range.isIncluded())
            text =  MessageFormatter.concat(text, ControlChar.PARAGRAPH_BREAK);

        return text;
    }

    @Override
    @ReservedForInternalUse @Deprecated public int getSwitchType(String switchName)
    {
        // All seven switches are flags read with isKnown and map to 1. Names not in switchTable
        // give 0.
        switch (switchTable.indexOf(switchName))
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                return 1;
        }

        return 0;
    }

    /**
    * Gets or sets the name of the style to look for.*/
    public String getStyleName() throws Exception
    { return getCodeInfo().lookupName(0); }
    public void setStyleName(String value) throws Exception
    { getCodeInfo().setArgument(0, value); }

    public boolean getSearchFromBottom() throws Exception
    { return getCodeInfo().isKnown("\\l"); }
    public void setSearchFromBottom(boolean value) throws Exception
    { getCodeInfo().setSwitch("\\l", value); }

    public boolean getInsertParagraphNumber() throws Exception
    { return getCodeInfo().isKnown("\\n"); }
    public void setInsertParagraphNumber(boolean value) throws Exception
    { getCodeInfo().setSwitch("\\n", value); }

    public boolean getInsertRelativePosition() throws Exception
    { return getCodeInfo().isKnown("\\p"); }
    public void setInsertRelativePosition(boolean value) throws Exception
    { getCodeInfo().setSwitch("\\p", value); }

    public boolean getInsertParagraphNumberInRelativeContext() throws Exception
    { return getCodeInfo().isKnown("\\r"); }
    public void setInsertParagraphNumberInRelativeContext(boolean value) throws Exception
    { getCodeInfo().setSwitch("\\r", value); }

    public boolean getSuppressNonDelimiters() throws Exception 
    { return getCodeInfo().isKnown("\\t");  }
    public void setSuppressNonDelimiters(boolean value) throws Exception 
    { getCodeInfo().setSwitch("\\t", value);  }

    public boolean getInsertParagraphNumberInFullContext() throws Exception
    { return getCodeInfo().isKnown("\\w"); }
    public void setInsertParagraphNumberInFullContext(boolean value) throws Exception
    { getCodeInfo().setSwitch("\\w", value); }

    /**
     * buildResult checks \s to return the list label instead of the paragraph number.
     */
    private boolean getInsertPlainParagraphNumber() throws Exception
    { return getCodeInfo().isKnown("\\s"); }

    private static final KeywordTable switchTable = new KeywordTable(
        "\\l", "\\n", "\\s", "\\p", "\\r", "\\t", "\\w");
}
