package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Matcher2;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.RegexPattern;
import com.drarorel.tika.asp.words.internal.CharClasses;
import com.drarorel.tika.asp.words.internal.StreamUtil;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

final class ReplaceVisitor extends DocumentVisitor
{
    ReplaceVisitor(Node fromNode, String pattern, String replacement, FindReplaceOptions 
        findReplaceOptions)
    {
        this(fromNode, createPattern(pattern, findReplaceOptions), replacement, 
            findReplaceOptions);
    }

    ReplaceVisitor(Node fromNode, RegexPattern pattern, String replacement,
        FindReplaceOptions findReplaceOptions)
    {
        mOptions = findReplaceOptions;

        mRootNode = fromNode;
        mDocument = fromNode.getDocument();

        // Unescape the search pattern; it must not end up empty.
        String pureText;
        if (!StringUtil2.isNotEmpty(pureText = unescapeReplacement(pattern.toString())))
            throw new IllegalArgumentException("The search string cannot be null or empty.");
        
        // Build the pattern from the unescaped text with the options of the original pattern.
        mPattern = new RegexPattern(pureText, pattern.getOptions());
        
        // Unescape the replacement.
        mReplacement = unescapeReplacement(replacement);
    }

    /**
    * Replaces all occurrences of the specified pattern with the replacement.
    */
    final int replaceAll() throws Exception
    {
        return replaceInNode(mRootNode);
    }

    /**
    * Sorts the header/footer nodes of each section into the order given by the header/footer comparator.
    * Nodes before the first header/footer keep their place; other nodes follow the headers/footers
    * of the section they come after.
    */
    private static void sortHeaderFooters(ArrayList<Node> nodes)
    {
        ArrayList sorted = new ArrayList();
        NodeUtils.addAll(sorted, nodes);
        nodes.clear();

        Section section = null;
        ArrayList headerFooters = new ArrayList();
        int lastIndex = -1;

        for (int i = 0; i < sorted.size(); i++)
        {
            Node node = (Node)sorted.get(i);
        
            if (node.getNodeType() == NodeType.HEADER_FOOTER/*HeaderFooter*/)
            {
                HeaderFooter headerFooter = (HeaderFooter)node;
                if (section!=null && headerFooter.getParentSection() != section)
                {
                    Collections.sort(headerFooters, new HeaderFooterComparator(section.getPageSetup().getDifferentFirstPageHeaderFooter()));
                    NodeUtils.addAll(nodes, headerFooters);

                    // Add the other nodes found since the first header/footer of the previous section.
                    addNonHeaderFooters(sorted, lastIndex + 1, i - 1, nodes, 4/*HeaderFooter*/);

                    headerFooters.clear();
                    lastIndex = i;
                }
                else if (lastIndex < 0)
                    lastIndex = i;

                NodeUtils.add(headerFooters, headerFooter);
                section = headerFooter.getParentSection();
            }

            // No headers/ footers yet, add elements as is.
            if (section == null)
                NodeUtils.add(nodes, node);
        }

        if (headerFooters.size() > 0)
        {
            Collections.sort(headerFooters, new HeaderFooterComparator(section.getPageSetup().getDifferentFirstPageHeaderFooter()));
            NodeUtils.addAll(nodes, headerFooters);
            addNonHeaderFooters(sorted, lastIndex + 1, sorted.size() - 1, nodes, 4/*HeaderFooter*/);
        }
    }

    /// <summary>
    /// Scans through all text in the specified node to find matching sequences and replaces them with the supplied string.
    /// </summary>
    private int replaceInNode(Node node) throws Exception
    {
        if (node.getNodeType() == NodeType.STRUCTURED_DOCUMENT_TAG/*StructuredDocumentTag*/)
            updateXmlMapping((StructuredDocumentTag)node);

        mTextMap = new FindReplaceNodeCollector(node, mOptions);

        if (mTextMap.getText().length() == 0 && mTextMap.getCollectedNodes().size() == 0)
            return 0;

        int replaceCount = 0;

        if (isSplitMode())
        {
            int pos = 0;

            for (int i = 0; i < mTextMap.getMatchPositions().getCount(); i++)
            {
                int matchPos = mTextMap.getMatchPositions().get(i);
                String text = mTextMap.getText().substring(pos, pos + (matchPos - pos + 1));
                replaceCount += replaceMatches(text, pos);
                pos = matchPos + 1;
            }
        }
        else
            replaceCount = replaceMatches(mTextMap.getText(), 0);
        
        // Now process more nodes and add the number of replacements in them.
        // Header/footer nodes are sorted before performing the replace operations.
        ArrayList collectedNodes = mTextMap.getCollectedNodes();
        sortHeaderFooters(collectedNodes);

        for (Node collectedNode : (ArrayList<Node>)collectedNodes )
            replaceCount += replaceInNode(collectedNode);

        return replaceCount;
    }

    private int replaceMatches(String text, int textOffset) throws Exception
    {
        // Find all matches in the text.
        Matcher2 output = mPattern.matchAll(text);

        int step = isForward() ? 1 : -1;
        int startIndex = isForward() ? 0 : (output.getCount() - 1);
        int i;
        int remaining;
        int replaceCount = 0;
        for (i = startIndex, remaining = output.getCount(); remaining>0;
            i += step, remaining--)
        {
            int replacing = 0;
            int matchStart = output.getMatch(i).getIndex() + textOffset;

            String curReplacement = mReplacement;
            if (getReplacingCallback() != null)
            {
                Node curNode = mTextMap.nodeAt(matchStart);
                int startIndexInNode = matchStart - mTextMap.startOfNodeAt(matchStart);

                ReplacingArgs args = new ReplacingArgs(output.getMatch(i), curNode, startIndexInNode, curReplacement);

                replacing = getReplacingCallback().replacing(args);
                curReplacement = unescapeReplacement(args.getReplacement());
            }

            // Check the whole words only restriction.
            if (isWholeWordsOnly() && !isWholeWord(matchStart, output.getMatch(i).getLength()) )
                replacing = 1;

            //'Stop'
            if (replacing == 2)
                break; 
            // Skip this match.
            else if (replacing == 1)
                continue;
            // Perform replacement on this match.
            else
            {
                if (isUseSubstitutions())
                    curReplacement = output.getMatch(i).replaceFirst(curReplacement);

                replaceRange(curReplacement, matchStart, output.getMatch(i).getLength());
                replaceCount++; 
            }
        }

        return replaceCount;
    }

    /// <summary>
    /// Returns true if the match is a whole word, false otherwise.
    /// </summary>
    private boolean isWholeWord(int matchStart, int matchLength)
    {
        // Check the first character before the match.
        if (matchStart > 0 && !isWordBoundary(mTextMap.getText().charAt(matchStart - 1)))
            return false;
        
        // Check character at the end of the match.
        if (matchStart + matchLength < mTextMap.getText().length()
            && !isWordBoundary(mTextMap.getText().charAt(matchStart + matchLength)))
            return false;
            
        return true;
    }

    /// <summary>
    /// Determines whether character is within a set of punctuation and break whitespace 
    /// characters that separate words.
    /// </summary>
    private static boolean isWordBoundary(char ch)
    {
        switch (ch)
        {
            case ' ':
            case '\t':
            case '\ue00d':
            case '\ue00f':
            case '\ue010':
                return true;
        }
        
        if ("`~!@#$%^&*()-=+[{]}\\|;:'\",.<>/?".contains(Character.toString(ch)))
            return true;
        
        return false;
    }

    private static void addNonHeaderFooters(ArrayList<Node> sourceNodes, int startIndex, int endIndex,
        ArrayList<Node> destNodes, int nodeTypeToSkip)
    {
        for (int i = startIndex; i <= endIndex; i++)
        if (sourceNodes.get(i).getNodeType() != nodeTypeToSkip)
            NodeUtils.add(destNodes, sourceNodes.get(i));
    }

    /// <summary>
    /// Updates the value in the XML part that this structured document tag binds to using
    /// regular expression matching.
    /// </summary>
    private void updateXmlMapping(StructuredDocumentTag sdt) throws Exception
    {
        String value = sdt.getXmlMapping().getValue();
        if (StringUtil2.isNotEmpty(value))
        {
            String newValue = mPattern.replace(value, mReplacement);
            if (!MessageFormatter.areEqual(newValue, value))
                sdt.getXmlMapping().setValue(newValue);
        }
    }

    /// <summary>
    /// Replaces the matched sequence with the specified substring by building up the new node(s) of the match.
    /// </summary>
    private void replaceRange(String replacement, int startIndex, int length) throws Exception
    {
        Node curNode = mTextMap.nodeAt(startIndex);

        if (curNode.getParentNode() instanceof SmartTag)
            unwrapSmartTags(curNode);

        if (curNode.getNodeType() == NodeType.RUN/*Run*/)
        {
            int startIndexInNode = mTextMap.startOfNodeAt(startIndex);
            int splitIndex = startIndex - startIndexInNode;
            if (splitIndex > 0)
            {
                Run run = (Run)curNode;
            
                // Split the run and insert the split off fragment before the current node. Splitting
                // at location 0 does not need to be done in this case.
                DocumentScope scope = new DocumentScope(mDocument);
                Run leftRun;
                try
                {
                    leftRun = run.splitBefore(splitIndex);
                }
                finally
                {
                    scope.dispose();
                }

                mTextMap.replaceNodeAt(startIndexInNode, startIndexInNode, leftRun);
                mTextMap.insertNodeAt(startIndexInNode + splitIndex, run);
            }
        }
        
        insertTextWithSymbols(startIndex, replacement);
        deleteMatchedText(startIndex, mTextMap.getText().substring(startIndex, startIndex + length));
    }


    /// <summary>
    /// Replaces the text at the specified location with the replacement substring. Any control
    /// characters in the replacement string will be converted to nodes of the required type.
    /// The specified curNode at the location may be updated.
    /// </summary>
    private void insertTextWithSymbols(int insertLoc, String replacement) throws Exception
    {
        Node curNode = mTextMap.nodeAt(insertLoc);

        StringBuilder sb = new StringBuilder(replacement.length());

        // Insert the replacement one character at a time.
        for (int i = 0; i < replacement.length(); i++)
        {
            char ch = replacement.charAt(i);

            if (isSpecialChar(ch))
            {
                // Any accumulated plain text must first be inserted as a run into the specified
                // location. The current node may be changed appropriately.
                if (sb.length() > 0)
                {
                    curNode = insertRun(curNode, sb.toString(), insertLoc);
                    sb.setLength(0);
                }

                handleSpecialChar(curNode, ch);
                continue;
            }

            sb.append(ch);
        }

        if (sb.length() > 0)
            insertRun(curNode, sb.toString(), insertLoc);
    }

    /// <summary>
    /// Inserts a new run into the document with specified text.
    /// Returns the specified or newly inserted node and its properties derived from the character locations as well as
    /// run properties stored in the find/replace options.
    /// </summary>
    private Node insertRun(Node node, String runText, int insertLocation) throws Exception
    {
        // Clone the run style of any pre-existing text here.
        RunAttrCollection curRunPr;
        RunAttrCollection runPr;

        InlineRunContext irc = NodeUtils.asType(node, InlineRunContext.class);
        if (irc != null)
        {
            curRunPr = (RunAttrCollection)irc.getRunPr_IInline().deepClone();
            runPr = curRunPr;
            mOptions.getFontOptions().copyAllTo(runPr);
        }
        else
        {
            curRunPr = mOptions.getFontOptions();
            runPr = (RunAttrCollection)curRunPr.deepClone();
        }

        if (hasSpecialMarks(runText))
            runPr.set(265, BoolEx.TRUE);

        Node insertedNode;
        if (node.getNodeType() == NodeType.RUN/*Run*/)
        {
            DocumentScope scope = new DocumentScope(mDocument);
            Run toReplace;
            Run run;
            try
            {
                run = (Run)node.getParentNode().insertAfter(node.deepClone(false), node);

                toReplace = (Run)node;
                toReplace.setText(runText);
                toReplace.setRunProperties(runPr);
            }
            finally
            {
                scope.dispose();
            }

            if (mDocument.isSaveReady() )
                ChangeTracker.markInsertRevision(toReplace, mDocument.getMainDocumentOrGlossary().getRevisionAuthorInfo());

            mTextMap.replaceNodeAt(insertLocation, insertLocation, run);
            insertedNode = run;
        }
        else
        {
            Run run = new Run(mDocument, runText, runPr);
            if (node.getLayoutLevel() == 6/*InlineLevel*/)
                node.getParentNode().insertBefore(run, node);
            else
            {
                if (node.getNodeType() == NodeType.PARAGRAPH/*Paragraph*/)
                {
                    Paragraph para = (Paragraph)node;
                    para.appendChild(run);
                }
            }
            insertedNode = node;
        }

        return insertedNode;
    }

    /// <summary>
    /// Returns true if the specified string contains special characters of type 1 or 2.
    /// Will return false if even a single character is found that is neither special nor neutral.
    /// </summary>
    private static boolean hasSpecialMarks(String text)
    {
        boolean hasSpecialMarks = false;
        
        for (int i = 0; i < text.length(); i++)
        {
            char ch = text.charAt(i);
            int charType = CharClasses.getBidiCategory(ch);

            boolean isSpecialCharInPattern = charType == 1 || charType == 2;
            hasSpecialMarks |= isSpecialCharInPattern;

            if (!isSpecialCharInPattern && !StreamUtil.isNeutralChar(ch))
                return false;
        }
        
        return hasSpecialMarks;
    }

    // ********************* Methods for handling the special characters *********************

    /// <summary>
    /// Handles the specified special character appropriately.
    /// Inserted text is inserted after the cur node.
    /// </summary>
    private void handleSpecialChar(Node curNode, char ch) throws Exception
    {
        switch (ch)
        {
            case '\ue00d': // paragraph break
                splitParagraph(curNode);
                break;
            case '\ue00f': // section break
                splitSection(curNode);
                break;
        }
    }

    /// <summary>
    /// Splits the specified node's parent paragraph into two exactly at the location of the node.
    /// curNode is assumed to be either the last child of the paragraph
    /// or a run somewhere in the middle of the paragraph.
    /// </summary>
    private void splitParagraph(Node curNode) throws Exception
    {
        // Don't split a paragraph if it is inside a block-level SDT.
        if (!isOutsideSdt(curNode))
            return;
        
        Paragraph para = (curNode.getNodeType() == NodeType.PARAGRAPH/*Paragraph*/)
            ? (Paragraph)curNode
            : NodeUtils.asType(curNode.getAncestor(NodeType.PARAGRAPH/*Paragraph*/), Paragraph.class);
        Paragraph newPara = (para != null)
            ? new Paragraph(mDocument, (ParagraphAttrCollection)para.getParagraphProperties().deepClone(), (RunAttrCollection)para.getParagraphBreakRunProperties().deepClone())
            : new Paragraph(mDocument, (ParagraphAttrCollection)mOptions.getParagraphOptions().deepClone(), (RunAttrCollection)mOptions.getFontOptions().deepClone());

        mOptions.getParagraphOptions().copyAllTo(newPara.getParagraphProperties());
        
        switch (curNode.getLayoutLevel())
        {
            // Block node: insert the new paragraph before it and move all its children into the new paragraph.
            case 3/*Block*/:
                Paragraph p = (Paragraph)curNode;
                curNode.getParentNode().insertBefore(newPara, curNode);
                while (p.hasChildNodes())
                    newPara.appendChild(p.getFirstChild());
                
                break;
            // Inline node: move the nodes of its paragraph up to it into the new paragraph.
            case 6/*InlineLevel*/:
                Paragraph curPara = ((Run)curNode).getParentParagraph();
                curPara.getParentNode().insertBefore(newPara, curPara);
                newPara.moveRangeBefore(curPara.getFirstChild(), curNode, null);
                break;
        }
    }

    /// <summary>
    /// Unwraps SmartTag nodes around a particular character in the document that point to
    /// the given node until the character is directly within a Paragraph.
    /// </summary>
    private static void unwrapSmartTags(Node curNode) throws Exception
    {
        /**
        * The specified node may be wrapped in some SmartTags.
        * Unwrap them until it is directly in a Paragraph.
        */
        while (curNode.getParentNode().getNodeType() != NodeType.PARAGRAPH/*Paragraph*/)
        {
            CompositeNode outerSmartTag = curNode.getParentNode();
            CompositeNode parentSmartTag = outerSmartTag.getParentNode();
            parentSmartTag.moveRangeBefore(outerSmartTag.getFirstChild(), null, outerSmartTag.getNextSibling());
            outerSmartTag.remove();
        }
    }

    /// <summary>
    /// Splits a section and moves all the nodes preceding the cur node into a new section.
    /// </summary>
    private void splitSection(Node curNode) throws Exception
    {
        // Sections are only split when the node is not inside one of the excluded ancestor types.
        if (!isInMainBody(curNode))
            return;
        
        Section newSection = new Section(mDocument);
        newSection.appendChild(new Body(mDocument));
        Section oldSection = (Section)curNode.getAncestor(NodeType.SECTION/*Section*/);

        // Insert the new section into the document tree before the old one.
        oldSection.getParentNode().insertBefore(newSection, oldSection);

        /**
        * All the nodes preceding the cur one in the section should be moved to the 
        * new one. If the split happened in the middle of a paragraph, the paragraph as well
        * as any preceding nodes should be moved to the new section. 
        */
        switch (curNode.getLayoutLevel())
        {
            case 3/*Block*/:
                // Directly split at the paragraph level - just move all the necessary nodes into 
                // the new section.
                newSection.getBody().moveRangeBefore(oldSection.getBody().getFirstChild(), curNode, null);

                Paragraph para = new Paragraph(mDocument);
                newSection.getBody().appendChild(para);
                Paragraph curPara = (Paragraph)curNode;
                while (curPara.hasChildNodes())
                    para.appendChild(curPara.getFirstChild());
                break;

            case 6/*InlineLevel*/:
                splitParagraph(curNode);
                // splitParagraph inserts another paragraph with nodes up to curNode before the
                // paragraph of curNode. Move the nodes up to and including it into the new section.
                Node lastNode = curNode.getParentNode().getPreviousSibling();
                newSection.getBody().moveRangeBefore(oldSection.getBody().getFirstChild(), lastNode.getNextSibling(), null);
        
                break;
        }
    }

    /// <summary>
    /// Determines whether a node is outside any SDT of level 1.
    /// </summary>
    private static boolean isOutsideSdt(Node node)
    {
        Node parentNode = node.getParentNode();

        while (parentNode != null)
        {
            switch (parentNode.getNodeType())
            {
                case NodeType.STRUCTURED_DOCUMENT_TAG/*StructuredDocumentTag*/:
                    StructuredDocumentTag sdtNode = (StructuredDocumentTag)parentNode;
                    if (sdtNode.getLevel() == 1)
                        return false;
        
                    parentNode = parentNode.getParentNode();
                    break;
                default:
                    parentNode = parentNode.getParentNode();
                    break;
            }
        }

        return true;
    }

    /// <summary>
    /// Determines whether a node is inside the main body section or not.
    /// </summary>
    private static boolean isInMainBody(Node node)
    {
        Node parentNode = node.getParentNode();

        while (parentNode != null)
        {
            switch (parentNode.getNodeType())
            {
                case NodeType.HEADER_FOOTER/*HeaderFooter*/:
                case NodeType.CELL:
                case NodeType.GROUP_SHAPE:
                case NodeType.SHAPE:
                case NodeType.COMMENT:
                case NodeType.STRUCTURED_DOCUMENT_TAG/*StructuredDocumentTag*/:
                    return false;
                default:
                    parentNode = parentNode.getParentNode();
                    break;
            }
        }

        return true;
    }

    /// <summary>
    /// Deletes the text from the specified start of range up to the length of the retrieved text,
    /// and any node related to it.
    /// Special characters are handled appropriately.
    /// </summary>
    private void deleteMatchedText(int startIndex, String deleteText) throws Exception
    {
        StringBuilder sb = new StringBuilder(deleteText.length());
        int index = startIndex;

        for (int i = 0; i < deleteText.length(); i++)
        {
            char ch = deleteText.charAt(i);

            if (isSpecialChar(ch))
            {
                // Perform the delete on any accumulated plain text.
                if (sb.length() > 0)
                    deleteTextRange(index, sb.length());

                // Handle the special character, moving the index to where the next character
                // of plain text will be. The handling helps determine whether the special 
                // character needs to be preserved or not.
                handleSpecialCharAt(index + sb.length(), ch);

                index += sb.length() + 1;
                sb.setLength(0);
                continue;
            }

            sb.append(ch);
        }

        // Perform the delete on any trailing plain text.
        if (sb.length() > 0)
            deleteTextRange(index, sb.length());
    }

    /// <summary>
    /// Removes the specified range numCharactersToDelete from the document. 
    /// Assumed to fail if any special characters are present in the range.
    /// </summary>
    private void deleteTextRange(int startIndex, int numCharactersToDelete) throws Exception
    {
        int charsRemaining = numCharactersToDelete;

        while (charsRemaining > 0)
        {
            Run curRun = (Run)mTextMap.nodeAt(startIndex);

            // This entire run is included in the range of text to be deleted.
            if (curRun.getTextLength() <= charsRemaining)
            {
                charsRemaining -= curRun.getTextLength();
                startIndex += curRun.getTextLength();

                curRun.setText("");

                // Run might be a child of a smart tag, remove it if now empty.
                SmartTag parentSmartTag = NodeUtils.asType(curRun.getParentNode(), SmartTag.class);
                curRun.remove();

                if (parentSmartTag != null && parentSmartTag.getCount() == 0)
                    parentSmartTag.remove();

                // Go find another run with text to remove.
                continue;
            }

            // Only the leading part of this run is deleted: split it off and remove it.
            if (curRun.getParentNode() instanceof SmartTag)
                unwrapSmartTags(curRun);
            
            DocumentScope scope = new DocumentScope(mDocument);
            Run leftRun;
            try
            {
                leftRun = curRun.splitBefore(charsRemaining);
            }
            finally
            {
                scope.dispose();
            }
            mTextMap.replaceNodeAt(startIndex, startIndex, leftRun);
            mTextMap.insertNodeAt(startIndex + charsRemaining, curRun);
            leftRun.remove();

            charsRemaining = 0;
        }
    }

    /// <summary>
    /// Determines how to handle the special character and performs action on the node 
    /// to preserve any character or element that needs to be kept.
    /// </summary>
    private void handleSpecialCharAt(int startIndex, char toHandle) throws Exception
    {
        Node curNode = mTextMap.nodeAt(startIndex);

        switch (toHandle)
        {
            case '\ue00d': // paragraph break
                mergeParagraphWithPrevious(curNode);
                break;
            case '\ue00f': // section break
                mergeSectionWithNext(curNode);
                break;
        }
    }

    /// <summary>
    /// Merges the next paragraph with the specified paragraph.
    /// </summary>
    private static void mergeParagraphWithPrevious(Node curNode) throws Exception
    {
        Paragraph prevPara = (Paragraph)curNode;
        Node nextParaFinder = curNode.getNextNonMarkupSibling();
        Paragraph nextPara = null;
        
        if (nextParaFinder==null)
            return;
        
        if (nextParaFinder.getNodeType() ==NodeType.PARAGRAPH/*Paragraph*/)  
            nextPara = (Paragraph)nextParaFinder;
        else
            return;
            
        // Take all the nodes of the previous paragraph.
        nextPara.moveRangeBefore(prevPara.getNextSibling(), nextPara, nextPara.getFirstChild());
        while (prevPara.hasChildNodes())
            nextPara.insertBefore(prevPara.getLastChild(), nextPara.getFirstChild());
        
        prevPara.remove();
    }

    /// <summary>
    /// Merges the section of the specified paragraph into the next section.
    /// </summary>
    private static void mergeSectionWithNext(Node curNode) throws Exception
    {
        Paragraph curPara = (Paragraph)curNode;
        Section curSection = (Section)curPara.getAncestor(NodeType.SECTION/*Section*/);
        Section nextSection = (Section)curSection.getNextSibling();
        // Move all body nodes of the current section to the start of the next one.
        nextSection.getBody().moveRangeBefore(curSection.getBody().getFirstChild(), null, nextSection.getBody().getFirstChild());

        // Delete the now empty current section and merge the paragraph with the following one.
        curSection.remove();
        mergeParagraphWithPrevious(curPara);
    }

    /// <summary>
    /// Determines whether the character is a control character that should be dealt with.
    /// </summary>
    private static boolean isSpecialChar(char ch)
    {
        switch (ch)
        {
            case '\ue00d':
            case '\ue00f':
            case '\ue010':
                return true;
            default:
                return false;
        }
    }

    /// <summary>
    /// Builds the search pattern from the given string. The pattern options depend on
    /// whether the match case option is set.
    /// </summary>
    private static RegexPattern createPattern(String pattern, FindReplaceOptions findReplaceOptions)
    {
        String finalPattern = pattern;

        finalPattern = RegexPattern.escape(finalPattern);

        int regexPatternFlags = findReplaceOptions.getMatchCase() ? 0 : 66;
        
        return new RegexPattern(finalPattern, regexPatternFlags);
    }

    // ********************* Methods for processing the replacement pattern ********************

    /// <summary>
    /// Converts escape sequences in the replacement string to their appropriate special character or element rather than their literal value.
    /// </summary>
    private static String unescapeReplacement(String replacement)
    {
        boolean keywordPending = false;
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < replacement.length(); i++)
        {
            char ch = replacement.charAt(i);

            switch (ch)
            {
                case '&':
                    // A doubled escape character produces a literal one.
                    if (keywordPending)
                        sb.append('&');

                    keywordPending = !keywordPending;
                    break;
                case 'p':
                case 'm':
                case 'l':
                case 'b':
                    // Resolve the escape sequence and place the special char in its place.
                    sb.append(keywordPending ? mapEscapeChar(ch) : ch);
                    keywordPending = false;
                    break;
                default:
                    // Preserve the pending escape character if there is one.
                    if (keywordPending)
                        sb.append('&');

                    sb.append(ch);
                    keywordPending = false;
                    break;
            }
        }

        // Preserve a trailing escape character that was not resolved.
        if (keywordPending) 
            sb.append('&');

        return sb.toString();
    }

    /// <summary>
    /// Maps an escape character to an appropriate special character or element it represents.
    /// </summary>
    private static char mapEscapeChar(char ch)
    {
        switch (ch)
        {
            case 'p':
                return '\ue00d';
            case 'm':
                return '\f';
            case 'l':
                return '\u000b';
            case '&':
                return '&';
            case 'b':
                return '\ue00f';
            default:
                return ch;
        }
    }

    static final class HeaderFooterComparator implements Comparator
    {
        HeaderFooterComparator(boolean differentFirstPage)
        {
            mDifferentFirstPage = differentFirstPage;
        }

        private int compareNodes(Node left, Node right)
        {
            HeaderFooter leftHeaderFooter = NodeUtils.asType(left, HeaderFooter.class);
            HeaderFooter rightHeaderFooter = NodeUtils.asType(right, HeaderFooter.class);

            if (leftHeaderFooter != null && rightHeaderFooter != null)
                return rank(leftHeaderFooter) - rank(rightHeaderFooter);
            else
                throw new IllegalStateException("Wrong object type.");
        }

        private int rank(HeaderFooter obj)
        {
            switch (obj.getHeaderFooterType())
            {
                case HeaderFooterType.HEADER_EVEN:
                    return 2;
                case HeaderFooterType.HEADER_PRIMARY:
                    return mDifferentFirstPage ? 4 : 0;
                case HeaderFooterType.FOOTER_EVEN:
                    return 3;
                case HeaderFooterType.FOOTER_PRIMARY:
                    return mDifferentFirstPage ? 5 : 1;
                case HeaderFooterType.HEADER_FIRST:
                    return 0;
                case HeaderFooterType.FOOTER_FIRST:
                    return 1;

                default:
                    throw new IllegalStateException(
                        "Unknown type of the header or footer.");
        
            }
        }

        private boolean mDifferentFirstPage;

        @Override
        public final int compare(Object left, Object right)
        {
            return compareNodes((Node)left, (Node)right);
        }
    }

    private FindReplaceNodeCollector mTextMap;
    private String mReplacement;
    private Node mRootNode;
    private RegexPattern mPattern;
    private DocumentBase mDocument;
    private FindReplaceOptions mOptions;
    private IReplacingCallback getReplacingCallback()
    {
        if (mOptions != null)
            return mOptions.getReplacingCallback();
        else
            return null;
    }
    private boolean isForward()
    {
        if (mOptions != null && mOptions.getDirection() != 0)
            return false;
        else
            return true;
    }
    private boolean isWholeWordsOnly()
    {
        if (mOptions != null && mOptions.getFindWholeWordsOnly() )
            return true;
        else
            return false;
    }
    private boolean isUseSubstitutions()
    {
        if (mOptions != null && mOptions.getUseSubstitutions())
            return true;
        else
            return false;
    }
    private boolean isSplitMode()
    {
        if (mPattern != null && (mPattern.getOptions() & 8)!=0)
            return true;
        else
           return false; 
    }
}
