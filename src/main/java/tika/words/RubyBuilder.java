/*
 * Collects ruby base and annotation text into a MathFieldData and inserts it as one run carrying
 * math field 885, or falls back to writing the buffered runs plainly. setRubyActive decides where
 * addRubyText sends text: the numerator list when active, the denominator list otherwise. Every
 * piece is also added to runBuffer, so flush still has plain text when one part is missing.
 */
package tika.words;

final class RubyBuilder
{
    private DocumentBuilder document;
    private MathFieldData rubyProperties;
    private BidiTextWriter runBuffer;
    private boolean rubyActive;

    RubyBuilder(DocumentBuilder document, CssDeclarations styles, boolean isBidiContext)
    {
        this.document = document;
        this.runBuffer = new BidiTextWriter(this.document, isBidiContext);
        this.rubyActive = false;
        this.rubyProperties = new MathFieldData();
        // maps the CSS ruby-align keyword to the ruby alignment mode
        switch (RUBY_ALIGN_VALUES.indexOf(styles.getString("ruby-align")))
        {
            // Index is the keyword's position in RUBY_ALIGN_VALUES: left gives 3, auto, center and
            // line-edge give 0, right gives 4, distribute-letter gives 1; distribute-space and any
            // unmatched value give 2.
            case 0:
                this.rubyProperties.mode = 3;
                break;
            case 1:
            case 2:
            case 3:
                this.rubyProperties.mode = 0;
                break;
            case 4:
                this.rubyProperties.mode = 4;
                break;
            case 5:
                this.rubyProperties.mode = 1;
                break;
            default:
                this.rubyProperties.mode = 2;
        }
    }

    /**
     * The ruby run is built only when both lists are non-empty, and then the buffered copies are
     * not written; otherwise the buffer is flushed.
     */
    final void flush() throws Exception
    {
        if (this.rubyProperties.getDenominator().getCount() > 0 && this.rubyProperties.getNumerator().getCount() > 0)
        {
            // The run has empty text and the current run attributes; its content travels in the
            // math field.
            Run run = new Run(this.document.getDocument(), "", this.document.getCurrentRunAttrs());
            run.getRunPr().setMathField(885, this.rubyProperties);
            this.document.insertNode(run);
        }
        else
        {
            this.runBuffer.flush();
        }
    }

    /**
     * Each call overwrites the size fields, so the last span's size wins; base text also sets
     * spacing to its size.
     */
    final void addRubyText(String text, RunProperties2 properties, tika.words.internal.PackedFloatPair packedPoint, boolean isBidi)
    {
        if (this.rubyActive)
        {
            TextSpan span = new TextSpan();
            span.text = text;
            span.runProperties = properties;
            this.rubyProperties.getNumerator().add(span);
            this.rubyProperties.numeratorSize = properties.getSize();
        }
        else
        {
            TextSpan span = new TextSpan();
            span.text = text;
            span.runProperties = properties;
            this.rubyProperties.getDenominator().add(span);
            this.rubyProperties.denominatorSize = properties.getSize();
            this.rubyProperties.spacing = properties.getSize();
        }
        this.runBuffer.addRun(text, properties, packedPoint, isBidi);
    }

    final void setRubyActive(boolean value)
    {
        this.rubyActive = value;
    }

    final boolean isEmpty()
    {
        return this.runBuffer.isEmpty();
    }

    final boolean endsWithSpace()
    {
        return this.runBuffer.endsWithSpace();
    }

    /**
     * Keyword order must match the case numbers in the constructor switch.
     */
    private static final tika.words.internal.KeywordTable RUBY_ALIGN_VALUES = new tika.words.internal.KeywordTable("left", "auto", "center", "line-edge", "right", "distribute-letter", "distribute-space");
}
