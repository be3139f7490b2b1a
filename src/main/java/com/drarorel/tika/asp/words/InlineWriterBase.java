/*
 * Subclasses supply writeRun and endRun, which bracket every run, and the two final methods write
 * the ruby content between them, one per format. Both read FractionData from run attribute 885 and
 * return without writing anything when it is absent, so callers may invoke them for any run.
 * writeInlineObject builds the DOCX ruby markup, with the ruby and base texts emitted by
 * writeSegments as one w:r per segment. writeFieldRun emits a single w:t. Every element opened
 * here is closed here before endRun runs, so the subclass sees balanced nesting.
 */
package com.drarorel.tika.asp.words;

/**
 * Shared part of the run writers of the Word XML formats: a run is opened with its properties,
 * its content written, then closed. Runs carrying ruby (run attribute 885, FractionData) are
 * written here: as w:ruby for DOCX, and as plain text for WordprocessingML 2003, which has no ruby.
 */
abstract class InlineWriterBase
{
    /**
     * Writes a whole run or special character.
     */
    abstract void writeInline(Inline inline) throws Exception;

    /**
     * Opens a run element and writes its properties.
     */
    abstract void writeRun(Inline inline) throws Exception;

    /**
     * Closes the run opened by writeRun, with any revision elements around it.
     */
    abstract void endRun(RunAttrCollection props) throws Exception;

    /**
     * Writes a ruby run for DOCX:
     * w:r, w:ruby, w:rubyPr (alignment, sizes, raise, language), then w:rt with the ruby text
     * runs and w:rubyBase with the base text runs.
     */
    protected final void writeInlineObject(OoxmlExportVisitor writer, Inline inline) throws Exception
    {
        FractionData ruby = (FractionData) inline.getRunProperties().get(885);
        // Checked before writeRun, so a run without ruby opens no element.
        if (ruby == null)
            return;

        writeRun(inline);
        XmlWriter output = writer.getCurrentWriter();
        output.writeStartElement("w:ruby");

        output.writeStartElement("w:rubyPr");
        // An alignment code outside the table, such as -1 or 6, falls back to index 0, which is
        // center.
        writeValueElement(output, "w:rubyAlign", RUBY_ALIGN_NAMES[
                ruby.justification >= 0 && ruby.justification < RUBY_ALIGN_NAMES.length ? ruby.justification : 0]);
        // numeratorSize goes with the ruby text and denominatorSize with the base text, matching
        // the numerator written as w:rt and the denominator as w:rubyBase.
        writeValueElement(output, "w:hps", Integer.toString(ruby.numeratorSize));
        writeValueElement(output, "w:hpsRaise", Integer.toString(ruby.raise));
        writeValueElement(output, "w:hpsBaseText", Integer.toString(ruby.denominatorSize));
        // A language id of 0 leaves out w:lid entirely.
        if (ruby.getLanguageId() != 0)
            writeValueElement(output, "w:lid", BooleanParser.formatLocaleId(ruby.getLanguageId(), true));
        // Closes w:rubyPr so the text parts follow as its siblings inside w:ruby.
        output.endElement();

        writeSegments(writer, output, "w:rt", ruby.getNumerator(), inline);
        writeSegments(writer, output, "w:rubyBase", ruby.getDenominator(), inline);

        // Closes w:ruby; endRun then closes the run that writeRun opened.
        output.endElement();
        endRun(inline.getRunProperties());
    }

    /**
     * WordprocessingML 2003 has no ruby, so the run is written as ordinary text: the base text
     * followed by the ruby text in parentheses.
     */
    protected final void writeFieldRun(WordMlExporter exporter, Inline inline) throws Exception
    {
        FractionData ruby = (FractionData) inline.getRunProperties().get(885);
        if (ruby == null)
            return;

        WordXmlWriter output = exporter.getWriter();
        writeRun(inline);
        output.writeStartElement("w:t");
        // The text written is exactly what getText returns; no combining happens in this method.
        String text = ruby.getText();
        // xml:space is set only when the text starts or ends with a space, so those spaces
        // survive.
        if (text.length() > 0 && (text.charAt(0) == ' ' || text.charAt(text.length() - 1) == ' '))
            output.writeAttributeIfNotEmpty("xml:space", "preserve");
        output.writeText(text);
        output.endElement();
        endRun(inline.getRunProperties());
    }

    private static void writeSegments(OoxmlExportVisitor writer, XmlWriter output, String elementName,
                                      RunSequence segments, Inline inline) throws Exception
    {
        output.writeStartElement(elementName);
        for (TextSegment segment : segments)
        {
            output.writeStartElement("w:r");
            // Each segment's own run properties are written with the ruby run as context.
            EffectApplier.getInstance().writeWithContext(segment.runProperties, inline, false, writer);
            // A null segment text becomes an empty w:t instead of failing.
            String text = segment.text != null ? segment.text : "";
            output.writeStartElement("w:t");
            if (text.length() > 0 && (text.charAt(0) == ' ' || text.charAt(text.length() - 1) == ' '))
                output.writeAttributeIfNotEmpty("xml:space", "preserve");
            output.writeText(text);
            output.endElement();
            // Closes w:t and then the segment's w:r.
            output.endElement();
        }
        output.endElement();
    }

    private static void writeValueElement(XmlWriter output, String name, String value) throws Exception
    {
        output.writeStartElement(name);
        output.writeAttributeIfNotEmpty("w:val", value);
        output.endElement();
    }

    /**
     * The w:rubyAlign values by alignment code, as BooleanParser.parseRubyAlign reads them.
     */
    private static final String[] RUBY_ALIGN_NAMES = {
            "center", "distributeLetter", "distributeSpace", "left", "right", "rightVertical" };
}
