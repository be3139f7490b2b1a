/*
 * Reads the children of an inline WordML container and routes each one, by its position in
 * tagNames, to the handler for annotations, subdocument links, runs, hyperlinks or math.
 * beginElement loops over the children and calls endElement for each one. endElement can call
 * beginElement again for an element it does not recognise, so nested unknown wrappers are read
 * through the same dispatch. At story start an unknown element is instead wrapped in a SmartTag
 * that is pushed onto the builder, filled by that same loop and then popped.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.StringUtil;

/**
 * Reads body content, dispatching each element by its position in tagNames.
 */
final class WordMlInlineContentReader extends MathElementListener {

    WordMlInlineContentReader(HyperlinkReader hyperlinkReader) {
        this.hyperlinkReader = hyperlinkReader;
    }

    /**
     * Receives hlink elements from endElement and is assigned only by the constructor.
     */
    private HyperlinkReader hyperlinkReader;

    /**
     * Enters the current element and handles children until the reader leaves it.
     */
    @Override
    final void beginElement(XmlDocumentReaderBase builder) throws Exception {
        XmlReader reader = builder.getNodeBuilder();
        reader.moveToContent();
        // The container's name is captured before the loop because the reader's local name changes
        // as each child is read, and moveToNextChild needs that name to know where the container
        // ends.
        String currentName = reader.getLocalName();

        while (reader.moveToNextChild(currentName))
            endElement(builder);
    }

    @Override
    final void endElement(XmlDocumentReaderBase builder) throws Exception {
        XmlReader reader = builder.getNodeBuilder();
        // The case labels are positions in tagNames at the bottom of the class; st at position 6
        // and any name not in the table fall to default.
        switch (tagNames.indexOf(reader.getLocalName())) {
            case 0:
                AnnotationDispatcher.readBookmarkOrComment(builder);
                break;
            case 1: {
                // The subdocument link is resolved relative to the original file name.
                String baseUri = ((Document) builder.getDocument()).getOriginalFileName();
                String subDocUri = StringUtil.resolveRelative(baseUri, reader.getAttribute("link", ""));

                builder.getCurrentComposite().appendNode(new SubDocument(builder.getDocument(), subDocUri));
                break;
            }
            case 2:
                ReaderRegistry.getRunContentReader().readContent(builder);
                break;
            case 3:
                hyperlinkReader.handleElement(builder);
                break;
            case 4:
            // oMath and oMathPara share one entry, and readWordMl switches on the name again to
            // pick the handler.
            case 5:
                readWordMl(builder);
                break;
            default:
                // An unknown element becomes a smart tag at story start. Elsewhere the run reader
                // gets the first try, and if it declines, the element's children are read into the
                // current node as if it were absent.
                if (builder.isAtStoryStart()) {
                    readSmartTag(builder);
                } else {
                    // A fresh RunAttrCollection is passed for every unknown element, and a false
                    // return means the run reader did not read it.
                    boolean consumed = ReaderRegistry.getRunContentReader().dispatchElement(builder, new RunAttrCollection());
                    // The recursive beginElement reads the unknown element's children with this
                    // same dispatch, so the wrapper adds no node of its own.
                    if (!consumed)
                        beginElement(builder);
                }
                break;
        }
    }

    /**
     * Math elements are accepted only while the builder's pending flag is set, otherwise this
     * throws.
     */
    private static void readWordMl(XmlDocumentReaderBase builder) throws Exception {
        if (builder.isPendingFlag())
            switch (tagNames.indexOf(builder.getNodeBuilder().getLocalName())) {
                case 4:
                    // oMath goes to processEnd and oMathPara goes to processStart.
                    DrawingTagHandler.processEnd(builder);
                    break;
                case 5:
                    DrawingTagHandler.processStart(builder);
                    break;
                default:
                    builder.getNodeBuilder().skipElement();
                    break;
            }
        else
            throw new IllegalStateException("Unexpected token for WordML");
    }

    /**
     * The smart tag is pushed first so that content read by beginElement lands inside it. It is
     * popped afterwards.
     */
    private void readSmartTag(XmlDocumentReaderBase builder) throws Exception {
        XmlReader reader = builder.getNodeBuilder();

        SmartTag smartTag = new SmartTag(builder.getDocument());
        smartTag.setUri(reader.getNamespaceURI());
        smartTag.setElement(reader.getLocalName());
        builder.pushCompositeNode(smartTag);

        // Attributes are read after the push and before the children, and each is added to this
        // smart tag's property list in file order.
        while (reader.moveToNextAttribute()) {
            switch (tagNames.indexOf(reader.getLocalName())) {
                // The st attribute is skipped. Every other attribute is kept as a custom XML
                // property with its namespace.
                case 6:
                    break;
                default:
                    CustomXmlProperty property = new CustomXmlProperty(reader.getLocalName(), reader
                            .getNamespaceURI(), reader.getValue());
                    smartTag.getProperties().add(property);
                    break;
            }
        }

        beginElement(builder);
        // 27 is the smart tag node type.
        builder.popNodeOfType(NodeType.SMART_TAG);
    }

    /**
     * The positions in this table are the case labels of both switches, and only st at 6 is
     * matched against attribute names.
     */
    private static final KeywordTable tagNames = new KeywordTable("annotation",
            "subDoc", "r", "hlink", "oMath", "oMathPara", "st");
}
