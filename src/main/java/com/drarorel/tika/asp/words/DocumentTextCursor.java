/*
 * Walks a document tree depth-first one character at a time, exposing the current character and
 * its chart context, and hands out run cursors that can split runs at the current position.
 * moveNext takes text from each visited node through setCurrent and extractText, and advance picks
 * the next node, telling a first entry into a composite from a return to it by comparing with
 * lastParent. The run cursors read the owner's current node and textIndex when they are created.
 * When they split a run, they move the owner onto the new tail so its walk stays on the same
 * character. The query methods read currentNode, so they need a prior moveNext that returned true.
 */
package com.drarorel.tika.asp.words;

final class DocumentTextCursor implements com.drarorel.tika.asp.words.internal.Cursor
{
    DocumentTextCursor(Document document, NodeMirror nodeQuery)
    {
        this.document = document;
        this.nodeQuery = nodeQuery;
    }

    @Override
    public final com.drarorel.tika.asp.words.internal.ValueSource createStartCursor()
    {
        if (hasTextContent())
            return new StartRunCursor(this);

        return null;
    }

    @Override
    public final com.drarorel.tika.asp.words.internal.ValueSource createEndCursor()
    {
        if (hasTextContent())
            return new EndRunCursor(this);

        return null;
    }

    /**
     * Unlike the two factories above, this one does not check the node, so the current node must
     * be a run or a paragraph for the RunCursor constructor's cast to hold.
     */
    @Override
    public final com.drarorel.tika.asp.words.internal.ValueSource createCursor()
    {
        return new StartRunCursor(this);
    }

    /**
     * Only an editable run counts; paragraphs and every other node type give false, which makes
     * the start and end factories return null.
     */
    private boolean hasTextContent()
    {
        switch (currentNode.getNodeType())
        {
            case NodeType.RUN:
                return NodeUtils.isEditableRun(currentNode);

            case NodeType.PARAGRAPH:
                return false;

            default:
                return false;
        }
    }

    /**
     * Each call moves textIndex to the next character of currentText, and when that text is used
     * up, advance picks nodes until one yields a character. The first call starts at the document
     * node itself. Once the walk ends, finished stays set, so later calls return false without
     * touching the tree. Checked exceptions come back wrapped in RuntimeException.
     */
    @Override
    public final boolean moveNext()
    {
        try
        {
            if (finished) return false;
            if (currentNode == null) setCurrent(document, false);

            do
            {
                if (textIndex + 1 < currentText.length())
                {
                    textIndex++;
                    return true;
                }
            }
            while (advance());

            finished = true;
            return false;
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns true after selecting any node, even one with empty text, so moveNext keeps looping;
     * it returns false only when the node has no sibling and no parent. A composite reached for
     * the first time is descended into, while a composite equal to lastParent has already been
     * walked and is left.
     */
    private boolean advance() throws Exception
    {
        if (currentNode.isComposite())
        {
            if (currentNode != lastParent)
            {
                lastParent = currentNode;

                CompositeNode parentNodeOfCurrent = (CompositeNode)currentNode;

                if (parentNodeOfCurrent.hasChildNodes())
                {
                    setCurrent(parentNodeOfCurrent.getFirstChild(), false);
                    return true;
                }

                // A composite without children is selected again as its own end, so an empty
                // paragraph still yields a paragraph break, and lastParent now matching sends the
                // next call to the else branch.
                setCurrent(parentNodeOfCurrent, true);
                return true;
            }
            else
            {
                // On the way out of a composite, nodeQuery may name a node to continue from;
                // otherwise lastParent steps up one level so it matches the parent the walk climbs
                // to next.
                Node parent = nodeQuery.resolveNode(currentNode);
                
                if (parent != null)
                {
                    this.lastParent = parent.getParentNode();
                    setCurrent(parent, false);
                    return true;
                }
                else lastParent = lastParent.getParentNode();
            }
        }

        // When the current node is wrapped by another node, the walk continues from the wrapper's
        // siblings instead of the current node's.
        Node field = NodeMirror.getWrappedNodeOf(currentNode);

        if (field != null)
        {
          currentNode = field;
          lastParent = field.getParentNode();
        }

        // Sibling exists, select it.
        Node sibling = currentNode.getNextSibling();

        if (sibling != null)
        {
            setCurrent(sibling, false);
            return true;
        }

        // Sibling doesn't exist, select a parent.
        CompositeNode parent = currentNode.getParentNode();

        // Climbing to the parent marks its end, so a paragraph emits its break only after all its
        // children are done.
        if (parent != null)
        {
            setCurrent(parent, true);
            return true;
        }

        return false;
    }

    /**
     * textIndex is reset to -1 so the next increment in moveNext lands on index 0, and empty text
     * makes moveNext advance at once.
     */
    private void setCurrent(Node node, boolean isParagraphEnd)
    {
        currentNode = node;
        currentText = extractText(node, isParagraphEnd);
        textIndex = -1;
    }

    /**
     * A paragraph gives an empty string on entry and the paragraph break on exit. Other non-markup
     * nodes give the single noChar character so they take up one position, and markup nodes add
     * nothing.
     */
    private static String extractText(Node node, boolean isParagraphEnd)
    {
        switch (node.getNodeType())
        {
            case NodeType.RUN:
                return node.getText();

            case NodeType.PARAGRAPH:
                return (isParagraphEnd) ? ControlChar.PARAGRAPH_BREAK : "";

            default:
                return (!NodeUtils.isMarkupNode(node)) ? noChar :
                        "";
        }
    }

    @Override
    public final boolean isInShape()
    {
        return currentNode.getAncestor(NodeType.SHAPE) != null;
    }

    @Override
    public final boolean isInChart()
    {
        return NodeMirror.isInChart(currentNode);
    }

    @Override
    public final boolean hasChartTitle()
    {
       return NodeMirror.findChartTitle(currentNode) != null;
    }

    @Override
    public final boolean hasAxisTitle()
    {
        return NodeMirror.findAxisTitle(currentNode) != null;
    }

    @Override
    public final boolean hasChartSeries()
    {
        return NodeMirror.findChartSeries(currentNode) != null;
    }

    @Override
    public final boolean hasSharedCategoryAxisSeries()
    {
        ChartSeries series = NodeMirror.findChartSeries(currentNode);

        if (series != null && series.isCategoryAxisShared()) return true;

        return false;
    }

    @Override
    public final boolean hasBubbleSeries()
    {
        ChartSeries series = NodeMirror.findChartSeries(currentNode);

        if (series != null && series.isBubbleType()) return true;

        return false;
    }

    @Override
    public final String getChartTitleText()
    {
        ChartTitle charts = NodeMirror.findChartTitle(currentNode);

        if (charts != null) return charts.getText();

        return null;
    }

    /**
     * Returns -1 when no chart node is found for the current node, otherwise that chart shape's
     * index from NodeUtils.
     */
    @Override
    public final int getPosition()
    {
        Node chart = NodeMirror.findChartNode(currentNode);
        
        return chart == null ? 
                -1 : NodeUtils.getChartIndex((Shape)chart);
    }

    /**
     * Returns -1 without a chart series, otherwise the series index within the chart node found
     * for the same current node.
     */
    @Override
    public final int getIndex()
    {
        ChartSeries series = NodeMirror.findChartSeries(currentNode);

        if (series == null)
            return -1;

        Node chart = NodeMirror.findChartNode(currentNode);

        return NodeUtils.getSeriesIndex((Shape)chart, series);
    }

    @Override
    public final Object getPayload()
    {
        return NodeMirror.findChartNode(currentNode);
    }

    /**
     * Reads the character at textIndex, so it needs a prior moveNext that returned true.
     * Characters StringUtil2 classes as quotes come back as a plain double quote, and dashes come
     * back as a hyphen.
     */
    @Override
    public final char getChar()
    {
        char c = currentText.charAt(textIndex);

        if (com.drarorel.tika.asp.words.internal.StringUtil2.isQuote(c)) return '"';

        if (com.drarorel.tika.asp.words.internal.StringUtil2.isDash(c)) return '-';

        return c;
    }

    private Document document;
    private NodeMirror nodeQuery;
    /**
     * The composite whose children the walk has entered; advance compares it with currentNode to
     * tell entry from return.
     */
    private Node lastParent;
    private Node currentNode;
    private String currentText;
    /**
     * Index of the current character in currentText, -1 before the first one.
     */
    private int textIndex;
    private boolean finished;
    private static String noChar = Character.toString('\uffff');

    /**
     * Splits so that the chosen character begins a run, at the offset itself, and only when the
     * offset is not 0. For run text hello and offset 2, evaluate leaves he and llo and returns he,
     * then moves onto llo at offset 0, so a later evaluate returns llo without splitting.
     */
    static final class StartRunCursor extends RunCursor
    {
        StartRunCursor(DocumentTextCursor cursor)
        {
            super(cursor);
        }

        @Override
        protected final void resetToRun(Run run)
        {
            setRun(run);
            setOffset(0);
        }

        @Override
        protected final boolean needsSplit()
        {
            return getOffset() != 0;
        }

        @Override
        protected final int splitPosition()
        {
            return getOffset();
        }
    }

    /**
     * Splits so that the chosen character ends a run, cutting just after the offset. For hello and
     * offset 1, the cut at 2 leaves he and llo, and evaluate returns he.
     */
    static final class EndRunCursor extends RunCursor
    {
        EndRunCursor(DocumentTextCursor cursor)
        {
            super(cursor);

            if (cursor.currentNode.getNodeType() != NodeType.RUN)
            {

            }
        }

        @Override
        protected final void resetToRun(Run run)
        {
            // setRun is not called, so getRun is still the head and the offset lands on its last
            // character, 1 for he; a later evaluate then returns he without splitting.
            setOffset((getRun().getText().length() - 1));
        }

        @Override
        protected final boolean needsSplit()
        {
            return getOffset() != getRun().getText().length() - 1;
        }

        @Override
        protected final int splitPosition()
        {
            return getOffset() + 1;
        }
    }

    /**
     * Records the owner's paragraph and, for a run, the run itself, plus the owner's textIndex as
     * an offset from the start of that run. evaluate turns this into a run boundary, and the
     * subclasses choose the split point.
     */
    abstract static class RunCursor implements com.drarorel.tika.asp.words.internal.ValueSource
    {
        protected RunCursor(DocumentTextCursor owner)
        {
            Node node = owner.currentNode;
            boolean runNode = node.getNodeType() == NodeType.RUN;

            if (!runNode && node.getNodeType() != NodeType.PARAGRAPH)
            {

            }

            if (runNode)
            {
                NodeUtils.isEditableRun(node);
                Run run = (Run)node;
                this.run = run;
                paragraph = (Paragraph)run.getParentNode();
            }
            else
            {
                paragraph = (Paragraph)node;
            }

            this.owner = owner;
            // If the offset lies beyond this run's text, evaluate walks forward over the following
            // runs to the one that holds it.
            offset = owner.textIndex;
        }

        /**
         * Needs a run; fills the font data from the run's font and the alignment of its paragraph.
         */
        @Override
        public final com.drarorel.tika.asp.words.internal.FontSpec getValueNode()
        {
            com.drarorel.tika.asp.words.internal.FontSpec metrics = new com.drarorel.tika.asp.words.internal.FontSpec();
            metrics.setAlignment(mapParagraphAlignment());
            metrics.setColor(run.getFont().getColor());
            metrics.setFontName(run.getFont().getName());
            metrics.setFontSize((float)run.getFont().getSize());
            metrics.setStyle(run.getFont().getBoldItalicFlags());

            return metrics;
        }

        /**
         * Alignment values 0, 1 and 2 pass through unchanged, and every other value becomes 3.
         */
        private int mapParagraphAlignment()
        {
            switch (run.getParentParagraph().getParagraphProperties()
                    .getAlignment())
            {
                case 0:
                    return 0;
                case 1:
                    return 1;
                case 2:
                    return 2;
                default:
                    return 3;
            }
        }

        @Override
        public final com.drarorel.tika.asp.words.internal.FillFormat getValueInfo()
        {
            // The run is expected to lie inside a shape. The fill colour is set only when getPatternType()
            // is 0.
            Shape shape = (Shape)run.getAncestor(NodeType.SHAPE);

            // Get metrics of the owner shape
            com.drarorel.tika.asp.words.internal.FillFormat metrics = new com.drarorel.tika.asp.words.internal.FillFormat();
            if (shape.getFill().getPatternType() == 0)
                metrics.setFillColor(shape.getFillColor());

            // The offsets are the left and top of the shape's bounds in points.
            com.drarorel.tika.asp.words.internal.RectF rect = shape.getBoundsInPointsRect();
            metrics.setOffsetX(rect.getLeft());
            metrics.setOffsetY(rect.getTop());

            return metrics;
        }

        @Override
        public final Object evaluate() throws Exception
        {
            // Without a run the cursor stands on a paragraph.
            if (run == null)
            {
                return paragraph;
            }

            // Move to the run that contains the offset.
            while (offset >= run.getText().length())
            {
                // Example: for runs ab and cde, offset 3 becomes offset 1 in cde.
                offset -= run.getText().length();
                run = (Run)run.getNextSibling();
            }

            if (!needsSplit())
            {
                return run;
            }

            // Split the run at the split position.
            Run tail = (Run)run.deepClone(false);
            paragraph.insertAfter(tail, run);
            tail.setText(run.getText().substring(splitPosition()));
            run.setText(
                    run.getText().substring(0, 0 + splitPosition())
                    );

            // Keep the owner cursor on the same character after the split.
            if (owner.currentNode == run && owner.textIndex >= splitPosition())
            {
                owner.currentNode = tail;
                owner.currentText = tail.getText();
                // The head's new length equals the split position, so with textIndex 3 in hello
                // split at 2, the owner moves to index 1 of llo.
                owner.textIndex -= run.getText().length();
            }

            // resetToRun comes after the cut because EndRunCursor reads the head's new length
            // there.
            resetToRun(tail);
            return run;
        }

        private DocumentTextCursor owner;

        protected abstract boolean needsSplit();

        protected abstract int splitPosition();

        protected abstract void resetToRun(Run newRun);

        protected final Run getRun()
        {
            return run;
        }

        protected final void setRun(Run value)
        {
            run = value;
        }

        protected final int getOffset()
        {
            return offset;
        }

        protected final void setOffset(int value)
        {
            offset = value;
        }

        private Run run;
        private Paragraph paragraph;
        private int offset;
    }
}
