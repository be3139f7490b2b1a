/*
 * Turns an EQ field of one fixed shape into an empty run that carries a MathFieldData under
 * property key 885, and later turns that run back into output nodes. convertEquationField parses
 * the field code with a regular expression, copies the two bracketed texts with their run
 * formatting, and replaces the whole field with that run. At save time writeRun chooses by save
 * format: formats 10, 11 and 30 get the EQ field rebuilt as a node sequence, a listed set of
 * formats gets nothing, and any other format gets an OfficeMath tree. Each inserted node is placed
 * after the run, recorded, and passed to the visitor, so removeInserted can detach them again.
 */
package tika.words;

import java.util.ArrayList;
import tika.words.internal.CollectionUtil;
import tika.words.internal.MatchCollection;
import tika.words.internal.MatchGroups;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.RegexPattern;

final class MathFieldConverter {
    private ShapeSaver context;
    private DocumentSaver visitor;

    MathFieldConverter(DocumentSaver visitor, ShapeSaver context) {
        this.context = context;
        this.visitor = visitor;
    }

    /**
     * Requires the run to carry MathFieldData under key 885, since both builders read it from
     * there.
     */
    final void writeRun(Run run) throws Exception {
        ShapeSaver context;
        switch ((context = this.context).saveOptions.getSaveFormat()) {
            case 10:
            case 11:
            case 30:
                insertAllAfter(buildFieldNodes(run), run);
                return;
            // These formats, like 50, 51 and 70, leave the run alone and insert nothing.
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 31:
                return;
            case 50:
            case 51:
                return;
            case 70:
                return;
            default:
                insertAfter3(buildOfficeMath(run), run);
                return;
        }
    }

    /**
     * Detaches every node recorded by insertAfter3 since this instance was built.
     */
    final void removeInserted() {
        for (Node node : insertedNodes) {
            Node node1;
            (node1 = node).remove();
        }
    }

    // Replaces a matching EQ field with an empty run that carries the parsed field data.
    static void convertEquationField(FieldParts parts) throws Exception {
        Field field;
        String fieldCode;
        MatchCollection matches;
        // Only field codes that give exactly one match are converted. Group 1 is the jc digit, 3
        // the hps size, 5 the up value, and 6 and 7 the two bracketed texts; groups 2 and 4 are
        // not read.
        if ((matches = RegexPattern.match(fieldCode = (field = NodeUtils.getFieldBetween(parts.getStart(), parts.getSeparator(), parts.getEnd())).getFieldCode(), "EQ\\s*\\\\\\*\\s*jc([0-5]{1})\\s*\\\\\\*\\s*\\x22Font\\:(.*)\\x22\\s\\\\\\*\\shps([0-9]+)\\s*\\\\o\\s*(\\\\a[ldr]{1})?\\(\\\\s\\\\up\\s*([0-9]+)\\((.*)\\),\\s*(.*)\\)")).getCount() != 1)
            return;

        MatchGroups groups = matches.get(0).getGroups();
        DocumentBase document = parts.getStart().getDocument();
        MathFieldData data;
        (data = new MathFieldData()).mode = NumberParser.parseInt(groups.getGroup(1).getValue());
        data.numeratorSize = NumberParser.parseInt(groups.getGroup(3).getValue());
        data.spacing = NumberParser.parseInt(groups.getGroup(5).getValue()) << 1;
        // denominatorSize and offset come from properties 190 and 390 of the field start's run,
        // not from the field code; buildFieldNodes writes denominatorSize back as property 190.
        data.denominatorSize = (Integer)NodeUtils.getIntProperty((ContentNode2)parts.getStart(), 190);
        data.offset = (Integer)NodeUtils.getIntProperty((ContentNode2)parts.getStart(), 390);
        FieldRange range = field.getRange(0);
        // Group indexes are positions in the field code, which copyTextSpans maps onto the runs of
        // the field's first range to recover each character's formatting.
        copyTextSpans(groups.getGroup(6).getValue(), groups.getGroup(6).getIndex(), range, data.getNumerator());
        copyTextSpans(groups.getGroup(7).getValue(), groups.getGroup(7).getIndex(), range, data.getDenominator());
        PropertyCollection2 props;
        Run run;
        (run = new Run(document, "", (PropertyCollection2)(props = parts.getStart().getRunPr()).deepCopy())).getRunPr().put(885, data);
        // The insert happens first, because the next call removes the field from its start to its
        // end.
        parts.getStart().getParentNode().insertBefore(run, parts.getStart());
        NodeRemover.removeRangeInMode(parts.getStart(), true, parts.getEnd(), true, 0);
    }

    static Node[] buildFieldNodes(Run run) {
        MathFieldData data = (MathFieldData)run.getRunPr().get(885);
        DocumentBase document = run.getDocument();
        int index = 0;
        // There are six fixed nodes (field start, code run, "),", ")", separator and end) plus one
        // run per span. With two numerator spans and one denominator span the array has 9 slots:
        // numerator at 2-3, denominator at 5, end at 8.
        Node[] nodes = new Node[6 + data.getNumerator().getCount() + data.getDenominator().getCount()];
        PropertyCollection2 props = new PropertyCollection2();
        FillSource fill;
        // Each structural node gets its own deep copy of these properties, which hold
        // denominatorSize under 190, the key convertEquationField read it from.
        props.put(190, data.denominatorSize);
        index++;
        PropertyCollection2 props2 = (PropertyCollection2)(fill = props);
        nodes[0] = new FieldStart(document, (PropertyCollection2)fill.deepCopy(), 49);
        // Rebuilds the code up to the numerator's opening bracket. The font name comes from the
        // run's font rather than from the parsed code, and the \o\ad form is written for every
        // mode.
        String text = MessageFormatter.format("EQ \\* jc{0} \\* \"Font:{1}\" \\* hps{2} \\o\\ad(\\s\\up {3}(", new Object[] { Integer.valueOf(data.mode), run.getFont().getNameAscii(), Integer.valueOf(data.numeratorSize), Integer.valueOf(data.spacing / 2) });
        index++;
        PropertyCollection2 props3 = (PropertyCollection2)fill;
        nodes[1] = new Run(document, text, (PropertyCollection2)fill.deepCopy());
        for (TextSpan span : data.getNumerator()) {
            PropertyCollection2 runProps;
            // Each span becomes one run with its own copied properties, which restores the
            // formatting that copyTextSpans gathered.
            nodes[index++] = new Run(document, span.text, (PropertyCollection2)(runProps = span.runProperties).deepCopy());
        }

        PropertyCollection2 props4 = (PropertyCollection2)fill;
        nodes[index++] = new Run(document, "),", (PropertyCollection2)fill.deepCopy());
        for (TextSpan span : data.getDenominator()) {
            PropertyCollection2 runProps;
            nodes[index++] = new Run(document, span.text, (PropertyCollection2)(runProps = span.runProperties).deepCopy());
        }

        PropertyCollection2 props5 = (PropertyCollection2)fill;
        nodes[index++] = new Run(document, ")", (PropertyCollection2)fill.deepCopy());
        PropertyCollection2 props6 = (PropertyCollection2)fill;
        nodes[index++] = new FieldSeparator(document, (PropertyCollection2)fill.deepCopy(), 49);
        PropertyCollection2 props7 = (PropertyCollection2)fill;
        // index now equals the last slot, so the end is stored without incrementing.
        nodes[index] = new FieldEnd(document, (PropertyCollection2)fill.deepCopy(), 49, true);
        return nodes;
    }

    /**
     * Splits text, which starts at index in the field code, into pieces that each lie within one
     * run of range, and keeps each run's properties. It relies on field code positions matching
     * the summed text lengths of the range's nodes. Example: a 2-character group at index 10, with
     * runs of 8 and 5 characters, resolves to the second run at start 10 - 8 = 2 and copies that
     * run's characters 2 and 3 as one span.
     */
    private static void copyTextSpans(String text, int index, FieldRange range, TextSpanList spans) {
        int consumed = 0;
        int secondIndex;

        for (int remaining = text.length(); remaining > 0; remaining -= secondIndex) {
            Run run = findRunAt(range, index + consumed);
            int start = index + consumed - offsetOf(range, run);
            TextSpan span = new TextSpan();
            // Takes the shorter of the rest of this run and what remains of the text, so a group
            // that crosses runs carries on in the next one.
            secondIndex = Math.min(run.getText().length() - start, remaining);
            span.text = run.getText().substring(start, start + secondIndex);
            PropertyCollection2 runProps;
            span.runProperties = (PropertyCollection2)(runProps = run.getRunPr()).deepCopy();
            spans.add(span);
            consumed += secondIndex;
        }

    }

    /**
     * Builds the nesting group > plain filter > container > two block starts, with the numerator
     * first and the denominator second. The container carries the run's properties and an
     * alignment from mode, and appendSide fills each side once the tree is linked.
     */
    private static OfficeMath buildOfficeMath(Run run) throws Exception {
        MathFieldData data = (MathFieldData)run.getRunPr().get(885);
        DocumentBase document = run.getDocument();
        OfficeMath math = new OfficeMath(document, new MathGroupNode());
        OfficeMath math1 = new OfficeMath(document, new MathPlainFilter());
        MathContainer2 container;
        (container = new MathContainer2()).setAlignment(1);
        container.setBottomGap(3);
        container.setTopGap(0);
        setAlignment(container, data.mode);
        OfficeMath math2 = new OfficeMath(document, container, run.getRunPr());
        OfficeMath math3 = new OfficeMath(document, new MathBlockStart());
        OfficeMath math4 = new OfficeMath(document, new MathBlockStart());
        math2.appendChild(math3);
        math2.appendChild(math4);
        math1.appendChild(math2);
        math.appendChild(math1);
        math.setMathUpdated(true);
        appendSide(document, data, math3, true);
        appendSide(document, data, math4, false);
        return math;
    }

    private static void setAlignment(MathContainer2 container, int mode) {
        AlignmentProperties alignment;
        (alignment = new AlignmentProperties()).setHorizontalAlignment(toAlignment(mode));
        container.getProperties().add(alignment);
    }

    /**
     * Maps jc mode 3 to 1, modes 4 and 5 to 3, and 0, 1, 2 or any other value to 2.
     */
    private static int toAlignment(int mode) {
        switch (mode) {
            case 3:
                return 1;

            case 4:
            case 5:
                return 3;

            default:
                return 2;
        }
    }

    /**
     * Skips a side that has no spans. Properties are a copy of the side's first span with its size
     * replaced, so later spans' formatting is dropped and the text of all spans goes in as one
     * string.
     */
    private static void appendSide(DocumentBase base, MathFieldData data, OfficeMath math, boolean isNumerator) throws Exception {
        if (isNumerator ? data.getNumerator().getCount() == 0 : data.getDenominator().getCount() == 0)
            return;

        PropertyCollection2 props;
        String text;
        if (isNumerator) {
            PropertyCollection2 runProps;
            (props = (PropertyCollection2)(runProps = data.getNumerator().getSpan(0).runProperties).deepCopy()).setSize(data.numeratorSize);
            text = data.getNumerator().getText();
        } else {
            PropertyCollection2 runProps;
            (props = (PropertyCollection2)(runProps = data.getDenominator().getSpan(0).runProperties).deepCopy()).setSize(data.denominatorSize);
            text = data.getDenominator().getText();
        }

        // Only modes 1 and 2 get per-character runs or padding; other modes add the side's text as
        // a single math run.
        if (data.mode != 1 && data.mode != 2) {
            appendRun(text, base, props, math);
            return;
        }

        appendSideText(base, data, math, isNumerator, text, props);
    }

    /**
     * When both sides have the same length, each character gets its own math run. For the
     * numerator, each character after the first adds another alignment entry to the container, so
     * 3 characters add 2 entries beyond the one from buildOfficeMath. Otherwise the side is padded
     * and added whole.
     */
    private static void appendSideText(DocumentBase base, MathFieldData data, OfficeMath math, boolean isNumerator, String s, PropertyCollection2 props) throws Exception {
        if (data.getNumerator().getText().length() == data.getDenominator().getText().length()) {
            for (int i = 0; i < s.length(); i++) {
                if (i > 0 && isNumerator) {
                    OfficeMath parentNode;
                    setAlignment((MathContainer2)(parentNode = (OfficeMath)math.getParentNode()).getMathObject(), data.mode);
                }

                // The same props object is passed to every character's run.
                appendRun(s.substring(i, i + 1), base, props, math);
            }
            return;
        }

        props.setPadding(computePadding(data, isNumerator));
        appendRun(s, base, props, math);
    }

    /**
     * Pads only the side whose text covers less width, measured as length times font size. Example
     * in mode 1: numerator "ab" at size 20 (40) and denominator "abcde" at size 20 (100) give a
     * difference of 60, so the numerator gets 60 / 2 * 5 = 150 and the denominator gets 0.
     */
    private static int computePadding(MathFieldData data, boolean isNumerator) {
        double difference = (double)(data.getDenominator().getText().length() * data.denominatorSize) - (double)(data.getNumerator().getText().length() * data.numeratorSize);
        // Only modes 1 and 2 reach this method, so mode 2 gets factor 4.
        int factor = (data.mode == 1) ? 5 : 4;
        int length = isNumerator ? data.getNumerator().getText().length() : data.getDenominator().getText().length();
        // The absolute difference is cut to int and then divided as an integer, so 7 / 2 * 5 gives
        // 15, not 17.5.
        int padding = (int)Math.abs(difference) / length * factor;
        if ( (difference > 0.0D && isNumerator) || (difference < 0.0D && !isNumerator))
            return padding;

        return 0;
    }

    /**
     * Each run sits in its own OfficeMath holding MathRun(8), appended after math's existing
     * children.
     */
    private static void appendRun(String s, DocumentBase base, PropertyCollection2 props, OfficeMath math) throws Exception {
        Run run = new Run(base, s, props);
        OfficeMath math1 = new OfficeMath(base, new MathRun(8));
        math.appendChild(math1);
        math1.appendChild(run);
    }

    private static Run findRunAt(FieldRange range, int index) {
        int offset = 0;
        for (Node node : range) {
            // Only a run node (type 21) can be returned, but every node's text length counts
            // toward offset, so non-run nodes still shift positions.
            if (offset + node.getTextLength() > index && node.getNodeType() == 21)
                return (Run)node;

            offset += node.getTextLength();
        }
        // When no run reaches index, falls back to a Run looked up from the node at the range's
        // end.
        return CollectionUtil.findNodeOfType(range.getEnd().getNode(), Run.class);
    }

    /**
     * Sums the text lengths of the nodes before run in the range. It returns 0 when run is not
     * found, the same value as for a run at the start.
     */
    private static int offsetOf(FieldRange range, Run run) {
        int offset = 0;
        for (Node node : range) {
            Node current;
            if ((current = node) == run)
                return offset;

            offset += current.getTextLength();
        }
        return 0;
    }

    /**
     * Each node goes after the one inserted before it, so the array order is kept; inserting all
     * of them after the first anchor would reverse it.
     */
    private void insertAllAfter(Node[] nodes, Node node) throws Exception {
        Node[] array = nodes;
        int length = nodes.length;

        for (int i = 0; i < length; i++) {
            Node item = array[i];

            insertAfter3(item, node);
            node = item;
        }
    }

    /**
     * Inserts into the tree first, then records the node for removeInserted, then lets the visitor
     * write it.
     */
    private void insertAfter3(Node node, Node anchor) throws Exception {
        anchor.getParentNode().insertAfter(node, anchor);
        CollectionUtil.addToList(insertedNodes, node);
        node.accept(visitor);
    }

    /**
     * Holds every node inserted by insertAfter3 since construction, in insertion order.
     */
    private ArrayList<Node> insertedNodes = new ArrayList<>();
}
