/*
 * Reads a WordprocessingML hyperlink element into the document model. Its four known attributes
 * are collected first, then the inline content reader parses the element's children into the
 * current composite. If the last node added is a shape, the link is stored as shape attributes.
 * Otherwise the parsed content is wrapped in a hyperlink field made of a start, a run holding the
 * field code, a separator, the content and an end.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

final class HyperlinkReader extends HyperlinkElementReader {

    private WordMlInlineContentReader contentReader;

    @Override
    final void handleElement(XmlDocumentReaderBase builder) throws Exception {
        // Empty strings mark absent attributes, and the shape branch checks them with isNotEmpty
        // before setting the optional values.
        String dest = "";
        String bookmark = "";
        String target = "";
        String screenTip = "";

        XmlReader reader = builder.getNodeBuilder();

        while (reader.moveToNextAttribute()) {
            // The index follows the order of tagNames, so the case numbers must stay in step with
            // that table; any other attribute only raises a warning.
            switch (tagNames.indexOf(reader.getLocalName())) {
                case 0:
                    dest = reader.getValue();
                    break;
                case 1:
                    bookmark = reader.getValue();
                    break;
                case 2:
                    target = reader.getValue();
                    break;
                case 3:
                    screenTip = reader.getValue();
                    break;
                default:
                    builder.emitWarning(WarningType.UNEXPECTED_CONTENT, WarningSource.WORD_ML,
                            MessageFormatter.format("Tag or attribute with name '{0}' is unexpected.", reader.getLocalName()));
                    break;
            }
        }

        // This is taken before the content is read, so the field start can be placed ahead of
        // everything the content reader adds.
        Node insertAfterNode = builder.getCurrentComposite().getLastChild();
        contentReader.beginElement(builder);
        ShapeBase shape = NodeUtils.castNode(builder.getCurrentComposite().getLastChild(), ShapeBase.class);

        if (shape != null) {
            shape.setShapeAttr(898, StringUtil.combineAddress(dest, bookmark));
            if (StringUtil2.isNotEmpty(target)) {
                shape.setShapeAttr(4120, target);
            }
            if (StringUtil2.isNotEmpty(screenTip)) {
                shape.setShapeAttr(909, screenTip);
            }
        } else {
            // The code run goes right after the start and the separator right after that run, so
            // the content read earlier ends up between the separator and the end.
            FieldStart fieldStart = new FieldStart(builder.getDocument(), new RunAttrCollection(), 88);
            builder.insertAfter(builder.getCurrentComposite(), fieldStart, insertAfterNode);

            HyperlinkSpec hyperlinkSpec = new HyperlinkSpec(dest, bookmark, screenTip, target);
            Run hyperlinkRun = new Run(builder.getDocument(), hyperlinkSpec.toString());
            builder.insertAfter(builder.getCurrentComposite(), hyperlinkRun, fieldStart);

            FieldSeparator fieldSeparator = new FieldSeparator(builder.getDocument(), new RunAttrCollection(), 88);
            builder.insertAfter(builder.getCurrentComposite(), fieldSeparator, hyperlinkRun);

            FieldEnd fieldEnd = new FieldEnd(builder.getDocument(), new RunAttrCollection(), 88, true);
            builder.insertAfterCurrent(fieldEnd);
        }
    }

    /**
     * Must be called before handleElement, which uses contentReader without a null check.
     */
    final void setContentReader(WordMlInlineContentReader contentReader) {
        this.contentReader = contentReader;
    }

    private static final KeywordTable tagNames = new KeywordTable("dest", "bookmark", "target", "screenTip");
}
