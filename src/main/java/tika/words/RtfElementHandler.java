package tika.words;

import tika.words.internal.KeywordTable;
import tika.words.internal.NumberParser;
import tika.words.internal.StringUtil;

abstract class RtfElementHandler extends AttributeHandler {
    protected RtfElementHandler(RtfReaderContext reader) {
        super(reader);
        shapeHandler = new HandlerDispatcher(reader);
        fieldHandler = new ControlWordHandler(reader);
    }

    @Override
    void beginGroup(RtfToken token)
            throws Exception {
        RtfElementHandler self = this;
        switch (getDocumentContext().getCurrentToken().getType()) {
            case 0:
                getDocumentContext().getShadingTable().clear();
                break;
            case 59:
                bookmarkStart = new BookmarkStart(getDocument());
                getDocumentWriter().insertBookmarkStart(bookmarkStart);
                break;
            case 60:
                bookmarkEnd = new BookmarkEnd(getDocument());
                getDocumentWriter().insertBookmarkEnd(bookmarkEnd);
                break;
            case 123:
                smartTagUri = "";
                smartTagProperties = null;
                break;
            case 124:
                getDocumentWriter().closeWhenShape();
                break;
            case 127:
                xmlAttrNs = "";
                xmlAttrName = "";
                xmlAttrValue = "";
        }
    }

    @Override
    void endGroup()
            throws Exception {
        RtfElementHandler self = this;
        switch (getDocumentContext().getCurrentToken().getType()) {
            case 105:
                if (getDocument().getBackgroundShape().getWrapType() == 0)
                    getDocument().getBackgroundShape().setWrapType(3);
                break;
            case 127:
                if (!"placeholder".equals(xmlAttrName) && smartTagProperties != null)
                    smartTagProperties.addOrReplace(
                            new CustomXmlProperty(xmlAttrName, xmlAttrNs, xmlAttrValue));
                break;
        }
    }

    @Override
    void handleControlWord(RtfToken token)
            throws Exception {
        RtfElementHandler self = this;
        switch (getDocumentContext().getCurrentToken().getType()) {
            case 59:
                applyBookmarkStart(token);
                break;
            case 60:
                break;
            case 123:
                switch (tokenMap.lookup(token.getName())) {
                    case 0:
                        smartTagUri = context.getFontName(token.getIntValue());
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        break;
                    case 6:
                        throw new IllegalStateException("Don't know how to handle \\xmlattr.");
                    case 7:
                        context.getTokenState().push(new Token3("", 126));
                        break;
                    case 8:
                        context.getTokenState().push(new Token3("\\factoidname", 125));
                        break;
                    default:
                        context.warnUnknown(token.getName());
                        break;
                }
                break;
            case 127:
                if ("\\xmlattrns".equals(token.getName())) {
                    xmlAttrNs = context.getFontName(token.getIntValue());
                    break;
                }
                break;
            default:
                processControlWord(token);
        }
    }

    private void processControlWord(RtfToken token) throws Exception {
        if (!shapeHandler.process(token))
            if (!fieldHandler.process(token))
                handleDefault(token);
    }

    private void applyBookmarkStart(RtfToken token) throws Exception {
        switch (tokenMap.lookup(token.getName())) {
            case 9:
                bookmarkStart.setFirstColumn(token.getIntValue());
                break;
            case 10:
                bookmarkStart.setLastColumn(token.getIntValue() - 1);
                break;
        }
    }

    @Override
    void handleValue(RtfToken token)
            throws Exception {
        RtfElementHandler self = this;
        switch (getDocumentContext().getCurrentToken().getType()) {
            case 59:
                bookmarkStart.setNameChecked(token.getText());
                break;
            case 60:
                bookmarkEnd.setNameChecked(token.getText());
                break;
            case 73:
                context.setLastTextStyle(token.getText());
                break;
            case 74:
                context.setLastAnnotation(token.getText());
                break;
            case 77:
                int parsed;
                if ((parsed = NumberParser.parseInt(token.getText())) != Integer.MIN_VALUE)
                    getDocumentWriter().appendNode(
                            new CommentRangeStart(getDocument(), parsed));
                break;
            case 78:
                if ((parsed = NumberParser.parseInt(token.getText())) != Integer.MIN_VALUE)
                    getDocumentWriter().insertNode(
                            new CommentRangeEnd(getDocument(), parsed));
                break;
            case 125:
                if (getDocumentContext().getParent().getCurrentToken().getType() == 123) {
                    SmartTag tag;
                    tag = new SmartTag(getDocument());
                    tag.setElement(token.getText());
                    tag.setUri(smartTagUri);
                    smartTagProperties = tag.getProperties();
                    getDocumentWriter().appendNode(tag);
                }
                break;
            case 126:
                if (getDocumentContext().getParent().getCurrentToken().getType() == 123)
                    context.warning2(1, "Violation of i4i's patent #5,787,449. Custom xml will no longer be supported.");
                break;
            case 128:
                xmlAttrName = token.getText();
                break;
            case 129:
                xmlAttrValue = token.getText();
                break;
            case 256:
                byte[] themeData;
                if ((themeData = token.getTextBytes()).length == 0)
                    context.warning2(1, "Empty themedata, ignored.");
                else
                    DocumentLoader2.load(context.getDocument(), themeData);
                break;
            case 258:
                CustomXmlStore.readStore(token.getTextBytes(),
                        getDocument().getCustomXmlParts(),
                        context.getWarningCallback());
                break;
            default:
                writeTextRuns(token);
                break;
        }
    }

    private void writeTextRuns(RtfToken token) throws Exception {
        String s = token.getText();
        int i = 0;
        String[] ss = StringUtil.split(s, emptyChars);
        String[] ss1 = ss;
        String[] ss2 = ss;
        int j = 0;
        for (int k = ss.length; j < k; j++) {
            String s1 = ss2[j];
            if (!"".equals(s1)) {
                writeText(s1);
                i += s1.length();
            }
            // the character following each piece is a separator to emit on its own
            if (s.length() > i) {
                char c = s.charAt(i++);
                if (shouldEmitChar(c))
                    getDocumentWriter().insertSpecialChar(c);
            }
        }
    }

    private boolean removeTrailingChar(char c) {
        Node node;
        if ((node = getDocumentWriter().getContainer().getLastChild()) != null
                && node.getNodeType() == 26) {
            String s;
            if ((s = node.getText()).charAt(0) == c) {
                node.remove();
                return true;
            }
        }
        return false;
    }

    private boolean shouldEmitChar(char c) {
        switch (c) {
            default:
                return true;

            case 5:
                RtfElementHandler self = this;
                if (getDocumentContext().getCurrentToken().getType() == 72)
                    return true;
                break;
        }
        return false;
    }

    private void writeText(String s) throws Exception {
        getDocumentWriter().insertText(s);
    }

    @Override
    AttributeHandler createHandler(Token3 token)
            throws Exception {
        switch (token.getType()) {
            case 0:
                return new DocumentVariableHandler(context);
            case 40:
                return new FieldHandler2(context);
            case 43:
                return new FormFieldHandler(context);
            case 52:
            case 53:
            case 54:
                return new EditableRangeHandler(context);
            case 55:
            case 56:
            case 57:
            case 58:
                return new ParagraphHandler(context);
            case 59:
            case 60:
            case 73:
            case 74:
            case 77:
            case 78:
            case 87:
            case 100:
            case 123:
            case 124:
            case 125:
            case 126:
            case 127:
            case 128:
            case 129:
                return this;
            case 72:
                removeTrailingChar('\005');
                return new CommentHandler(context);
            case 80:
                return new FootnoteHandler(context, removeTrailingChar('\002'));
            case 89:
                return createShape();
            case 90:
                return wrapShape(new GroupShape(getDocument()));
            case 101:
                return createTextBox();
            case 103:
                return createGroupOrPicture();
            case 106:
                return new ObjectHandler(context);
            case 118:
                return new ListLevelHandler2(context);
            case 130:
                return new RtfTocField(context, false);
            case 131:
                return new RtfTocField(context, true);
            case 132:
                return new IndexEntryDestination(context);
            case 138:
            case 139:
                return new ToggleHandler(context);
            case 232:
            case 233:
            case 234:
            case 235:
                return new PictureHandler(context);
            case 236:
                return new MailMergeHandler(context);
            case 256:
                return this;
            case 257:
                return new UnsupportedDestinationHandler(context);
            case 258:
                return this;
        }
        return null;
    }

    private AttributeHandler createShape()
            throws Exception {
        currentShape = new Shape(getDocument());
        RtfElementHandler self = this;
        switch (getDocumentContext().getCurrentToken().getType()) {
            case 105:
                getDocument().addShape(currentShape);
                return new ShapePropertyHandler(context, currentShape, true);
        }
        return wrapShape(currentShape);
    }

    private AttributeHandler wrapShape(ShapeBase base)
            throws Exception {
        getDocumentWriter().insertShape(base);
        applyTopLevelDefaults(base);
        return new ShapePropertyHandler(context, base, true);
    }

    private AttributeHandler createTextBox()
            throws Exception {
        currentShape = new Shape(getDocument());
        getDocumentWriter().insertShape(currentShape);
        return new DrawingShapeHandler(context, currentShape);
    }

    private static void applyTopLevelDefaults(ShapeBase base) {
        if (base.isTopLevel()) {
            base.getShapeAttrs().setAttribute(912, Integer.valueOf(0
            ));
            base.getShapeAttrs().setAttribute(914, Integer.valueOf(0
            ));
        }
    }

    private AttributeHandler createGroupOrPicture()
            throws Exception {
        RtfElementHandler self = this;
        if (getDocumentContext().getCurrentToken().getType() != 89) {
            RtfElementHandler self1 = this;
            if (getDocumentContext().getCurrentToken().getType() != 90) {
                currentShape = new Shape(getDocument());
                currentShape.setLayoutOrder(75);
                currentShape.setWrapType(0);
                getDocumentWriter().insertShape(currentShape);
            }
        }
        return new ShapePicture(context, currentShape, true);
    }

    final void startSection()
            throws Exception {
        shapeHandler.endFootnoteGroup();
    }

    final void endSection()
            throws Exception {
        shapeHandler.endFieldGroup();
    }

    @Override
    final boolean isContainerHandler() {
        return true;
    }

    private static char emptyChars[] = new char[0];
    private HandlerDispatcher shapeHandler;
    private ControlWordHandler fieldHandler;
    private BookmarkStart bookmarkStart;
    private BookmarkEnd bookmarkEnd;
    private Shape currentShape;
    private String smartTagUri;
    private CustomXmlPropertyCollection smartTagProperties;
    private String xmlAttrNs;
    private String xmlAttrName;
    private String xmlAttrValue;
    private static final KeywordTable tokenMap = new KeywordTable("",
            "\\xmlsdttregular", "", "", "", "", "\\xmlattr",
            "", "\\factoidname", "", "");

}
