package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import com.drarorel.tika.asp.words.internal.StringUtil;

/**
 Represents a discrete run of text that shares common formatting properties.
 */
public class Run extends Inline {
    /**
     Creates a new Run node.

     @param doc The parent document.
     */
    public Run(DocumentBase doc) {
        this(doc, "");
    }

    /**
     Creates a new Run node.

     @param doc The parent document.
     @param text The text of the Run node.
     */
    public Run(DocumentBase doc, String text) {
        this(doc, text, new RunAttrCollection());
    }

    /**
     Creates a new Run node with the specified run properties.
     */
    Run(DocumentBase doc, String text, RunAttrCollection runPr) {
        super(doc, runPr);
        // Null is rejected, but an empty string is allowed and is what the one-argument
        // constructor uses.
        if (text == null) {
            throw new NullPointerException("text");
        }
        this.text = text;
    }

    /**
     Gets the type of the node.
     */
    @Override
    public int getNodeType() {
        return NodeType.RUN;
    }

    @Override
    public String getText() {
        return text;
    }

    /**
     Gets or sets the text of the Run node.
     <p>
     The text in the Run node can contain special characters described by the
     {@link ControlChar ControlChar} class.
     */
    public void setText(String value) throws Exception {
        if (value == null)
            throw new NullPointerException("value");

        // Setting identical text returns early, so no revision is recorded.
        if (MessageFormatter.areEqual(text, value))
            return;

        // When the document is save-ready, the change is tracked. A clone holding the old text is
        // inserted after this run and marked deleted, then this run is marked inserted. Empty old
        // text produces only the insertion.
        if (getDocument().isSaveReady()) {
            CommentAuthor currentAuthor = getMainDocumentOrGlossary().getRevisionAuthorInfo();
            // Create a Del revision with old text

            if (!MessageFormatter.areEqual(text, "")) {
                Run deletedRun = new Run(getDocument(), text,
                        (RunAttrCollection)getRunProperties().deepClone());
                // The scope is disposed in finally, even if the insertion or marking throws.
                DocumentScope p = new DocumentScope(getDocument());
                try {
                    getParentNode().insertAfter(deletedRun, this);
                    ChangeTracker.markDeleteRevision(deletedRun, currentAuthor);
                } finally {
                    p.dispose();
                }
            }
            // Create an Ins revision for this node
            ChangeTracker.markInsertRevision(this, currentAuthor);
        }

        text = value;
    }

    final boolean isWhitespaceText() {
        // Empty text does not count as whitespace.
        if (text.length() == 0)
            return false;

        for (int i = 0; i < text.length(); i++)
            if (!StringUtil2.isWhitespace(text.charAt(i)))
                return false;

        return true;
    }

    /**
     Calls the corresponding visitor method.
     */
    @Override
    public boolean accept(DocumentVisitor visitor) throws Exception {
        return visitorActionToBool(visitor.visitRun(this));
    }

    /**
     * With cloneNode false, this run itself is truncated. The change goes through setText, so it
     * can record revisions. start + length must lie within the text, e.g. "abcdef" with start 2
     * and length 3 gives "cde".
     */
    final Run cloneSubstring(int start, int length, boolean cloneNode) throws Exception {
        Run run = cloneNode ? (Run)deepClone(false) : this;

        if (length == 0)
            run.setText("");
        else
            run.setText(run.getText().substring(start, start + length));

        return run;
    }

    final Run splitBefore(int splitPoint) throws Exception {
        Run clone = null;

        // Split points at 0 or at or past the end change nothing and return null. For "Hello" at
        // 2, "He" is inserted before, this run keeps "llo", and the "He" run is returned.
        if (splitPoint > 0 && splitPoint < getText().length()) {
            //create a clone of the current run
            clone = (Run)getParentNode().insertBefore(new Run(getDocument(),
                            //take text from beginning of the current run up to split point if clone run is inserted before
                            getText().substring(0, splitPoint),
                            (RunAttrCollection)getRunProperties().deepClone()),
                    this);
            //truncate the beginning of the current run to match the end of the newly inserted clone to reflect that text was physically cut from the current run
            cloneSubstring(splitPoint, getText().length() - splitPoint, false);
        }
        return clone;
    }

    final Run splitAfter(int splitPoint) throws Exception {
        Run clone = null;

        // For "Hello" at 2, this run keeps "He" and a new "llo" run is inserted after it and
        // returned. Split points at 0 or at or past the end return null.
        if (splitPoint > 0 && splitPoint < getText().length()) {
            //create a clone of the current run
            clone = (Run)getParentNode().insertAfter(new Run(getDocument(),
                            //take text from end of the current run after split point if clone run is inserted after
                            getText().substring(splitPoint, splitPoint + (getText().length() - splitPoint)),
                            (RunAttrCollection)getRunProperties().deepClone()),
                    this);
            //truncate the end of the current run to match the beginning of the newly inserted clone to reflect that text was physically cut from the current run
            cloneSubstring(0, splitPoint, false);
        }
        return clone;
    }

    /**
     * True only for non-empty text whose first character is whitespace.
     */
    static boolean startsWithSpecialChar(String text) {
        return StringUtil2.isNotEmpty(text) && StringUtil2.isWhitespace(text.charAt(0));
    }

    static int[] inlineAttrKeys = new int[] {
            30, 40, 250, 260, 270, 340, 350
    };
    static int[] formatAttrKeys = new int[] {
            30, 40, 60, 70, 190, 230, 235, 240, 380, 390
    };

    private String text;
}
