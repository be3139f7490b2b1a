/*
 * Reads editable-range groups from RTF into the content. beginElement creates an
 * EditableRangeStart or EditableRangeEnd, inserts it through the content sink and keeps it in a
 * field. The later value and property callbacks of the same group then fill in its id, columns and
 * editor. Texts read under key 52 are appended to the parser state and later looked up by index
 * when a range start names a single user, so those texts must arrive before the ranges that refer
 * to them.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

/**
 * Handles elements within the EditableRangeStart and EditableRangeEnd elements.
 */
final class EditableRangeHandler extends BodyElementHandler
{
    EditableRangeHandler(RtfReaderState context)
    {
        super(context);
    }

    /**
     * Called when the start of an element is encountered.
     */
    @Override
    final void beginElement(RtfToken token) throws Exception
    {
        switch (getCurrentKey().getType()) {
            case 53://permstart
                rangeStart = new EditableRangeStart(getDocument());
                getContentSink().insertEditableRangeStart(rangeStart);
                break;
            case 54://permend
                rangeEnd = new EditableRangeEnd(getDocument());
                getContentSink().insertEditableRangeEnd(rangeEnd);
                break;
            default:
                super.beginElement(token);
                break;
        }
    }

    /**
     * Called when a control word is encountered for an element.
     */
    @Override
    final void handleProperty(RtfToken token) throws Exception
    {
        // Properties are used only inside a permstart group; inside permend they are dropped.
        switch (getCurrentKey().getType()) {
            case 53://permstart
                handleStartProperty(token);
                break;
            case 54://permend
                break;
            default:
                super.handleProperty(token);
                break;
        }
    }

    /**
     * Contains the control words used for editable range information.
     */
    private static final KeywordTable controlWords = new KeywordTable("\\bkmkcolf",
            "\\bkmkcoll");
    private EditableRangeStart rangeStart;
    private EditableRangeEnd rangeEnd;

    private void handleStartProperty(RtfToken token) throws Exception
    {
        switch (controlWords.indexOf(token.getName())) {
            case 0:
                rangeStart.setFirstColumn(token.readParam());
                break;
            case 1:
                // The last-column parameter is stored one lower, so \bkmkcoll5 sets last column 4.
                rangeStart.setLastColumn(token.readParam() - 1);
                break;
            default:
                break;
        }
    }

    /**
     * Expects exactly 16 characters; anything else throws IllegalArgumentException before the
     * range start is changed.
     */
    private void parseRangeStart(String rangeStartValue)
    {
        if (rangeStartValue.length() != 16) {
            throw new IllegalArgumentException("incorrect EditableRangeStartValue format");
        }

        int group = EditableRangeValues.parseEditorGroup(rangeStartValue.substring(0, 4));
        HexReader reader = new HexReader(rangeStartValue);
        // The first byte minus one is the index into the texts collected under key 52; a first
        // byte of 3 selects index 2, the third collected text.
        int userId = (reader.readByte() & 0xff) - 1;
        reader.readBytes(3);
        short id = reader.readShort();
        // Integer.MIN_VALUE from parseEditorGroup means the first four characters give no group,
        // so the range goes to the single user found by index; otherwise the single user is set to
        // an empty string.
        if (group != Integer.MIN_VALUE) {
            rangeStart.setEditorGroup(group);
            rangeStart.setSingleUser("");
        }
        else {
            rangeStart.setEditorGroup(0);
            rangeStart.setSingleUser(readerState.getParserState().get(userId));
        }
        rangeStart.setId(id);
    }

    private void parseRangeEnd(String rangeEndValue)
    {
        if (rangeEndValue.length() != 16) {
            throw new IllegalArgumentException("incorrect EditableRangeEndValue format");
        }
        HexReader reader = new HexReader(rangeEndValue);
        // The first four bytes are skipped; only the short after them is used as the id.
        reader.readInt();
        short id = reader.readShort();
        rangeEnd.setId(id);
    }

    @Override
    final void handleValue(RtfToken token) throws Exception
    {
        switch (getCurrentKey().getType()) {
            case 52:
                readerState.getParserState().add(token.getText());
                break;
            case 53://permstart
                parseRangeStart(token.getText());
                break;
            case 54://permend
                parseRangeEnd(token.getText());
                break;
            default:
                super.handleValue(token);
                break;
        }
    }

    /**
     * Determines the handler to handle the specified element.
     */
    @Override
    final ElementHandler createChildHandler(HandlerKey key) throws Exception
    {

        // Returning this for keys 52 to 54 brings their begin, value and end events back to this
        // instance, which holds rangeStart and rangeEnd between calls.
        switch (key.getType()) {
            case 53://	permstart
            case 54://permend
            case 52:
                return this;
            default:
                return super.createChildHandler(key);
        }
    }

}
