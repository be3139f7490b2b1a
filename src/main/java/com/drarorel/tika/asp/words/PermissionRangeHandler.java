/*
 * Builds the start and end nodes of the ranges described in the class comment and fills them from
 * the group's tokens. beginElement creates a node with blank name and author and
 * DateValue.MIN_VALUE, keeps it in a field and inserts it into the content sink; column control
 * words and the group text then fill that same node. Because createChildHandler returns this for
 * all four keys, the fields persist across nested groups, and a node must exist before its
 * properties or text arrive. An end node gets its id only by looking up, by name, a start already
 * in the document.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

/**
 * Handles the four move-range groups, keyed 55 to 58: 55 and 56 the start and end of a move-to
 * range (node types 15 and 16), 57 and 58 those of a move-from range (13 and 14). Keys 55 and 57
 * build range starts, which carry name, author and date, and keys 56 and 58 build range ends.
 * Each node is filled in by later property and value tokens of the same group.
 */
final class PermissionRangeHandler extends BodyElementHandler
{
    /**
     * Set when a key 55 group opens and read by that key's property and value handling; replaced
     * whenever a new 55 group opens.
     */
    private RangeMarkerNode rangeStartElement;
    /**
     * Node for key 56; its id stays as constructed until resolveRangeId finds a match.
     */
    private IdentifiedNode rangeStartMarker;
    /**
     * The key 57 and 58 pair, kept and used in the same way as the two fields above.
     */
    private RangeMarkerNode rangeEndElement;
    private IdentifiedNode rangeEndMarker;

    PermissionRangeHandler(RtfReaderState readerState)
    {
        super(readerState);
    }

    @Override
    final void beginElement(RtfToken token) throws Exception
    {
        switch (getCurrentKey().getType())
        {
            case 55:
                // Name, author and date start empty or minimal and are filled later by
                // applyRangeName; a group without valid text keeps them.
                rangeStartElement =
                        new VisitableLeafNode(getDocument(),
                                                0,
                                                "",
                                                "",
                                                DateValue.MIN_VALUE,
                                                2);
                // Starts and ends reach the sink through different calls: insertRevisionMark for
                // nodes with name and author, insertPermission for the plain end markers.
                getContentSink().insertRevisionMark(rangeStartElement);
                break;
            case 56:
                rangeStartMarker = new VisitableLeafNodeB(getDocument(), 0, 2);
                getContentSink().insertPermission(rangeStartMarker);
                break;
            case 57:
                rangeEndElement =
                        new MoveToMarker(getDocument(),
                                               0,
                                               "",
                                               "",
                                               DateValue.MIN_VALUE,
                                               2);
                getContentSink().insertRevisionMark(rangeEndElement);
                break;
            case 58:
                rangeEndMarker = new MoveToEnd(getDocument(), 0, 2);
                getContentSink().insertPermission(rangeEndMarker);
                break;
            default:
                super.beginElement(token);
        }
    }

    @Override
    final void handleProperty(RtfToken token) throws Exception
    {
        switch (getCurrentKey().getType())
        {
            case 55:
                PermissionRangeHandler.applyRangeColumn(token,
                        rangeStartElement);
                break;
            case 57:
                applyRangeColumn(token, rangeEndElement);
                break;
            default:
                super.handleProperty(token);
        }
    }

    private static void applyRangeColumn(RtfToken token,
                                         RangeMarkerNode rangeElement) throws Exception
    {
        // Any other keyword is ignored, and readParam is called only for the two matched names.
        switch (columnKeywords.indexOf(token.getName()))
        {
            case 0: // \bkmkcolf
                rangeElement.setFirstColumn(token.readParam());
                break;
            case 1: // \bkmkcoll
                // The last column is stored one lower than the parameter, so \bkmkcoll3 gives 2,
                // while \bkmkcolf3 stores 3.
                rangeElement.setLastColumn(token.readParam() - 1);
                break;
        }
    }

    private void applyRangeName(String value, RangeMarkerNode rangeMarker)
    {
        String[] builder = MessageFormatter.split(value, null);

        // Text that does not split into exactly two parts leaves the marker unchanged.
        if (builder.length == 2)
        {
            rangeMarker.setName(builder[0]);
            // Author details
            HexReader reader = new HexReader(builder[1]);
            short authorId = reader.readShort();
            rangeMarker.setAuthor(getReaderState().getAuthorList().get(authorId));
            rangeMarker.setRevisionState(RtfUtils.unpackDate(reader.readInt()));
        }
    }

    private void resolveRangeId(String value,
                                IdentifiedNode marker,
                                int type) throws Exception
    {
        // Ends are matched to starts by name and a type number, 1 for key 56 and 0 for key 58;
        // when nothing matches, the id is left as it was.
        RangeMarkerNode match = NodeFinder.findMarkerByName(getDocument(),
                value,
                type);

        if (match != null)
        {
            marker.setId(match.getId());
        }

    }

    @Override
    final void handleValue(RtfToken token) throws Exception
    {
        switch (getCurrentKey().getType())
        {
            case 55:
                applyRangeName(token.getText(), rangeStartElement);
                break;
            case 56:
                resolveRangeId(token.getText(), rangeStartMarker, 1);
                break;
            case 57:
                applyRangeName(token.getText(), rangeEndElement);
                break;
            case 58:
                resolveRangeId(token.getText(), rangeEndMarker, 0);
                break;
            default:
                super.handleValue(token);
        }
    }

    @Override
    final ElementHandler createChildHandler(HandlerKey style) throws Exception
    {
        ElementHandler handler;

        // All four keys keep this handler so the fields above stay reachable; other keys get the
        // base class's handler.
        switch (style.getType())
        {
            case 55:
            case 56:
            case 57:
            case 58:
                return this;
            default:
                handler = super.createChildHandler(style);
        }
        return handler;
    }

    private static final KeywordTable columnKeywords =
            new KeywordTable("\\bkmkcolf", "\\bkmkcoll");

}
