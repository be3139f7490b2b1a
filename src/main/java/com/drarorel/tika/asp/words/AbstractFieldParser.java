package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.ObjectStack;
import com.drarorel.tika.asp.words.internal.StreamUtil;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.ArrayList;

abstract class AbstractFieldParser extends MarkdownContainerNode
{
    void processText() {
        final String joinTextParts = this.joinTextParts();
        final ArrayList<DelimiterText> tokens = splitTokens(joinTextParts);
        final ListCursor list = buildRangeList(tokens);
        resolveRanges(list);
        this.emitRanges(list, joinTextParts);
        this.textParts.clear();
        this.clearParts();
    }

    @Override
    boolean accepts(MarkdownNode child) {
        switch (child.getType()) {
            default: {
                return super.accepts(child);
            }
            case 20:
            case 12: {
                this.enableAllOfType((byte)16);
                NodeUtils.addItem(this.textParts, child.getBody());
                return true;
            }
            case 11: {
                this.appendChild(child);
                return true;
            }
        }
    }

    protected final void emitText(final String s, final boolean b) {
        if (!StringUtil2.isNotEmpty(s))
            return;
        MarkdownNode node4;
        final byte type;
        String s2 = (type = ((node4 = this.getLastNode()) == null) ? this.getType() : node4.getType()) != 20 && type != 21 && type != 4 ? trimSpaces(s, b) : s;
        if (needsSeparator(node4))
            s2 = MarkdownUtils.unescapeSquareBrackets(s2);
        if (s2.length() > 0) {
            final PlainTextNode plainTextNode;
            if (this.accepts(plainTextNode = new PlainTextNode(s2)))
                return;
            this.appendChild(plainTextNode);
        }
    }

    // Non-empty parts are separated by '\u000b'; the result ends with '\f'.
    protected String joinTextParts() {
        final StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < this.textParts.size(); ++i) {
            if (this.textParts.get(i).length() > 0) {
                NodeUtils.appendText(stringBuilder, this.textParts.get(i));
                if (i < this.textParts.size() - 1)
                    stringBuilder.append('\u000b');
            }
        }
        stringBuilder.append('\f');
        return stringBuilder.toString();
    }

    private static ArrayList<DelimiterText> splitTokens(final String s) {
        final ArrayList<DelimiterText> list = new ArrayList<DelimiterText>();
        int length;
        for (int i = 0; i < s.length(); i += length) {
            final DelimiterText e;
            if ((e = new DelimiterText()).matches(s, i)) {
                NodeUtils.addItem(list, e);
                length = e.getLength();
            }
            else {
                if (!e.isAtBoundary())
                    break;
                length = e.getEndPos() - i + 1;
            }
        }
        return list;
    }

    private static ListCursor buildRangeList(final ArrayList<DelimiterText> list) {
        final ListCursor list2 = new ListCursor();
        for (final DelimiterText next : list) {
            for (final MatchNode linkedNode : next.getElements()) {
                final MatchNode candidate;
                if (!(candidate = linkedNode).isValid())
                    continue;
                list2.insertAfterCurrent(candidate);
                list2.tryMoveTo(candidate);
            }
        }
        return list2;
    }

    private static void resolveRanges(final ListCursor list) {
        list.reset();
        while (list.moveNext()) {
            final MatchNode findPreviousActive;
            if ((findPreviousActive = ((MatchNode)list.getCurrentSkipped()).findPreviousActive()) == null)
                continue;
            list.moveToNode(findPreviousActive);
            final MatchNode findLinkedCandidate;
            if ((findLinkedCandidate = findPreviousActive.findLinkedCandidate()) == null)
                continue;
            linkRanges(findLinkedCandidate, findPreviousActive, list);
            if (findLinkedCandidate.getType() != 8)
                continue;
            resolveLinks((InlineLinkNode)findLinkedCandidate, list);
        }
    }

    private static void resolveLinks(final InlineLinkNode inlineLinkNode, final ListCursor list) {
        inlineLinkNode.isLinked();
        final MatchNode precedingOpener = inlineLinkNode.getPrecedingOpener();
        final MatchNode node = precedingOpener.isLinked() ? precedingOpener.getPair() : precedingOpener.findLinkedCandidate();
        linkRanges(node, precedingOpener, list);
        MatchNode linkedNode = (MatchNode)node.getPrevNode();
        if (node.getType() == 10)
            linkedNode = (MatchNode)linkedNode.getPrevNode();
        while (linkedNode != precedingOpener) {
            if (linkedNode.isUnset()) {
                linkedNode = (MatchNode)linkedNode.getPrevNode();
                continue;
            }
            final MatchNode previousActive;
            if ((previousActive = linkedNode.findPreviousActive()) == null || !previousActive.endsBefore(precedingOpener))
                break;
            final MatchNode linkedNode2;
            if ((linkedNode2 = previousActive.findLinkedCandidate()) != null && node.endsBefore(linkedNode2)) {
                linkRanges(linkedNode2, previousActive, list);
                if (linkedNode2.getType() == 8)
                    resolveLinks((InlineLinkNode)linkedNode2, list);
                linkedNode = (MatchNode)previousActive.getPrevNode();
                continue;
            }
            linkedNode = (MatchNode)linkedNode.getPrevNode();
        }
    }

    private static void linkRanges(final MatchNode linkedNode, final MatchNode linkedNode2, final ListCursor list) {
        final MatchNode link;
        if ((link = linkedNode2.link(linkedNode)) != null) {
            if (link.getEnd() < linkedNode.getStart()) {
                list.tryMoveTo(linkedNode);
                list.insertBeforeCurrent(link);
            }
            else {
                list.tryMoveTo(linkedNode2);
                list.insertAfterCurrent(link);
            }
            list.tryMoveTo(linkedNode2);
        }
        unlinkBetween(linkedNode, linkedNode2);
        linkedNode.normalize(list);
    }

    private static void unlinkBetween(final MatchNode linkedNode, final MatchNode linkedNode2) {
        final boolean b = linkedNode.endsBefore(linkedNode2);
        final MatchNode linkedNode3 = b ? linkedNode : linkedNode2;
        final MatchNode linkedNode4 = b ? linkedNode2 : linkedNode;
        for (MatchNode linkedNode5 = (MatchNode)linkedNode3.getPrevNode(); linkedNode5 != linkedNode4; linkedNode5 = (MatchNode)linkedNode5.getPrevNode()) {
            if (linkedNode5.isLinked() && linkedNode5.getPriority() < linkedNode.getOrder())
                linkedNode5.unlink();
        }
    }

    private void emitRanges(final ListCursor list, final String s) {
        list.reset();
        MatchNode linkedNode = null;
        final ObjectStack stack = new ObjectStack<>();
        while (list.moveNext()) {
            final MatchNode linkedNode2;
            if (!(linkedNode2 = (MatchNode)list.getCurrentSkipped()).isLinked())
                continue;
            if (linkedNode != null && linkedNode.getType() == 10)
                linkedNode = ((LinkedShapeNode)linkedNode).getLinkedField();
            this.emitText(MarkdownUtils.removeEscapes(sliceText(s, linkedNode, linkedNode2)).toString(), linkedNode == null);
            if (linkedNode2.isFirstInPair()) {
                final MarkdownNode matcher;
                stack.push(matcher = linkedNode2.getMatcher());
                if (!this.accepts(matcher))
                    this.appendChild(matcher);
            }
            else {
                stack.size();
                ((MarkdownNode)stack.pop()).close();
            }
            linkedNode = linkedNode2;
        }
        this.emitText(MarkdownUtils.removeEscapes(sliceText(s, linkedNode, null)).toString(), linkedNode == null);
    }

    private static String sliceText(final String s, final MatchNode linkedNode, final MatchNode linkedNode2) {
        final int n = (linkedNode == null) ? 0 : (linkedNode.getEnd() + 1);
        final int n2;
        if ((n2 = ((linkedNode2 == null) ? s.length() : linkedNode2.getStart()) - n) == 0)
            return "";
        if (n2 == s.length())
            return s;
        return s.substring(n, n + n2);
    }

    private static String trimSpaces(final String s, final boolean b) {
        final StringBuilder stringBuilder = new StringBuilder();
        // start of the pending whitespace run, or -1
        int n = -1;
        for (int i = 0; i < s.length(); ++i) {
            final char char1;
            if ((char1 = s.charAt(i)) == '\u000b') {
                n = -1;
                stringBuilder.append(char1);
            }
            else {
                if (char1 == '\f') {
                    n = -1;
                    break;
                }
                if (!StringUtil2.isWhitespace(char1)) {
                    if ((n == 0 && !b) || (n > 0 && s.charAt(n - 1) != '\u000b'))
                        NodeUtils.appendText(stringBuilder, s.substring(n, n + (i - n)));
                    n = -1;
                    stringBuilder.append(char1);
                }
                else if (n == -1) {
                    n = i;
                }
            }
        }
        if ((n == 0 && !b) || (n > 0 && s.charAt(n - 1) != '\u000b'))
            NodeUtils.appendText(stringBuilder, s.substring(n, n + (s.length() - n)));
        return stringBuilder.toString();
    }

    private static boolean needsSeparator(final MarkdownNode node4) {
        if (node4 == null)
            return false;
        if (node4.getType() != 8 && node4.findFirstOfType((byte)8) == null)
            return false;
        return true;
    }

    final ArrayList<String> getTextParts() {
        return this.textParts;
    }

    private ArrayList<String> textParts = new ArrayList<String>();
}
