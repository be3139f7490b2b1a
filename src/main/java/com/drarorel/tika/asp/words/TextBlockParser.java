/*
 * Parses the lines of an InputSourceReader into child Markdown nodes. For each line it asks the
 * ByteCodeCache for a node at the current position and lets an open list item re-parse past its
 * indentation. A node with action 2 only adds its type to the cache and the same position is
 * searched again. Other nodes are appended unless accepts claims them, the cache is reset, and the
 * position advances by the node's length. A node of type 10 or 11 moves on to the next line. At
 * the end a trailing type-11 node is removed and field parsers among the children are processed.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.InputSourceReader;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;

final class TextBlockParser extends MarkdownContainerNode
{
    @Override
    final boolean matches(String line, int position)
    {
        return false;
    }

    final void parseLines(InputSourceReader reader) throws Exception
    {

        MarkdownNode node;
        String line;
        int position;
        line = reader.readLine();

        position = 0;
        while (line != null)
        {
            // Uses whatever types the cache has gathered since its last reset.
            this.currentNode = lineParser.find(line, position);

            if (this.currentNode == null)
                throw new IllegalStateException("Cannot parse a line of text.");

            // May replace currentNode with a node found further into the line.
            ListItemNode listItem = parseListItem(line, position);

            boolean accepted = accepts(this.currentNode);

            if (this.currentNode.getAction() == 2)
            {
                // Position and line are left unchanged, so the next pass searches the same spot
                // with the added type.
                lineParser.add(this.currentNode.getType());
            }
            else
            {
                if (!accepted)
                    this.appendNode(this.currentNode);

                // Clears the action 3 that parseListItem set, so the item can re-parse a later
                // line; while only action-2 nodes arrive, it stays at 3.
                if (listItem != null)
                    listItem.setAction(0);

                lineParser.reset();
                // A node of length 3 found at position 0 makes the next search start at 3.
                position += this.currentNode.getLength();

                line.length();

                // a newline node ends the current line
                if (this.currentNode.getType() == 11 || this.currentNode.getType() == 10)
                {
                    // A null line ends the loop.
                    line = reader.readLine();
                    position = 0;
                }
            }
        }

        // Remove the trailing newline node.
        if ((node = this.getLastNode()) != null &&
                node.getType() == 11)
            node.remove();

        // Runs only after every line is consumed and the trailing newline is removed.
        finalizeNode(this);
    }

    // Re-parses the line past the indentation of the nearest open list item.
    private ListItemNode parseListItem(String line, int startIndex)
    {
        // Starts from the last node of type 22 or 23; a null result skips the loop and returns
        // null.
        ListItemNode listItem = (ListItemNode) findLastNodeByMatch((byte) 22, (byte) 23);

        while (listItem != null && listItem.getAction() != 3)
        {
            // Passes over an item that has a marker child but no enabled type-16 child, or whose
            // content column is greater than the current node's leading width.
            if (listItem.hasMarkerChild() && listItem.findEnabledOfType((byte) 16, false) == null || this.currentNode.getLeadingWidth() < listItem.getContentColumn())
            {
                listItem = (ListItemNode) listItem.findEnabledSibling(true, (byte) 22, (byte) 23);
                continue;
            }
            int widthOffset = MarkdownUtils.getWidthOffset(line, startIndex, listItem.getContentColumn());

            // Replaces the node found at startIndex with one found past the item's indentation.
            this.currentNode = this.lineParser.find(line, startIndex + widthOffset);
            if (this.currentNode == null)
            {
                throw new IllegalStateException("Cannot parse a line of text inside a list item.");
            }

            // The skipped text is put before the new node's leading space; with startIndex 0 and
            // widthOffset 2 on "  foo", "  " goes in front.
            this.currentNode.setLeadingSpace(MessageFormatter.format("{0}{1}", line.substring(startIndex, startIndex + widthOffset), this.currentNode.getLeadingSpace()));
            listItem.setAction(3);
            break;
        }
        // Returns the re-parsed item, an item already at action 3 without re-parsing it, or null
        // when no item qualified.
        return listItem;
    }

    private void appendNode(MarkdownNode node)
    {
        byte nodeType = node.getType();

        // Line-end nodes of type 10 and 11 are never added here.
        if (nodeType != 10 && nodeType != 11)
            this.appendChild(node);
    }

    private static void finalizeNode(MarkdownNode node)
    {
        AbstractFieldParser abstractFieldParser;
        MarkdownContainerNode containerNode2;

        // A field parser is processed and its children are not visited; other containers recurse
        // into each child.
        if ((abstractFieldParser = NodeUtils.safeCast(node, AbstractFieldParser.class)) != null)
        {
            abstractFieldParser.processText();
            return;
        }

        if ((containerNode2 = NodeUtils.safeCast(node, MarkdownContainerNode.class)) != null)
            for (MarkdownNode childNode : containerNode2)
                finalizeNode(childNode);
    }


    @Override
    final int getKind()
    {
        return 3;
    }

    @Override
    final byte getType()
    {
        return (byte) 0;
    }


    /**
     * Gathers the types of action-2 nodes until reset after a node is consumed.
     */
    private ByteCodeCache lineParser = new ByteCodeCache();

    private MarkdownNode currentNode;
}
