/*
 * Reads a hyperlink element: it collects the attributes, lets the content dispatcher build the
 * child content, then attaches the link. If the last node produced is a shape, the link is set as
 * shape attributes; otherwise the new content is wrapped in field start, code run, separator and
 * end nodes.
 */
package tika.words;

final class ObjectHyperlinkHandler extends BlockReader {

    @Override
    final void write(BaseDocumentBuilder builder) throws Exception {
        // Each value stays empty when its attribute is absent.
        String anchor = "";
        String id = "";
        String targetFrame = "";
        String tooltip = "";
        ElementReader2 reader;
        for (reader = builder.getNodeWriter(); reader.moveToNextAttribute(); ) {
            switch (hyperlinkKeywords.indexOf(reader.getLocalName())) {
                case 0:
                    anchor = reader.getValue();
                    break;
                case 1:
                // docLocation and history are accepted but not stored; any other attribute name
                // raises a warning and is otherwise ignored.
                case 2:
                    break;
                case 3:
                    // The id attribute holds a relationship id, which resolvePath turns into a
                    // target.
                    id = builder.resolvePath(reader.getValue());
                    break;
                case 4:
                    targetFrame = reader.getValue();
                    break;
                case 5:
                    tooltip = reader.getValue();
                    break;
                default:
                    reader.warn(65536, 9, reader.getLocalName());
                    break;
            }
        }
        // Remembered so that the field start can be inserted directly after it, ahead of the first
        // node the dispatcher adds.
        Node lastChildBefore = builder.getCurrentNode().getLastChild();
        // contentDispatcher must have been set through setContentDispatcher first, or this throws
        // NullPointerException.
        contentDispatcher.write(builder);
        Node lastChild;
        // Only the last child is checked, so a shape followed by other content gets the field form
        // instead.
        if ((lastChild = builder.getCurrentNode().getLastChild()) instanceof ShapeBase) {
            ShapeBase shapeBase;
            (shapeBase = (ShapeBase) lastChild)
                    .setShapeAttr(898, tika.words.internal.FileNameUtils.combineAddress(id, anchor));
            if (tika.words.internal.StringUtil.isNotEmpty(targetFrame)) {
                shapeBase.setShapeAttr(4120, targetFrame);
            }
            if (tika.words.internal.StringUtil.isNotEmpty(tooltip)) {
                shapeBase.setShapeAttr(909, tooltip);
            }
            return;
        }
        // Content other than a shape is wrapped in a HYPERLINK field.
        FieldStart start = new FieldStart(builder.getDocument(), new RunProperties2(), 88);
        builder.insertNodeAfter(builder.getCurrentNode(), start, lastChildBefore);
        HyperlinkField hyperlinkField = new HyperlinkField(id, anchor, tooltip, targetFrame);
        Run run = new Run(builder.getDocument(), hyperlinkField.toString());
        // Node type 21 is treated as a Run, so the code run takes the formatting of the last
        // content run.
        if (lastChild != null && lastChild.getNodeType() == 21) {
            ((Run) lastChild).getRunPr().copyTo(run.getRunPr());
        }
        builder.insertNodeAfter(builder.getCurrentNode(), run, start);
        FieldSeparator separator = new FieldSeparator(builder.getDocument(), new RunProperties2(), 88);
        builder.insertNodeAfter(builder.getCurrentNode(), separator, run);
        FieldEnd fieldEnd = new FieldEnd(builder.getDocument(), new RunProperties2(), 88, true);
        // Appended rather than inserted, so the end lands after everything the dispatcher added,
        // making that content the field result.
        builder.appendNode(fieldEnd);
    }

    final void setContentDispatcher(ContentDispatcher value) {
        this.contentDispatcher = value;
    }

    private ContentDispatcher contentDispatcher;
    private static final tika.words.internal.KeywordTable hyperlinkKeywords =
            new tika.words.internal.KeywordTable("anchor", "docLocation", "history", "id", "tgtFrame", "tooltip");
}
