/*
 * Replaces regex matches in the text of a root node with a fixed string by editing the underlying
 * runs in place. replaceAll finds every match once on the root's text and maps each match index to
 * a run and local offset through a TextMap. It can ask a callback whether to replace, skip or
 * stop, then hands the match to replaceMatch. replaceMatch deletes the matched characters across
 * one or more runs, inserts the replacement into the first run and returns a ReplaceCursor that
 * records the length change. Matches are handled first-to-last or last-to-first, and only forward
 * order uses the cursor to correct later offsets.
 */
package tika.words;

import tika.words.internal.MatchCollection;
import tika.words.internal.MessageFormatter;
import tika.words.internal.RegexMatchGroup;
import tika.words.internal.RegexMatcher;
import tika.words.internal.RegexPattern;

final class TextReplacer {
    /// Creates a new replacer instance.

    TextReplacer(Node root, RegexPattern pattern, String replacement, IReplacingCallback callback, boolean forward) {
        this.setNode(root);
        this.setPattern(pattern);
        this.setReplacement(replacement);
        this.callback = callback;
        this.forward = forward;
        this.document = root.getDocument();
    }

    TextReplacer(Node root, String pattern, String replacement, boolean matchCase, boolean findWholeWordsOnly) {
        // This overload passes no callback and runs backward, so every non-empty match is
        // replaced, from last to first.
        this(root, buildPattern(pattern, matchCase, findWholeWordsOnly), replacement, null, false);
    }

    private void setNode(Node value) {
        if (value == null) {
            throw new NullPointerException("value");
        }
        this.targetNode = value;
    }

    private void setPattern(RegexPattern value) {
        if (value == null) {
            throw new NullPointerException("value");
        }
        if ("".equals(value.toString())) {
            throw new IllegalArgumentException("The search string cannot be empty.");
        }
        this.pattern = value;
    }

    private void setReplacement(String value) {
        if (value == null) {
            throw new NullPointerException("value");
        }

        if (MessageFormatter.indexOfAny(value, specialChars) != -1) {
            throw new IllegalArgumentException("The replace string cannot contain special or break characters.");
        }

        this.replacement = value;
    }


    /// Performs all replacements in the range.

    final int replaceAll() throws Exception {
        // Matches are taken from the text as it was before any edit, and the TextMap is built
        // once, so match indices keep referring to original positions. The forward-mode correction
        // below makes up for edits already made.
        MatchCollection matches = this.pattern.getMatches(this.targetNode.getText());
        TextMap nodes = new TextMap(this.targetNode);
        nodes.update();

        int count = 0;
        int i = matches.getCount();
        int direction = this.forward ? 1 : -1;
        // Backward order starts at the last match, so each replacement changes only text after the
        // next match to handle and leaves its position valid.
        int index = this.forward ? 0 : matches.getCount() - 1;

        ReplaceCursor prevCursor = null;
        int prevOffset = 0;
        while (i > 0) {
            RegexMatcher match = matches.get(index);

            // Zero-length matches are skipped without calling the callback.
            if (match.getLength() > 0) {
                int localOffset = match.getIndex() - nodes.startOffsetAt(match.getIndex());

                Node matchNode = nodes.nodeAt(match.getIndex());
                // In forward mode, earlier replacements that ended in this same run shift the
                // match, and prevOffset adds up their cursor offsets. Example: run "aaXbbXcc",
                // pattern X, replacement YYY. The first match at 2 leaves a cursor offset of
                // 3-1=2, so the second match at 5 moves to 7, which is where X sits in
                // "aaYYYbbXcc".
                if (this.forward && prevCursor != null && prevCursor.getRun() == matchNode) {
                    prevOffset += prevCursor.getOffset();
                    localOffset += prevOffset;
                } else {
                    prevOffset = 0;
                }

                ReplacingArgs args = new ReplacingArgs(match, matchNode, localOffset, this.replacement);
                // Without a callback, every match is replaced (action 0). With one, 1 skips the
                // match, 2 ends the loop and returns the count so far, and any other value throws.
                int rotate = this.callback != null ? this.invokeCallback(args, nodes) : 0;

                switch (rotate) {
                    case 0:

                        prevCursor = this.replaceMatch(args);
                        count++;
                        break;
                    case 1:

                        break;
                    case 2:
                        return count;
                    default:
                        throw new IllegalStateException("Unknown replace action.");
                }
            }

            index += direction;
            i--;
        }
        return count;
    }

    /// Invokes the replace callback and returns a value indicating how to handle the current match.

    private int invokeCallback(ReplacingArgs args, TextMap nodes) throws Exception {
        // The callback may edit the document. A change in the change counter aborts forward mode
        // with IllegalStateException, while backward mode only rebuilds the node map and
        // continues.
        int hash = this.targetNode.getDocument().getChangeCount();
        int command = this.callback.replacing(args);

        if (this.targetNode.getDocument().getChangeCount() != hash) {
            if (this.forward) {
                throw new IllegalStateException("Cannot perform further replacements since the document has been changed.");
            }
            nodes.update();
        }
        return command;
    }

    /// Replaces the current match with a new substring.

    private ReplaceCursor replaceMatch(ReplacingArgs args) throws Exception {
        ReplaceCursor outCursor = new ReplaceCursor();
        // The update scope is disposed in the finally block, whether or not the replacement
        // throws.
        DocumentUpdateScope scope = new DocumentUpdateScope(this.document);

        try {
            RegexMatchGroup group = args.getMatch().getGroups().get(
                args.getGroupIndex());

            // A matched group containing any character listed in breakChars is rejected before any
            // run is changed.
            if (MessageFormatter.indexOfAny(group.getValue(), breakChars) != -1) {
                throw new UnsupportedOperationException("The match includes one or more special or break characters and cannot be replaced.");
            }

            // The match node is cast to Run, so a match has to begin inside a run.
            Run startRun = (Run) args.getMatchNode();

            int startLength;
            int localOffset;
            Run run;

            startLength = group.getLength();
            localOffset = args.getMatchOffset();
            // Deletes the group's characters run by run: the first run loses text from the match
            // offset, and later runs lose it from their start. Example: runs "hel" and "lo!" with
            // match "llo" at offset 2. The first pass removes 1 character, leaving "he", and the
            // second removes 2, leaving "!". The cursor ends on the second run with offset -2.
            for (run = startRun;
                 startLength > 0;
                 localOffset = 0) {
                int remaining, chunkLength;

                remaining = run.getTextLength();
                chunkLength = Math.min(remaining - localOffset, startLength);

                run.setText(
                    MessageFormatter.remove(run.getText(), localOffset, chunkLength));
                startLength -= chunkLength;

                outCursor.setRun(run);
                outCursor.setOffset(-chunkLength);

                // Advance to the next run below the target node.
                Node node = run;
                // Moves in pre-order, staying within targetNode, to the next node of type 21; that
                // node is cast to Run for the next pass.
                while ((node = node.nextPreOrder(this.targetNode)) != null) {
                    if (node.getNodeType() == 21) {
                        break;
                    }
                }


                // Runs emptied by the deletion are removed. The start run is kept because the
                // replacement is inserted into it afterwards.
                if (run != startRun && "".equals(run.getText())) {
                    run.remove();
                }
                run = (Run) node;


            }

            // Inserting at the original match offset is correct because only text from that offset
            // onward was deleted from the start run.
            startRun.setText(
                MessageFormatter.insert(startRun.getText(), args.getMatchOffset(), args.getReplacement()));

            // The start run is removed only when it ends up empty, which needs both a fully
            // consumed run and an empty replacement.
            if ("".equals(startRun.getText())) {
                startRun.remove();
            }

            // When the whole match lay in the start run, the cursor offset is the net length
            // change: replacing "abc" with "x" gives 1 - 3 = -2.
            if (outCursor.getRun() == startRun) {
                outCursor.setOffset(args.getReplacement().length() - group.getLength());
            }

        } finally {
            scope.dispose();
        }
        return outCursor;
    }

    /// Constructs a new regex pattern based on single-string search arguments.

    private static RegexPattern buildPattern(String pattern, boolean matchCase, boolean wholeWordsOnly) {
        pattern = RegexPattern.escape(pattern);


        if (wholeWordsOnly) {
            pattern = "" + pattern + "";
        }

        int options = matchCase ?
            0 :
            66;

        return new RegexPattern(pattern, options);
    }

    /// Characters a matched substring may not contain.

    private static char[] breakChars = {};
    /// Characters a replacement string may not contain.

    private static char[] specialChars = {};

    private DocumentBase document;
    private Node targetNode;
    private RegexPattern pattern;
    private String replacement;
    private IReplacingCallback callback;
    private boolean forward;

    /**
     * Result of one replaceMatch call: the last run that lost characters, and the signed amount by
     * which later offsets in that run shift.
     */
    static final class ReplaceCursor {
        /// Gets the node where the substitution ended.

        final Run getRun() {
            return this.run;
        }

        /// Sets the node where the substitution ended.

        final void setRun(Run value) {
            this.run = value;
        }

        /// Gets the pointer correction offset.

        final int getOffset() {
            return this.offset;
        }

        /// Sets the pointer correction offset.

        final void setOffset(int value) {
            this.offset = value;
        }

        private Run run;
        private int offset;
    }

}
