package com.drarorel.tika.asp.words;

import java.util.ArrayList;

final class EquationFieldConverter
{
    /**
     * The shape state's save options decide which output form convertRun produces.
     */
    EquationFieldConverter(DocumentSaveVisitor visitor, DocumentShapeState context)
    {
        this.context = context;
        this.visitor = visitor;
    }

    /**
     * Both builders cast the run's attribute 885 to FractionData, so the run must carry one. The
     * inserted nodes sit directly after the run and stay there until removeInserted is called.
     */
    final void convertRun(Run run) throws Exception
    {
        switch (this.context.saveOptions.getSaveFormat())
        {
            case SaveFormat.DOCX:
            case SaveFormat.DOCM:
            case SaveFormat.DOTX:
            case SaveFormat.DOTM:
            case SaveFormat.FLAT_OPC:
            case SaveFormat.FLAT_OPC_MACRO_ENABLED:
            case SaveFormat.FLAT_OPC_TEMPLATE:
            case SaveFormat.FLAT_OPC_TEMPLATE_MACRO_ENABLED:
            case SaveFormat.WORD_ML:
            case SaveFormat.HTML:
            case SaveFormat.MHTML:
            case SaveFormat.TEXT:
                // These formats get no extra nodes, and the run is left as it is.
                break;
            case SaveFormat.DOC:
            case SaveFormat.DOT:
            case SaveFormat.RTF:
                // Binary Word and RTF get the EQ field back as nodes, in order, after the run.
                insertAfterAll(buildFieldNodes(run), run);
                break;
            default:
                // Any format not listed gets one OfficeMath node that holds the numerator over the
                // denominator.
                insertAfter(buildOfficeMath(run), run);
        }
    }

    /**
     * Undoes convertRun by detaching every node this instance inserted, both field nodes and math
     * trees.
     */
    final void removeInserted()
    {
        for (Node node : this.insertedNodes)
            node.remove();
    }

    static void parseEquationField(FieldParts parts) throws Exception
    {
        Field field = NodeUtils.createField(parts.getStart(), parts.getSeparator(), parts.getEnd());
        String fieldCode = field.getFieldCode();
        com.drarorel.tika.asp.words.internal.Matcher2 matcher = com.drarorel.tika.asp.words.internal.RegexPattern.match(fieldCode, "EQ\\s*\\\\\\*\\s*jc([0-5]{1})\\s*\\\\\\*\\s*\\x22Font\\:(.*)\\x22\\s\\\\\\*\\shps([0-9]+)\\s*\\\\o\\s*(\\\\a[ldr]{1})?\\(\\\\s\\\\up\\s*([0-9]+)\\((.*)\\),\\s*(.*)\\)");
        if (matcher.getCount() != 1)
            return;

        com.drarorel.tika.asp.words.internal.MatchGroups groups = matcher.getMatch(0).getGroups();
        DocumentBase documentBase = parts.getStart().getDocument();

        FractionData fraction = new FractionData();
        fraction.justification = com.drarorel.tika.asp.words.internal.IntParser.parseInt(groups.getGroup(1).getValue());
        fraction.numeratorSize = com.drarorel.tika.asp.words.internal.IntParser.parseInt(groups.getGroup(3).getValue());
        fraction.raise = (com.drarorel.tika.asp.words.internal.IntParser.parseInt(groups.getGroup(5).getValue()) << 1);
        // Denominator size and spacing come from attributes 190 and 390 of the field start, not
        // from the code string; buildFieldNodes writes 190 back onto every structural node.
        fraction.denominatorSize = ((Integer)NodeUtils.fetchAttribute(parts.getStart(), 190)).intValue();
        fraction.spacing = ((Integer)NodeUtils.fetchAttribute(parts.getStart(), 390)).intValue();
        CursorRange range = field.getAreaRange(0);
        // Group indexes are positions in the field code, used here as positions in the summed text
        // of the field's first area, so each copied segment keeps the formatting of the run it
        // came from.
        copyTextRuns(groups.getGroup(6).getValue(), groups.getGroup(6).getIndex(), range, fraction.getNumerator());
        copyTextRuns(groups.getGroup(7).getValue(), groups.getGroup(7).getIndex(), range, fraction.getDenominator());
        // The replacement run has no text; its cloned start properties plus the fraction attribute
        // hold everything needed to rebuild the field.
        Run run = new Run(documentBase, "", (RunAttrCollection)parts.getStart().getRunProperties().deepClone());
        run.getRunProperties().setLocal(885, fraction);
        // The run goes in before the start, so it survives the removal of start through end, both
        // ends included.
        parts.getStart().getParentNode().insertBefore(run, parts.getStart());
        NodeRemover.removeRangeJoined(parts.getStart(), true, parts.getEnd(), true, 0);
    }

    /**
     * Rebuilds the field as a flat node list in document order: start, code head, numerator runs,
     * "),", denominator runs, ")", separator and end.
     */
    static Node[] buildFieldNodes(Run run)
    {
        FractionData fraction = (FractionData)run.getRunProperties().get(885);
        DocumentBase documentBase = run.getDocument();
        int i = 0;
        // The array has six fixed nodes plus one per segment, so 2 numerator segments and 1
        // denominator segment give 9 slots.
        Node[] nodes = new Node[6 + fraction.getNumerator().getCount() + fraction.getDenominator().getCount()];
        RunAttrCollection properties = new RunAttrCollection();
        properties.setLocal(190, fraction.denominatorSize);
        // 49 is the field type of the EQ field built here
        nodes[(i++)] = new FieldStart(documentBase, (RunAttrCollection)properties.deepClone(), 49);
        // The code always uses \ad, whatever alignment switch the parsed field had, and takes the
        // font from the run's ASCII font name.
        String text = com.drarorel.tika.asp.words.internal.MessageFormatter.format("EQ \\* jc{0} \\* \"Font:{1}\" \\* hps{2} \\o\\ad(\\s\\up {3}(", new Object[] { Integer.valueOf(fraction.justification), run.getFont().getNameAscii(), Integer.valueOf(fraction.numeratorSize), Integer.valueOf(fraction.raise / 2) });
        nodes[(i++)] = new Run(documentBase, text, (RunAttrCollection)properties.deepClone());
        for (TextSegment segment : fraction.getNumerator())
            nodes[(i++)] = new Run(documentBase, segment.text, (RunAttrCollection)segment.runProperties.deepClone());
        nodes[(i++)] = new Run(documentBase, "),", (RunAttrCollection)properties.deepClone());
        for (TextSegment segment : fraction.getDenominator())
            nodes[(i++)] = new Run(documentBase, segment.text, (RunAttrCollection)segment.runProperties.deepClone());
        nodes[(i++)] = new Run(documentBase, ")", (RunAttrCollection)properties.deepClone());
        nodes[(i++)] = new FieldSeparator(documentBase, (RunAttrCollection)properties.deepClone(), 49);
        // The last slot is filled without incrementing, so i ends at length minus one.
        nodes[i] = new FieldEnd(documentBase, (RunAttrCollection)properties.deepClone(), 49, true);

        return nodes;
    }

    /**
     * Cuts the text that starts at startIdx in the range into segments, one for each run it
     * crosses, each trimmed to what that run holds.
     */
    private static void copyTextRuns(String text, int startIdx, CursorRange range, RunSequence col)
    {
        int idx = 0;
        for (int extent = text.length(); extent > 0;)
        {
            Run source = findRunAt(range, startIdx + idx);
            int idxInRun = startIdx + idx - indexOfRun(range, source);
            TextSegment result = new TextSegment();
            // For example, runs of length 4 and 6 with startIdx 2 and a 5-character text give a
            // first chunk of min(4-2, 5) = 2 and a second of min(6-0, 3) = 3.
            int rlen = Math.min(source.getText().length() - idxInRun, extent);
            result.text = source.getText().substring(idxInRun, idxInRun + rlen);
            // The properties are cloned so that later edits to a segment leave the source run's
            // formatting alone.
            result.runProperties = ((RunAttrCollection)source.getRunProperties().deepClone());
            col.add(result);
            idx += rlen;
            extent -= rlen;
        }
    }

    /**
     * Builds the chain root, math object, area, then numerator and denominator, with each side
     * holding its text in argument runs.
     */
    private static OfficeMath buildOfficeMath(Run run) throws Exception
    {
        FractionData fraction = (FractionData)run.getRunProperties().get(885);
        DocumentBase documentBase = run.getDocument();

        OfficeMath omath = new OfficeMath(documentBase, new MathPropsRoot());
        OfficeMath oMathObject = new OfficeMath(documentBase, new DefaultMathObject());
        MathContainerProperties props = new MathContainerProperties();
        props.setDirection(1);
        props.setPadding(3);
        props.setGap(0);
        applyAlignment(props, fraction.justification);
        // Besides the container settings, the area also carries the source run's own properties.
        OfficeMath oArea = new OfficeMath(documentBase, props, run.getRunProperties());
        OfficeMath omNumerator = new OfficeMath(documentBase, new MathFlaggedProperties());
        OfficeMath omDenominator = new OfficeMath(documentBase, new MathFlaggedProperties());
        oArea.appendChild(omNumerator);
        oArea.appendChild(omDenominator);
        oMathObject.appendChild(oArea);
        omath.appendChild(oMathObject);
        omath.setProcessed(true);
        // The sides are filled only after the tree is linked, because appendSplitText reaches the
        // area through the side's parent.
        appendSide(documentBase, fraction, omNumerator, true);
        appendSide(documentBase, fraction, omDenominator, false);
        return omath;
    }

    /**
     * Appends an alignment entry rather than replacing one, so repeated calls stack entries in the
     * container's properties.
     */
    private static void applyAlignment(MathContainerProperties props, int justification)
    {
        AlignmentProperties alignProps = new AlignmentProperties();
        alignProps.setHorizontalAlignment(toAlignment(justification));
        props.getProperties().add(alignProps);
    }

    /**
     * Maps justification 3 to 1, 4 and 5 to 3, and 0, 1, 2 or any other value to 2.
     */
    private static int toAlignment(int justification)
    {
        switch (justification)
        {
            case 3:
                return 1;
            case 4:
            case 5:
                return 3;
        }
        return 2;
    }

    /**
     * An empty side adds nothing. One side uses its first segment's properties, resized to that
     * side's size.
     */
    private static void appendSide(DocumentBase documentBase, FractionData fraction, OfficeMath oSide, boolean isNumerator) throws Exception
    {
        if (isNumerator ? fraction.getNumerator().getCount() == 0 : fraction.getDenominator().getCount() == 0) {
            return;
        }

        RunAttrCollection properties;
        String sideText;
        if (isNumerator)
        {
            // The properties are cloned so that setting the size does not change the stored
            // segment.
            properties = (RunAttrCollection)fraction.getNumerator().getRun(0).runProperties.deepClone();
            properties.setSize(fraction.numeratorSize);
            sideText = fraction.getNumerator().getText();
        }
        else
        {
            properties = (RunAttrCollection)fraction.getDenominator().getRun(0).runProperties.deepClone();
            properties.setSize(fraction.denominatorSize);
            sideText = fraction.getDenominator().getText();
        }

        // Only justifications 1 and 2 position the side's text; every other value adds it as one
        // argument.
        if ((fraction.justification == 1) || (fraction.justification == 2))
            appendSplitText(documentBase, fraction, oSide, isNumerator, sideText, properties);
        else
            appendText(sideText, documentBase, properties, oSide);
    }

    private static void appendSplitText(DocumentBase documentBase, FractionData fraction, OfficeMath oSide, boolean isNumerator, String sideText, RunAttrCollection properties) throws Exception
    {
        // When both sides have the same length, each character gets its own argument; otherwise
        // the whole text gets one argument with an offset.
        if (fraction.getNumerator().getText().length() == fraction.getDenominator().getText().length())
        {
            for (int i = 0; i < sideText.length(); i++)
            {
                // For the numerator, each character after the first adds one more alignment entry
                // to the area, so "ab" over "cd" adds one extra entry.
                if ((i > 0) && (isNumerator))
                {
                    OfficeMath oAreaParent = (OfficeMath)oSide.getParentNode();
                    MathContainerProperties areaProperties = (MathContainerProperties)oAreaParent.getMathObject();
                    applyAlignment(areaProperties, fraction.justification);
                }
                // Every per-character run receives the same properties instance.
                appendText(sideText.substring(i, i + 1), documentBase, properties, oSide);
            }
            return;
        }

        properties.setOffset(computeOffset(fraction, isNumerator));
        appendText(sideText, documentBase, properties, oSide);
    }

    private static int computeOffset(FractionData fraction, boolean isNumerator)
    {
        // Width is estimated as character count times size.
        double textDif = (double)(fraction.getDenominator().getText().length() * fraction.denominatorSize) - fraction.getNumerator().getText().length() * fraction.numeratorSize;
        int factor = fraction.justification == 1 ? 5 : 4;
        int side = isNumerator ? fraction.getNumerator().getText().length() : fraction.getDenominator().getText().length();

        // The division is integer division: "ab" at size 10 over "abcd" at size 20 with
        // justification 1 gives textDif 80 - 20 = 60 and a numerator offset of 60 / 2 * 5 = 150.
        int offset = (int)Math.abs(textDif) / side * factor;

        // A positive difference means the denominator is wider, so only the numerator is shifted;
        // a negative one shifts only the denominator, and zero shifts neither.
        if (((textDif > 0.0D) && (isNumerator)) || ((textDif < 0.0D) && (!isNumerator)))
            return offset;
        return 0;
    }

    private static void appendText(String text, DocumentBase documentBase, RunAttrCollection properties, OfficeMath oSide) throws Exception
    {
        Run textRun = new Run(documentBase, text, properties);
        OfficeMath oArgument = new OfficeMath(documentBase, new MathLeafProperties(8));
        oSide.appendChild(oArgument);
        oArgument.appendChild(textRun);
    }

    /**
     * Every node in the range adds its text length to the position, runs or not, but only a Run is
     * ever returned.
     */
    private static Run findRunAt(CursorRange range, int textPos)
    {
        int idx = 0;

        for (Node node : range)
        {
            if ((idx + node.getTextLength() > textPos) && (node.getNodeType() == NodeType.RUN)) {
                return (Run)node;
            }
            idx += node.getTextLength();
        }

        // If the position lies past every run, this falls back to a Run looked up from the range's
        // end node.
        return com.drarorel.tika.asp.words.internal.NodeUtils.findNode(range.getEndPosition().getNode(), Run.class);
    }

    /**
     * Returns the range text length before the run, or 0 when the run is not in the range.
     */
    private static int indexOfRun(CursorRange range, Run run)
    {
        int idx = 0;

        for (Node current : range)
        {
            if (current == run)
                return idx;
            idx += current.getTextLength();
        }
        return 0;
    }

    /**
     * Each node goes after the one inserted before it, so the nodes follow refNode in array order.
     */
    private void insertAfterAll(Node[] nodes, Node refNode) throws Exception
    {
        Node innerRefNode = refNode;
        for (Node node2Insert : nodes)
        {
            insertAfter(node2Insert, innerRefNode);
            innerRefNode = node2Insert;
        }
    }

    private void insertAfter(Node node2Insert, Node refNode) throws Exception
    {
        refNode.getParentNode().insertAfter(node2Insert, refNode);
        com.drarorel.tika.asp.words.internal.NodeUtils.add(this.insertedNodes, node2Insert);
        // The node is visited only once it is in the tree and recorded, so the visitor sees it in
        // place.
        node2Insert.accept(this.visitor);
    }

    private DocumentShapeState context;
    private DocumentSaveVisitor visitor;
    /**
     * Every node this instance inserted, in insertion order; removeInserted walks this list.
     */
    private ArrayList<Node> insertedNodes = new ArrayList();
}
