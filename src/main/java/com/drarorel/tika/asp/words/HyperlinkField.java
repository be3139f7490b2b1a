package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.StringUtil;
import com.drarorel.tika.asp.words.internal.StringUtil2;

/// <summary>
///   Reads a w:hyperlink element. A shape inside the link gets the hyperlink attributes,
///   any other content is wrapped in a "HYPERLINK" field.
/// </summary>
final class HyperlinkField extends HyperlinkElementReader
{
    /**
     * Attributes are read first, then fieldWriter reads the link content into the current
     * composite, and only then is the result either tagged as a shape link or wrapped in a field.
     */
    @Override final void handleElement(XmlDocumentReaderBase r) throws Exception
    {
        // Attributes missing from the element stay as empty strings, not null.
        String anchor = "", //target within the document
            fileName = "",
            tgtFrame = "",  //target frame when linking to another page
            tooltip = "";   //shown as a tooltip

        XmlReader reader = r.getNodeBuilder();

        while (reader.moveToNextAttribute()) {
            // The case numbers are positions in attributeNames, so reordering that table changes
            // which value lands where.
            switch (attributeNames.indexOf(reader.getLocalName())) {
                case 0:
                    anchor = reader.getValue();
                    break;

                case 4:
                    tgtFrame = reader.getValue();
                    break;

                case 5:
                    tooltip = reader.getValue();
                    break;

                case 3:
                    // The id value goes through the builder's resolveName; the raw value is not
                    // used as the file name.
                    fileName = r.resolveName(reader.getValue());
                    break;

                // Accepted without a warning, but their values are not kept.
                case 1 /*docLocation*/:
                case 2 /*history*/:
                    break;

                default:
                    reader.emitWarning(65536, 9, reader.getLocalName());
                    break;
            }
        }

        //Last child before the content of the link is read
        Node toInsert = r.getCurrentComposite().getLastChild();

        // After this call, everything past toInsert is the link content.
        fieldWriter.beginElement(r);

        Node last;

        // Only the last node is checked, so a shape followed by other content is still wrapped in
        // a field.
        if ((last = r.getCurrentComposite().getLastChild()) instanceof ShapeBase) {
            ShapeBase nextShape = (ShapeBase)last;  //just the image inside link

            nextShape.setShapeAttr(898, StringUtil.combineAddress(fileName, anchor));
            if (StringUtil2.isNotEmpty(tgtFrame))
                nextShape.setShapeAttr(4120, tgtFrame);

            if (StringUtil2.isNotEmpty(tooltip))
                nextShape.setShapeAttr(909, tooltip);
        }
        else {
            //Wrap the content read for the link into a HYPERLINK field.
            FieldStart fStart = new FieldStart(r.getDocument(), new RunAttrCollection(), 88);
            r.insertAfter(r.getCurrentComposite(), fStart, toInsert);

            HyperlinkSpec hfs = new HyperlinkSpec(fileName, anchor, tooltip, tgtFrame);
            Run content = new Run(r.getDocument(), hfs.toString());
            // The cast to Run is made only for node type 21.
            if (last != null && last.getNodeType() == NodeType.RUN)
            {
                Run lastr = (Run)last;
                lastr.getRunProperties().copyAllTo(content.getRunProperties());
            }
            //NOTE: The field code takes the formatting of the last run.
            r.insertAfter(r.getCurrentComposite(), content, fStart);

            FieldSeparator fldSep = new FieldSeparator(r.getDocument(), new RunAttrCollection(), 88);
            r.insertAfter(r.getCurrentComposite(), fldSep, content);

            FieldEnd fEnd = new FieldEnd(r.getDocument(), new RunAttrCollection(), 88, true);
            // The end goes after all current content, so the link content lies between separator
            // and end.
            r.insertAfterCurrent(fEnd);
        }
    }

    final void setFieldWriter(ContentHandler value)
    {
        fieldWriter = value;
    }

    private ContentHandler fieldWriter;

    /// <summary>
    ///  Possible attributes of w:hyperlink element we support on import-export.
    /// </summary>
    private static final KeywordTable attributeNames = new KeywordTable(
            /*00*/"anchor",
            /*01*/"docLocation",
            /*02*/"history",
            /*03*/"id",
            /*04*/"tgtFrame",
            /*05*/"tooltip"
    );
}
