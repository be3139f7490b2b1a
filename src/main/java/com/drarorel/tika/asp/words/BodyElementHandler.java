/*
 * Reads the RTF body destinations for which this handler is the current element: bookmarks,
 * comment ranges, smart tags with their custom XML attributes, theme and custom XML data, and the
 * text runs between them. For each nested key, createChildHandler either returns a new handler or
 * keeps this one. For keys that stay here, beginElement, handleProperty, handleValue and
 * endElement switch on getCurrentKey().getType(). The open bookmark, the current shape and the
 * smart tag being built are kept in fields between those calls, so an element's begin must come
 * before its properties and values. Keywords this handler does not know go to the shape
 * dispatcher, then the control word dispatcher, then handleUnknown.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

abstract class BodyElementHandler extends ElementHandler {
    protected BodyElementHandler(RtfReaderState reader) {
        super(reader);
        // Both dispatchers share the reader state with this handler. handleFallback asks them in
        // this order, and flushPrimary and resetPrimary forward to the first one only.
        shapeHandler = new RtfDispatcher(reader);
        fieldHandler = new ControlWordDispatcher(reader);
    }

    @Override
    void beginElement(RtfToken token)
            throws Exception {
        BodyElementHandler self = this;
        switch (getCurrentKey().getType()) {
            case 0:
                // The colour table of a reader state starts empty, so a new document has nothing to clear.
                break;
            case 59:
                // The start is created and inserted at once, then kept, so that the column
                // properties and the name value that follow under the same key can still be set on
                // it.
                bookmarkStart = new BookmarkStart(getDocument());
                getContentSink().insertBookmarkStart(bookmarkStart);
                break;
            case 60:
                // Kept so that the name value arriving under key 60 can be passed to updateName on
                // the node that is already inserted.
                end = new BookmarkEnd(getDocument());
                getContentSink().insertBookmarkEnd(end);
                break;
            case 123:
                // A new smart tag element drops the URI and property collection of any earlier
                // one. Xml attributes read before the next tag name arrives are therefore added
                // nowhere.
                smartTagUri = "";
                smartTagProperties = null;
                break;
            case 124:
                getContentSink().closeEmptyBlock();
                break;
            case 127:
                // Each attribute element starts with all three parts empty, so an attribute given
                // no namespace keyword keeps an empty namespace.
                xmlAttrNs = "";
                xmlAttrName = "";
                xmlAttrValue = "";
        }
    }

    @Override
    void endElement()
            throws Exception {
        BodyElementHandler self = this;
        switch (getCurrentKey().getType()) {
            case 105:
                // A background shape still at wrap type 0 when its element ends is given wrap type
                // 3. Any other wrap type read for the shape is kept.
                if (getDocument().getBackgroundShape().getWrapType() == 0)
                    getDocument().getBackgroundShape().setWrapType(3);
                break;
            case 127:
                // A property is added only while a smart tag built in handleValue is open, and
                // never for the attribute named placeholder. An attribute read after
                // smartTagProperties was reset to null is dropped.
                if (!"placeholder".equals(xmlAttrName) && smartTagProperties != null)
                    smartTagProperties.addOrReplace(
                            new CustomXmlProperty(xmlAttrName, xmlAttrNs, xmlAttrValue));
                break;
        }
    }

    @Override
    void handleProperty(RtfToken token)
            throws Exception {
        BodyElementHandler self = this;
        switch (getCurrentKey().getType()) {
            case 59:
                applyBookmarkStart(token);
                break;
            case 60:
                break;
            case 123:
                // The position of the keyword in tokenMap selects the action. Any index without a
                // case of its own only warns.
                switch (tokenMap.indexOf(token.getName())) {
                    case 0:
                        // The numeric parameter is looked up through getFontName. The result
                        // becomes the URI given to the next smart tag that handleValue creates.
                        smartTagUri = readerState.getFontName(token.readParam());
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
                        // Pushing this key makes the following value arrive under type 126, which
                        // only warns when its parent is a smart tag element.
                        readerState.getElementStack().push(new HandlerKey("", 126));
                        break;
                    case 8:
                        // Pushing this key makes the following value arrive under type 125, where
                        // it becomes the element name of a new smart tag.
                        readerState.getElementStack().push(new HandlerKey("\\factoidname", 125));
                        break;
                    default:
                        readerState.warnUnsupportedElement(token.getName());
                        break;
                }
                break;
            case 127:
                // Only the namespace keyword is read here. The attribute's name and value arrive
                // as values under keys 128 and 129.
                if ("\\xmlattrns".equals(token.getName())) {
                    xmlAttrNs = readerState.getFontName(token.readParam());
                    break;
                }
                break;
            default:
                handleFallback(token);
        }
    }

    final void handleFallback(RtfToken token) throws Exception {
        // The first dispatcher that reports the token handled ends the search, so only a token
        // both refuse reaches handleUnknown.
        if (!shapeHandler.handleToken(token))
            if (!fieldHandler.dispatch(token))
                handleUnknown(token);
    }

    private void applyBookmarkStart(RtfToken token) throws Exception {
        // Only table indexes 9 and 10 are acted on. bookmarkStart is not checked for null, so
        // beginElement for key 59 must already have created it.
        switch (tokenMap.indexOf(token.getName())) {
            case 9:
                bookmarkStart.setFirstColumn(token.readParam());
                break;
            case 10:
                // The stored last column is one less than the parameter, so a parameter of 4
                // stores 3.
                bookmarkStart.setLastColumn(token.readParam() - 1);
                break;
        }
    }

    @Override
    void handleValue(RtfToken token)
            throws Exception {
        BodyElementHandler self = this;
        switch (getCurrentKey().getType()) {
            case 59:
                bookmarkStart.setNameChecked(token.getText());
                break;
            case 60:
                end.updateName(token.getText());
                break;
            case 73:
                readerState.setPrefix(token.getText());
                break;
            case 74:
                readerState.setSuffix(token.getText());
                break;
            case 77:
                int parsed;
                // A parse result of Integer.MIN_VALUE is taken as no id, and then no range start
                // is inserted.
                if ((parsed = IntParser.parseInt(token.getText())) != Integer.MIN_VALUE)
                    getContentSink().insertNode(
                            new CommentRangeStart(getDocument(), parsed));
                break;
            case 78:
                // Unlike the start above, the end is placed through insertNodeInRow.
                if ((parsed = IntParser.parseInt(token.getText())) != Integer.MIN_VALUE)
                    getContentSink().insertNodeInRow(
                            new CommentRangeEnd(getDocument(), parsed));
                break;
            case 125:
                // A tag is made only when the value's parent element has type 123. Its property
                // collection is kept so that the xml attribute elements that follow add to it in
                // endElement.
                if (readerState.getElementStack().getParent().getToken().getType() == 123) {
                    SmartTag tag;
                    tag = new SmartTag(getDocument());
                    tag.setElement(token.getText());
                    tag.setUri(smartTagUri);
                    smartTagProperties = tag.getProperties();
                    getContentSink().insertNode(tag);
                }
                break;
            case 126:
                if (readerState.getElementStack().getParent().getToken().getType() == 123)
                    readerState.warn(1, "Violation of i4i's patent #5,787,449. Custom xml will no longer be supported.");
                break;
            case 128:
                xmlAttrName = token.getText();
                break;
            case 129:
                xmlAttrValue = token.getText();
                break;
            case 256:
                byte[] themeData;
                // An empty byte array only warns. Any other array is loaded by DocumentBytesLoader
                // into the reader state's document.
                if ((themeData = token.getTextBytes()).length == 0)
                    readerState.warn(1, "Empty themedata, ignored.");
                else
                    DocumentBytesLoader.loadDocument(readerState.getDocument(), themeData);
                break;
            case 258:
                // The bytes, even when empty, go to the document's custom XML part collection
                // together with the reader's warning callback.
                CustomXmlDataStore.loadCustomXmlParts(token.getTextBytes(),
                        getDocument().getCustomXmlParts(),
                        readerState.getWarningCallback());
                break;
            default:
                // Under any other key the value is treated as body text.
                writeTextRuns(token);
                break;
        }
    }

    /**
     * The text is split by MessageFormatter.split with emptyChars, and i follows the position in
     * the original text. For example, a first piece of length 3 moves i from 0 to 3; the character
     * at 3 then goes to shouldEmitChar and i becomes 4 before the next piece.
     */
    private void writeTextRuns(RtfToken token) throws Exception {
        String s = token.getText();
        int i = 0;
        String[] ss = MessageFormatter.split(s, emptyChars);
        String[] ss1 = ss;
        String[] ss2 = ss;
        int j = 0;
        for (int k = ss.length; j < k; j++) {
            String s1 = ss2[j];
            // An empty piece writes no run and leaves i where it was, but the character at i is
            // still consumed below.
            if (!"".equals(s1)) {
                writeText(s1);
                i += s1.length();
            }
            // the character following each piece is a separator to emit on its own
            if (s.length() > i) {
                char c = s.charAt(i++);
                if (shouldEmitChar(c))
                    getContentSink().insertSpecialChar(c);
            }
        }
    }

    /**
     * Removes the container's last child when it is a special character whose text starts with c,
     * and reports whether it did. In every other case the container is left unchanged.
     */
    private boolean removeTrailingChar(char c) {
        Node node;
        if ((node = getContentSink().getContainer().getLastChild()) != null
                && node.getNodeType() == NodeType.SPECIAL_CHAR) {
            String s;
            if ((s = node.getText()).charAt(0) == c) {
                node.remove();
                return true;
            }
        }
        return false;
    }

    private boolean shouldEmitChar(char c) {
        // Every character except 5 is emitted. Character 5 is emitted only while the current key
        // is 72, the key that createChildHandler answers with a CommentHandler.
        switch (c) {
            default:
                return true;

            case 5:
                BodyElementHandler self = this;
                if (getCurrentKey().getType() == 72)
                    return true;
                break;
        }
        return false;
    }

    private void writeText(String s) throws Exception {
        getContentSink().insertText(s);
    }

    @Override
    ElementHandler createChildHandler(HandlerKey token)
            throws Exception {
        // A null result means this handler has nothing for the key.
        switch (token.getType()) {
            case 0:
                return new DocumentVariableHandler(readerState);
            case 40:
                return new ProtectionHandler(readerState);
            case 43:
                return new FormFieldHandler(readerState);
            case 52:
            case 53:
            case 54:
                return new EditableRangeHandler(readerState);
            case 55:
            case 56:
            case 57:
            case 58:
                return new PermissionRangeHandler(readerState);
            // These keys are handled by this same instance, so their begin, property, value and
            // end calls reach the switches above.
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
                // If a special character 5 is the container's last child, it is taken back before
                // the comment is read.
                removeTrailingChar('\005');
                return new CommentHandler(readerState);
            case 80:
                // The footnote handler is told whether a trailing special character 2 was found
                // and removed.
                return new FootnoteHandler(readerState, removeTrailingChar('\002'));
            case 89:
                return createShape();
            case 90:
                return wrapShape(new GroupShape(getDocument()));
            case 101:
                return createTextBox();
            case 103:
                return createGroupOrPicture();
            case 106:
                return new OleShapeBuilder(readerState);
            case 118:
                return new LegacyNumberingHandler(readerState);
            case 130:
                return new RtfTcField(readerState, false);
            case 131:
                return new RtfTcField(readerState, true);
            case 132:
                return new IndexEntryDestination(readerState);
            case 232:
            case 233:
            case 234:
            case 235:
                return new OleControlBuilder(readerState);
            case 236:
                return new MailMergeHandler(readerState);
            case 256:
                return this;
            case 257:
                return new ThemeDataSkipHandler(readerState);
            case 258:
                return this;
        }
        return null;
    }

    private ElementHandler createShape()
            throws Exception {
        currentShape = new Shape(getDocument());
        BodyElementHandler self = this;
        // Inside a key 105 element the new shape becomes the document background and is not
        // inserted into the content. endElement for 105 later adjusts its wrap type.
        switch (getCurrentKey().getType()) {
            case 105:
                getDocument().setBackgroundShapeDirect(currentShape);
                return new ShapeHandler(readerState, currentShape, true);
        }
        return wrapShape(currentShape);
    }

    private ElementHandler wrapShape(ShapeBase base)
            throws Exception {
        // The shape is inserted first and then given the top-level defaults. The returned handler
        // reads its properties into the same object.
        getContentSink().insertShape(base);
        applyTopLevelDefaults(base);
        return new ShapeHandler(readerState, base, true);
    }

    private ElementHandler createTextBox()
            throws Exception {
        // Unlike wrapShape, a text box gets no top-level defaults and is read by a
        // DrawingShapeHandler.
        currentShape = new Shape(getDocument());
        getContentSink().insertShape(currentShape);
        return new DrawingShapeHandler(readerState, currentShape);
    }

    private static void applyTopLevelDefaults(ShapeBase base) {
        // Shapes that are not top level keep attributes 912 and 914 as they are.
        if (base.isTopLevel()) {
            base.setShapeAttr(912, Integer.valueOf(0));
            base.setShapeAttr(914, Integer.valueOf(0));
        }
    }

    private ElementHandler createGroupOrPicture()
            throws Exception {
        BodyElementHandler self = this;
        // Under a shape key (89) or a group key (90) the picture is read into currentShape as it
        // was last set in this handler. Otherwise a new shape with index 75 and wrap type 0 is
        // inserted for it.
        if (getCurrentKey().getType() != 89) {
            BodyElementHandler self1 = this;
            if (getCurrentKey().getType() != 90) {
                currentShape = new Shape(getDocument());
                currentShape.setShapeIndex(75);
                currentShape.setWrapType(0);
                getContentSink().insertShape(currentShape);
            }
        }
        return new ShapePictureReader(readerState, currentShape, true);
    }

    final void flushPrimary()
            throws Exception {
        shapeHandler.endFootnote();
    }

    final void resetPrimary()
            throws Exception {
        shapeHandler.endParagraph();
    }

    final boolean isContainerHandler() {
        return true;
    }

    /**
     * A zero-length separator array that writeTextRuns passes to MessageFormatter.split.
     */
    private static char emptyChars[] = new char[0];
    private RtfDispatcher shapeHandler;
    private ControlWordDispatcher fieldHandler;
    /**
     * Set when a key 59 element begins and then filled by its properties and value. end plays the
     * same part for key 60.
     */
    private BookmarkStart bookmarkStart;
    private BookmarkEnd end;
    private Shape currentShape;
    /**
     * Both are reset at each key 123 begin. smartTagProperties is set only when a smart tag is
     * created for a key 125 value.
     */
    private String smartTagUri;
    private CustomXmlPropertyCollection smartTagProperties;
    /**
     * The parts of the custom XML attribute being read. They are cleared at each key 127 begin and
     * combined into one property when it ends.
     */
    private String xmlAttrNs;
    private String xmlAttrName;
    private String xmlAttrValue;
    /**
     * handleProperty and applyBookmarkStart select by position in this table, so reordering the
     * entries changes which case runs.
     */
    private static final KeywordTable tokenMap = new KeywordTable("",
            "\\xmlsdttregular", "", "", "", "", "\\xmlattr",
            "", "\\factoidname", "", "");

}
