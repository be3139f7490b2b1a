/*
 * Expands a simple field element into a full field: a start, a run holding the instr text, a
 * separator, the result content read by the listener, and an end. Each is inserted after the
 * current node in that order.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

final class SimpleFieldReader
{
    /**
     * Initializes a new instance of the SimpleFieldReader class.
     */
    SimpleFieldReader(MathElementListener reader)
    {
        mReader = reader;
    }

    final void writeSimpleField(XmlDocumentReaderBase context) throws Exception
    {
        XmlReader attrs = context.getNodeBuilder();
        DocumentBase doc = context.getDocument();
        String fieldCode = attrs.getAttribute("instr", "");
        // The type comes from the first space-separated word of the trimmed instr, so " PAGE \*
        // MERGEFORMAT" is typed by "PAGE".
        int fieldType = FieldTypes.typeOf(MessageFormatter.split(MessageFormatter.trim(fieldCode, ' '), ' ')[0]);
        FieldStart fieldStart = new FieldStart(doc, new RunAttrCollection(), fieldType);
        context.insertAfterCurrent(fieldStart);
        Node fieldCodeNode = new com.drarorel.tika.asp.words.Run(doc, fieldCode);
        context.insertAfterCurrent(fieldCodeNode);

        FieldSeparator separator = new FieldSeparator(doc, new RunAttrCollection(), fieldType);
        context.insertAfterCurrent(separator);
        // A missing fldLock attribute defaults to "off", which leaves the start unlocked.
        boolean locked = XmlReader.parseOnOff(attrs.getAttribute("fldLock", "off"));
        fieldStart.isLocked(locked);

        // The listener reads the element's content as the field result, which has to sit between
        // the separator and the end.
        mReader.beginElement(context);
        RunAttrCollection runPr;
        MarkerNode lastMarkerNode = NodeUtils.safeCast(context.getCurrentComposite().getLastChild(), MarkerNode.class);
        // The end copies the run properties of the last child when that child is a marker node
        // with non-empty properties; otherwise it gets empty ones.
        if (lastMarkerNode == null || lastMarkerNode.getRunPr_IInline().isEmpty())
            runPr = new RunAttrCollection();
        else
            runPr = (RunAttrCollection) lastMarkerNode.getRunPr_IInline().deepClone();
        FieldEnd fieldEnd = new FieldEnd(doc, runPr, fieldType, true);
        context.insertAfterCurrent(fieldEnd);
    }

    private MathElementListener mReader;
}
