package com.drarorel.tika.asp.words;

//View a Paragraph object as an outline entry.
final class ParagraphListItem implements OutlineEntry
{

    ParagraphListItem(Paragraph paragraph, ListItemRange listRange)
    {
        this.paragraph = paragraph;
        this.level = listRange.getLevel();
        this.firstNode = listRange.getFirstChild();
        this.lastNode = listRange.getLastChild();

        if (!listRange.isDefault())
        {
            if (firstNode == null)
                firstNode = paragraph.getFirstNonBlankChild();

            if (lastNode == null)
                lastNode = paragraph.getLastNonBlankChild();
        }
    }

    @Override
    public final CursorRange insertBookmark(String name) throws Exception
    {
        CursorRange labelRange = ensureLabelRange();
        if (labelRange == null)
            return null;

        {
            BookmarkStart bookmarkStart = new BookmarkStart(paragraph.getMainDocument(), name);
            BookmarkEnd bookmarkEnd = new BookmarkEnd(paragraph.getMainDocument(), name);

            if (labelRange.getStartPosition().getNode().getNodeType() == NodeType.PARAGRAPH)
            {
                ((Paragraph)labelRange.getStartPosition().getNode()).appendChild(bookmarkStart);
                ((Paragraph)labelRange.getStartPosition().getNode()).appendChild(bookmarkEnd);
            }
            else
            {
                insertBookmarkStart(labelRange.getStartPosition().getNode(), bookmarkStart);
                insertBookmarkEnd(labelRange.getEndPosition().getNode(), bookmarkEnd);
            }

            return Bookmark.computeRange(bookmarkStart, bookmarkEnd);
        }
    }

    private static void insertBookmarkStart(Node startNode, BookmarkStart bookmarkStart) throws Exception
    {
        for(; ; startNode = startNode.getParentNode())
        {
            if (startNode.getParentNode().getNodeType() == NodeType.PARAGRAPH)
            {
                startNode.getParentNode().insertBefore(bookmarkStart, startNode);
                break;
            }
        }
    }

    private static void insertBookmarkEnd(Node endNode, BookmarkEnd bookmarkEnd) throws Exception
    {
        for(; ; endNode = endNode.getParentNode())
        {
            if (endNode.getParentNode().getNodeType() == NodeType.PARAGRAPH)
            {
                endNode.getParentNode().insertAfter(bookmarkEnd, endNode);
                break;
            }
        }
    }

    //Represents the list level of this paragraph.
    @Override
    public final int getLevel()
    {
        return level;
    }

    @Override
    public final boolean getOmitPageNumber()
    {
        return false;
    }

    //Returns the paragraph of this list item.
    @Override
    public final Paragraph getParagraph()
    {
        return paragraph;
    }

    //Builds a detached range holding the list label and its separator.
    @Override
    public final CursorRange getLabelRange() throws Exception
    {
        if(!paragraph.hasOriginalListLabel()) return null;
        Run run = new Run(paragraph.getMainDocument(), com.drarorel.tika.asp.words.internal.MessageFormatter.normalize(com.drarorel.tika.asp.words.internal.MessageFormatter.join("", paragraph.getListLabel().getLabelText())),
                createLabelRunFormat());
        Paragraph labelParagraph;
        (labelParagraph = new Paragraph(paragraph.getMainDocument())).getParagraphFormat().setStyle(paragraph.getParagraphStyle(1));
        labelParagraph.appendChild(run);
        String tabOrSpace;
        {
            switch (paragraph.getListFormat().getListLevel().getTrailingCharacter())
            {
                case 0:
                    tabOrSpace = ControlChar.TAB;
                    break;
                case 1:
                case 2:
                    tabOrSpace = ControlChar.SPACE;
                    break;
                default:
                    throw new IllegalArgumentException();
            }
        }

        Run tabSpaceRun = new Run(paragraph.getMainDocument(), tabOrSpace, createLabelRunFormat());
        labelParagraph.appendChild(tabSpaceRun);

        return new CursorRange(run, tabSpaceRun);
    }

    private RunAttrCollection createLabelRunFormat()
    {
        //Get the run properties that we want to give this list label (leader) run.
        RunAttrCollection paraMarkRunProps = (RunAttrCollection)paragraph.getListLabel().buildRunAttrs(true, 8).deepClone();
        int[] keys = REMOVED_KEYS;
        int count = keys.length;

        for (int i = 0; i < count; i++)
        {
            int attrKey = keys[i];
            paraMarkRunProps.remove(attrKey);
        }
        return paraMarkRunProps;
    }

    private CursorRange ensureLabelRange() throws Exception
    {
        resolveLabelRange();
        return labelRange;
    }

    //Gets text of the item.
    @Override
    public final String getDocumentOutlineTitle() throws Exception
    {
        if(paragraph.getParagraphFormat().getOutlineLevel() == 9) return null;

        StringBuilder sb = new StringBuilder();
        //Text of the label range.
        CursorRange paraText = ensureLabelRange() != null ? ensureLabelRange() : CursorRange.EMPTY;
        String text = TextExtractor.extractTextKeepFields(paraText,true);
        text = com.drarorel.tika.asp.words.internal.MessageFormatter.normalize(text);
        text = com.drarorel.tika.asp.words.internal.MessageFormatter.replace(text, '\u000b', ' ');

        //Add list numbers.
        if (paragraph.hasOriginalListLabel())
            com.drarorel.tika.asp.words.internal.NodeUtils.append(sb, com.drarorel.tika.asp.words.internal.MessageFormatter.join("", paragraph.getListLabel().getLabelText()));

        //Add the separator only if there is text after the label.
        if (paragraph.hasOriginalListLabel() && !com.drarorel.tika.asp.words.internal.MessageFormatter.isNullOrEmpty(text))
        {
            {
                switch (paragraph.getListFormat().getListLevel().getTrailingCharacter())
                {
                    case 0:                         com.drarorel.tika.asp.words.internal.NodeUtils.append(sb, ControlChar.TAB);
                        break;
                    case 1:
                    case 2:
                        com.drarorel.tika.asp.words.internal.NodeUtils.append(sb, " ");
                        break;
                    default:
                        throw new IllegalArgumentException();
                }
            }
        }

        com.drarorel.tika.asp.words.internal.NodeUtils.append(sb, text);

        return sb.toString();
    }

    @Override
    public final boolean isInFieldCode()
    {
        return false;
    }

    private void resolveLabelRange() throws Exception
    {
        if (labelResolved)
            return;
        labelResolved = true;
        Node startNode = findStart();
        Node endNode = findEnd();
        if (startNode != null && endNode != null)
        {
            labelRange = new CursorRange(startNode, endNode);
            return;
        }
        if(!paragraph.hasOriginalListLabel()) return;

        // If the para mark is hidden, we don't show any label.
        if (paragraph.getParagraphBreakFont().getHidden())
            return;

        if(paragraph.getNextNonMarkupSibling() == null && paragraph.getParentSection().isLastChild()) return;
        // Otherwise use the entire paragraph.
        labelRange = new CursorRange(paragraph, paragraph);
    }

    private Node findStart() throws Exception
    {
        return findBoundary(1, firstNode, lastNode);
    }

    private Node findEnd() throws Exception
    {
        return findBoundary(-1, lastNode, firstNode);
    }

    private static Node findBoundary(int step, Node node, Node boundary) throws Exception
    {
        boolean atBoundary = false;
        int fieldLevel = 0;

        for (Node currentNode = node; currentNode != null && !atBoundary; atBoundary = currentNode == boundary, currentNode = step == 1 ? currentNode.getNextSiblingOrAncestor() : currentNode.getPreviousSiblingOrAncestor())
        {
            switch (currentNode.getNodeType())
            {
                case NodeType.GROUP_SHAPE:
                {
                    if (((GroupShape)currentNode).isInline())
                        return currentNode;
                    break;
                }
                case NodeType.SHAPE:
                {
                    if (((Shape)currentNode).isInline())
                        return currentNode;
                    break;
                }
                case NodeType.RUN:
                {
                    Run run = (Run)currentNode;

                    if (fieldLevel == 0 && !run.isDeletedOrHidden())
                    {
                        int wordPos = indexOfWordChar(run.getText(), step);
                        boolean hasChar = wordPos != -1;

                        if (hasChar)
                        {
                            setRunPosition(run, step, wordPos);
                            return run;
                        }
                    }
                    continue;
                }
                case NodeType.FIELD_START:
                {
                    if (step == 1 && isFieldBegin((FieldStart)currentNode, fieldLevel))
                        return currentNode;
                    ++fieldLevel;
                    break;
                }
                case NodeType.FIELD_SEPARATOR:
                {
                    --fieldLevel;
                    break;
                }
                case NodeType.FIELD_END:
                {
                    FieldEnd fieldEnd = (FieldEnd)currentNode;

                    if (!fieldEnd.hasSeparator())
                    {
                        boolean isFieldEnd = step == -1 && isFieldBegin(fieldEnd, fieldLevel);

                        if (isFieldEnd)
                            return currentNode;
                        --fieldLevel;
                    }
                    break;
                }
                case NodeType.OFFICE_MATH:
                {
                    return currentNode;
                }
                default:
                {
                    continue;
                }
            }
        }
        return null;
    }

    private static boolean isFieldBegin(FieldChar node, int fieldLevel)
    {
        return fieldLevel == 0 && AutoNumHelper.isListFieldType(node.getFieldType()) && !node.isDeletedOrHidden();
    }

    private static void setRunPosition(Run run, int step, int wordPos) throws Exception
    {
        if (step == 1)
            run.splitBefore(wordPos);
        else
            run.splitAfter(wordPos + 1);
    }

    private static int indexOfWordChar(String string, int step)
    {
        int end = -1;
        int pos;

        switch (step)
        {
            case 1:
                pos = 0;
                end = string.length();
                break;
            case -1:
                pos = string.length() - 1;
                break;
            default:
                throw new IllegalArgumentException("step");
        }

        boolean isFound = false;
        char[] wordChars = string.toCharArray();
        for(; pos != end && !(isFound = isTextChar(wordChars[pos])); pos += step);

        if (isFound)
            return pos;
        else
            return -1;
    }

    private static boolean isTextChar(char ch)
    {
        return !com.drarorel.tika.asp.words.internal.StringUtil2.isWhitespace(ch) && ch != '\f' && ch != '\u000e';
    }

    private Paragraph paragraph;
    private int level;
    private Node firstNode;
    private Node lastNode;
    private boolean labelResolved;
    private CursorRange labelRange;
    private static int[] REMOVED_KEYS = new int[]{30, 40};
}
