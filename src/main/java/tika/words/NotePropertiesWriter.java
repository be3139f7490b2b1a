/*
 * Writes a footnotePr or endnotePr element from a FillSource keyed by numeric offsets, plus up to
 * three separator nodes written by the subclass. writeProperties must run computeOffsets and
 * loadSeparatorStyles first, because the write check and the writer both read the offsets and
 * style fields those set. The element is left out when every property is default and no separator
 * node is present.
 */
package tika.words;

import tika.words.internal.StringUtil;

/**
 * Abstract base class for writing footnote and endnote properties.
 */
abstract class NotePropertiesWriter
{
    protected NotePropertiesWriter(int noteType, boolean isLinked, WriterContext context)
    {
        this.noteKind = noteType;
        this.linked = isLinked;
        this.context = context;
    }

    /**
     * Writes properties of the footnote or endnote.
     */
    final void writeProperties(FillSource source, boolean isPlaceholder) throws Exception
    {
        computeOffsets();
        loadSeparatorStyles(isPlaceholder);
                
        if (needsWriting(source))
            writeNoteProperties(source);
    }
    
    private void writeNoteProperties(FillSource source) throws Exception
    {
        XmlWriter3 writer = context.getWriter();
        writer.writeStartElement(isEndnote() ? "w:endnotePr" : "w:footnotePr");

	// Each child is written only for a non-default value at its offset, in the order pos, numFmt,
	// numStart, numRestart.
	if (!source.isDefault(positionOffset))
            writer.writeValueElement("w:pos", getPositionValue(source));

	if (!source.isDefault(numFormatOffset))
            writer.writeValueElement("w:numFmt", formatNumber((Integer) source.getValue(numFormatOffset)));

	if (!source.isDefault(numStartOffset))
            writer.writeIntElement("w:numStart", (Integer) source.getValue(numStartOffset));

	if (!source.isDefault(numRestartOffset))
            writer.writeValueElement("w:numRestart", HeaderFooterTypes.numberRestartToString((Integer) source.getValue(numRestartOffset), context.isLegacyFormat()));

        // All three separator nodes are passed to the subclass in this order, null ones included.
        writeSeparatorStyle(separatorStyle);
        writeSeparatorStyle(continuationSeparatorStyle);
        writeSeparatorStyle(continuationNoticeStyle);

        writer.writeEndElement();
    }

    protected abstract void writeSeparatorStyle(IndexedCompositeNode node) throws Exception;
    
    private String getPositionValue(FillSource source)
    {
        return isEndnote() ?
	    HeaderFooterTypes.endnotePositionToString((Integer) source.getValue(positionOffset), context.isLegacyFormat()) :
	    HeaderFooterTypes.footnotePositionToString((Integer) source.getValue(positionOffset), context.isLegacyFormat());
    }

    protected abstract String formatNumber(int formatCode);

    /** Determines if any property needs writing to WordprocessingML. */
    private boolean needsWriting(FillSource source)
    {
        // Position also counts as absent when its string form is empty, so a non-default position
        // that maps to no text does not on its own force the element out.
        return !(separatorStyle == null &&
	    continuationSeparatorStyle == null &&
	    continuationNoticeStyle == null &&
            (source.isDefault(positionOffset) ||
		    !StringUtil.hasChars(getPositionValue(source))) &&
            source.isDefault(numFormatOffset) &&
            source.isDefault(numStartOffset) &&
            source.isDefault(numRestartOffset));
    }

    private void computeOffsets()
    {
        // Endnotes shift every key by 100: footnotes use 2500, 2530, 2520 and 2510, endnotes 2600,
        // 2630, 2620 and 2610.
        int offset = isEndnote() ? 100 : 0;

        positionOffset = offset + 2500;

        numFormatOffset = offset + 2530;

	numStartOffset = offset + 2520;

        numRestartOffset = offset + 2510;
    }

    private void loadSeparatorStyles(boolean isPlaceholder)
    {
        // The fields are cleared on every call so styles from an earlier call never carry over.
        separatorStyle = null;
        continuationSeparatorStyle = null;
        continuationNoticeStyle = null;

        // Only a linked placeholder loads styles, taking map slots 0 to 2 for footnotes and 3 to 5
        // for endnotes.
        if (isPlaceholder && linked)
	{
            IndexedNodeMap nodeMap = context.getDocument().getContentControlHolder();

            separatorStyle =
                nodeMap.getNode(isEndnote() ? 3 : 0);

            continuationSeparatorStyle =
                nodeMap.getNode(isEndnote() ? 4 : 1);

            continuationNoticeStyle =
                nodeMap.getNode(isEndnote() ? 5 : 2);
	}
    }

    protected final boolean isEndnote()
    {
        // Any note type other than 1 is treated as a footnote.
        return noteKind == 1;
    }

    protected final boolean isLinked()
    {
	return linked;
    }

    private int positionOffset;
    private int numFormatOffset;
    private int numStartOffset;
    private int numRestartOffset;

    private IndexedCompositeNode separatorStyle;
    private IndexedCompositeNode continuationSeparatorStyle;
    private IndexedCompositeNode continuationNoticeStyle;

    private int noteKind;
    private boolean linked;

    private WriterContext context;
}
