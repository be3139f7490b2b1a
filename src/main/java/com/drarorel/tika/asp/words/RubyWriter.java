/*
 * Collects the runs of one ruby element into a FractionData and writes them either as a single run
 * carrying that data or, when one side is missing, as ordinary runs. Every run passed to
 * addRubyRun goes both into the FractionData and into a BidiRunBuffer. It is added to the
 * numerator while setInRubyText(true) is in effect and to the denominator otherwise, which lets
 * flush fall back to the buffered plain runs. The constructor turns the ruby-align property into a
 * justification code.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.KeywordTable;

final class RubyWriter
{
    private DocumentBuilder builder;
    private BidiRunBuffer runWriter;
    private FractionData rubyProps;
    private boolean inRubyText;

    RubyWriter(DocumentBuilder builder, PropertySet props, boolean rtlContext)
    {
        this.builder = builder;
        runWriter = new BidiRunBuffer(this.builder, rtlContext);
        inRubyText = false;

        rubyProps = new FractionData();

        // Index 6 (distribute-space) and any value that is not in the table take the default
        // branch, so justification 2.
        switch (RUBY_ALIGN_VALUES.indexOf(props.getString("ruby-align")))
        {
            case 0: // left
                rubyProps.justification = 3;
                break;

            case 1: // auto
            case 2: // center
            case 3: // line-edge
                rubyProps.justification = 0;
                break;

            case 4: // right
                rubyProps.justification = 4;
                break;

            case 5: // distribute-letter
                rubyProps.justification = 1;
                break;

            default:
                rubyProps.justification = 2;
                break;
        }
    }

    final void flush() throws Exception
    {
        // The ruby run is written only when both the numerator and the denominator hold at least
        // one segment; otherwise the plain runs are flushed.
        if (rubyProps.getDenominator().getCount() > 0 && rubyProps.getNumerator().getCount() > 0)
        {
            // The ruby data travels as a run property on a run with empty text and a clone of the
            // builder's current run attributes.
            Run run = new Run(builder.getDocument(), "", builder.cloneRunAttrs());
            run.getRunProperties().set(885, rubyProps);
            builder.insertNode(run);
        }
        else
        {
            runWriter.flush();
        }
    }

    final void addRubyRun(String text, RunAttrCollection props, FloatUtil direction, boolean flushBuffer)
    {
        if (inRubyText)
        {
            TextSegment segment = new TextSegment();
            segment.text = text;
            segment.runProperties = props;
            rubyProps.getNumerator().add(segment);
            // Each new run overwrites the size, so the last run on each side sets it. The raise
            // always equals the last base-side size.
            rubyProps.numeratorSize = props.getSize();
        }
        else
        {
            TextSegment segment = new TextSegment();
            segment.text = text;
            segment.runProperties = props;
            rubyProps.getDenominator().add(segment);
            rubyProps.denominatorSize = props.getSize();
            rubyProps.raise = props.getSize();
        }
        runWriter.addRun(text, props, direction, flushBuffer);
    }

    final void setInRubyText(boolean value)
    {
        inRubyText = value;
    }

    final boolean isEmpty()
    {
        return runWriter.isEmpty();
    }

    final boolean hasContent()
    {
        // Reports whether the buffered runs end with a space.
        return runWriter.endsWithSpace();
    }

    private static final KeywordTable RUBY_ALIGN_VALUES = new KeywordTable(
            "left",
            "auto",
            "center",
            "line-edge",
            "right",
            "distribute-letter",
            "distribute-space"
    );
}
