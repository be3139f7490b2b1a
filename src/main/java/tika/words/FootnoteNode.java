/*
 * Works out the visible reference mark of a footnote or endnote span: a custom mark from the note
 * wins, otherwise a number is computed and formatted with the section's footnote or endnote
 * format. The number is the section's start value plus the count of earlier auto-numbered notes.
 * That count comes from the link chain across layouts, from the link chain within the same layout,
 * or from a backward scan of the page, depending on the start value and the restart rule. The
 * chain counts are cached in prevIndex and nextIndex and are cleared through resetSequence.
 */
package tika.words;

import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

/**
 * Layout span for the reference mark of a footnote or an endnote.
 */
class FootnoteNode extends MarkerEntity implements TextSource
{
    FootnoteNode(Footnote footnote)
    {
        super(9217);
        this.footnote = footnote;
    }
    final Footnote getFootnote()
    {
        return this.footnote;
    }
    @Override
    final int getLength()
    {
        // The span always counts as one character, even when getText returns a longer custom mark.
        return 1;
    }
    @Override
    final String getText() throws Exception
    {
        String text = "";
        // A detached node has no page layout to number against, so it yields empty text.
        if (getOwner() == null)
            return text;
        if (hasCustomMark())
            return footnote.getReferenceMark();

        BodyLayout bodyLayout = (BodyLayout)getOwner().getPageLayout();
        SectionProperties doc = (SectionProperties)bodyLayout.getOwner2();
        //story type 2 is numbered with the footnote settings, any other with the endnote settings
        boolean isFootnote = footnote.getStoryType() == 2;

        // Numbering and format are both read from the SectionProperties that owns the body layout
        // holding this node.
        int num = computeNumber(isFootnote);
        int fmt = isFootnote ? doc.getFootnoteFormat() : doc.getEndnoteFormat();
        text = NumberFormats.formatNumber(num, fmt, true);
        return text;
    }

    //clears the cached indices of the notes linked from this one.
    @Override
    final void resetSequence(int start)
    {
        CursorBase maybeNod;
        FootnoteNode leftNod;
        // Walks back from the cached shading link through previous nodes and sets both cached
        // indices of each linked note to 0, so the next getText recomputes them.
        for (maybeNod = getShading(); maybeNod != null; maybeNod = (CursorBase)maybeNod.getPrevNode())
        {
            leftNod = (FootnoteNode)((MarkerLink)maybeNod).getFieldResult();
            leftNod.nextIndex = leftNod.prevIndex = 0;
        }
    }

    private boolean hasCustomMark()
    {
        // A mark counts as custom only when the note is not auto-numbered and its reference mark
        // text is present; such notes are skipped by every count.
        return !footnote.isAuto() &&
                StringUtil.isPresent(footnote.getReferenceMark());
    }
    @Override
    final int getLinkOffset()
    {
        return footnote.getStoryType();
    }
    @Override
    final int getNodeType()
    {
        return 1;
    }
    @Override
    final SpanEntity getNextPart2() throws Exception
    {
        FootnoteNode span;
        // The continuation span shares the same footnote and shading link, so both parts resolve
        // to the same number.
        span = new FootnoteNode(footnote);
        span.setShading(getShading());
        copyStateTo(span);
        return span;
    }
    @Override
    final CursorBase getShading()
    {
        // The page layout is looked up once the node has an owner and is kept afterwards;
        // setShading can replace it.
        if (firstChild == null && this.getOwner() != null)
        {
            if (footnote.getStoryType() != 2)
                footnote.getStoryType();
            getOwner().getParentNode();
            firstChild = getChildSpan().getOwner().getPageLayout();
        }
        return firstChild;
    }
    @Override
    final void setShading(CursorBase value)
    {
        firstChild = value;
    }

    @Override
    public final String getUniqueId()
    {
        // The id is built lazily from hashCode and only when the settings ask for unique ids;
        // otherwise null is returned unless an id was already set.
        if (getSettings().hasUniqueIds() && uniqueId == null)
            uniqueId = MessageFormatter.format(
                    "#_AsposeWordsSpanFootnote{0}", Integer.valueOf(hashCode()));

        return uniqueId;
    }
    @Override
    public final String getLocalName()
    {
        return null;
    }

    //number of auto-numbered notes before this one, cached
    private int computePrevIndex() throws Exception
    {
        // A value of 0 doubles as "not computed", so a note with no auto-numbered predecessor is
        // recomputed on each call, still yielding 0.
        if (prevIndex == 0)
        {
            SpanEntity nod;
            nod = findNeighbor(21639);
            if (nod == null)
                prevIndex = 0;
            else
                prevIndex = ((FootnoteNode)nod).computePrevIndex() + 1;
        }
        return prevIndex;
    }

    //number of auto-numbered notes before this one under the same layout, cached
    private int computeNextIndex() throws Exception
    {
        if (nextIndex == 0)
        {
            SpanEntity nod;
            nod = findNeighbor(21857);
            if (nod == null)
                nextIndex = 0;
            else
                nextIndex = ((FootnoteNode)nod).computeNextIndex() + 1;
        }
        return nextIndex;
    }

    //returns the number of auto-numbered notes found before this instance
    //on the page that holds it; used by the restart from page rule.
    private int getPageIndex() throws Exception
    {
        PageLayout page;
        int no;

        no = 0;
        Cursor nod = this;
        // Scans only the page holding this note, counting back from this note; earlier pages are
        // not visited.
        page = (PageLayout)findAncestorOfType(2);
        if (page != null && !page.isEmpty())
        {
            // Each step moves to the previous note of the same story type; notes with a custom
            // mark are passed over without counting.
            while (nod != null)
            {
                nod = FieldResolver2.findField(
                    nod, false, footnote.getStoryType(), null);
                if (nod == null)
                    break;
                if (!((FootnoteNode)nod).hasCustomMark())
                    no++;
            }
        }

        return no;
    }

    //computes the footnote or endnote number from the numbering settings.
    private int computeNumber(boolean isFootnote) throws Exception
    {
        int no, num;

        BodyLayout bodyLayout = (BodyLayout)getOwner().getPageLayout();
        SectionProperties doc = (SectionProperties)bodyLayout.getOwner2();
        // A start other than 1 ignores the restart rule: with start 5 and two earlier
        // auto-numbered notes in the chain, the number is 2 + 5 = 7.
        no = isFootnote ? doc.getFootnoteStart() : doc.getEndnoteStart();
        if (no != 1)
            num = computePrevIndex() + no;
        else
        {
            // With start 1, rule 1 counts only earlier notes in the same layout (two there gives
            // 3), rule 2 counts earlier notes on the page, and any other rule counts the whole
            // chain.
            int rule = isFootnote ? doc.getFootnoteRestart() : doc.getEndnoteRestart();
            switch (rule)
            {
            case 1:
                num = computeNextIndex() + no;
                break;

            case 2:
                // Only footnotes may restart per page; an endnote with rule 2 throws.
                if (!isFootnote)
                    throw new IllegalStateException("Restart from page is not a valid rule for endnotes.");
                num = getPageIndex() + no;
                break;

            default:
                num = computePrevIndex() + no;
                break;
            }
        }
        return num;
    }

    //returns the nearest auto-numbered note for the given search kind, or null
    private FootnoteNode findNeighbor(int direction) throws Exception
    {
        FootnoteNode field;
        // This branch scans pages backwards, beginning after this note and then from the last
        // child of each earlier non-empty page.
        if (direction == 21788)
        { //walks back through the pages
            Cursor nod = this;
            for (PageLayout page = (PageLayout)findAncestorOfType(2);
                 page != null; page = (PageLayout)page.getPrevPart())
                if (!page.isEmpty())
                {
                    if (nod == null)
                        nod = page.getLastChild();
                    while (nod != null)
                    {
                        nod = FieldResolver2.findField(
                            nod, false, footnote.getStoryType(), null);
                        if (nod == null)
                            break;
                        field = (FootnoteNode)nod;
                        if (!field.hasCustomMark())
                            return field;
                    }
                }
        } else
        { //follows the link chain, limited to the same layout unless direction is 21639
            // With a null layout the chain walk is unbounded; otherwise it stops at the first
            // linked note that sits under a different page layout.
            CursorBase layout = direction == 21639 ? null : getOwner().getPageLayout();
            // The walk also ends at a link with no field result, and it returns the first linked
            // note without a custom mark.
            for (CursorBase nod = (CursorBase)getShading().getNextNode(); nod != null
                    && (field = (FootnoteNode)((MarkerLink)nod).getFieldResult()) != null
                    && (layout == null || field.getOwner().getPageLayout() == layout);
                    nod = (CursorBase)nod.getNextNode())
            {
                if (!field.hasCustomMark())
                    return field;
            }
        }
        return null;
    }


    private String uniqueId;
    private int prevIndex;
    private int nextIndex;
    private Footnote footnote;
    private CursorBase firstChild;
}
