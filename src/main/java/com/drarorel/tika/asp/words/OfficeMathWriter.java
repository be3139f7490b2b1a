/*
 * write opens a math element, wraps the object's children in a single mrow and recurses from
 * there. writeObject chooses the markup by math object type, and writeNode sends each child either
 * back to writeObject or to writeRun, dropping any other kind of node. The only state is the
 * markup writer. Each element is opened and closed by name inside a single method, so the nesting
 * of the output follows the node tree.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/**
 * Writes an Office Math object as MathML, the reverse of MathMlConverter: each math object type
 * becomes the MathML element MathMlConverter reads it from (mfrac, msup, msub, msubsup,
 * mmultiscripts, mroot or msqrt, mover and munder, mfenced, mtable/mtr/mtd, mpadded), an n-ary
 * becomes its operator under or over its limits followed by its base, a function its name, the
 * function application character and its argument, and the argument kinds become mrow. Runs
 * become mn (digits), mi (letters), mo (other characters) or, for normal text, mtext.
 */
final class OfficeMathWriter
{
    /**
     * Private, so instances exist only inside write.
     */
    private OfficeMathWriter(MarkupWriter writer)
    {
        this.writer = writer;
    }

    /**
     * Writes the math element holding the object. standalone declares the MathML namespace on it,
     * for a math document of its own (an ODF formula object); inline HTML output leaves it out.
     */
    static void write(OfficeMath math, MarkupWriter writer, boolean standalone) throws Exception
    {
        writer.writeStartElement("math");
        if (standalone)
            writer.writeAttribute("xmlns", "http://www.w3.org/1998/Math/MathML");
        // Only display math gets the attribute; inline math is written without it.
        if (math.getDisplayType() == OfficeMathDisplayType.DISPLAY)
            writer.writeAttribute("display", "block");
        OfficeMathWriter mathWriter = new OfficeMathWriter(writer);
        mathWriter.writeElement("mrow", childrenOf(math));
        writer.closeElementNamed("math");
    }

    private void writeObject(OfficeMath math) throws Exception
    {
        AbstractMathProperties props = math.getMathObject();
        // The children are copied into a list so that helpers can index, reorder or drop them
        // without touching the document.
        ArrayList<Node> children = childrenOf(math);
        switch (props.getMathObjectType())
        {
            case 10:
                writeElement("mfrac", children);
                break;
            case 29:
                writeElement("msup", children);
                break;
            case 27:
                writeElement("msub", children);
                break;
            case 28:
                writeElement(children.size() == 3 ? "msubsup" : "menclose", children);
                break;
            case 26:
                writeElement("mmultiscripts", children);
                break;
            case 23:
                writeRadical(props, children);
                break;
            case 2:
                // The base is written as one argument, followed by the accent character from
                // property 15040 as an mo.
                writer.writeStartElement("mover");
                writer.writeAttribute("accent", "true");
                writeArgument(children);
                writeOperator(String.valueOf((Character) props.getValueOrDefault(15040)));
                writer.closeElementNamed("mover");
                break;
            case 18:
                writeElement("mover", children);
                break;
            case 15:
                // Unlike the accent case above, the children are written as they are, with no
                // operator added.
                writer.writeStartElement("munder");
                writer.writeAttribute("accentunder", "true");
                writeChildren(children);
                writer.closeElementNamed("munder");
                break;
            case 17:
                writeElement("munder", children);
                break;
            case 6:
                writeFenced(props, children);
                break;
            case 19:
                writeElement("mtable", children);
                break;
            case 20:
                writeElement("mtr", children);
                break;
            case 22:
                writeElement("mpadded", children);
                break;
            case 21:
                writeNary(props, children);
                break;
            case 13:
                writeFunction(children);
                break;
            case 8:
                // An argument is a cell when it stands in a matrix row.
                writeElement(isInRow(math) ? "mtd" : "mrow", children);
                break;
            default:
                // Argument kinds and any unlisted type become an mrow, which groups its children
                // without changing their meaning.
                writeElement("mrow", children);
                break;
        }
    }

    /**
     * A radical whose degree is hidden is a square root: the degree argument (the first child
     * MathMlConverter gives it) is left out.
     */
    private void writeRadical(AbstractMathProperties props, ArrayList<Node> children) throws Exception
    {
        // The Boolean cast unboxes the stored value of property 15540.
        if ((Boolean) props.getValueOrDefault(15540))
        {
            ArrayList<Node> base = new ArrayList<Node>(children);
            if (!base.isEmpty() && isDegree(base.get(0)))
                base.remove(0);
            writeElement("msqrt", base);
        }
        else
        {
            // MathML's mroot takes the base first and the index second, so the degree is moved to
            // the end: [degree, base] becomes [base, degree].
            ArrayList<Node> ordered = new ArrayList<Node>(children);
            if (!ordered.isEmpty() && isDegree(ordered.get(0)))
                ordered.add(ordered.remove(0));
            writeElement("mroot", ordered);
        }
    }

    private void writeFenced(AbstractMathProperties props, ArrayList<Node> children) throws Exception
    {
        writer.writeStartElement("mfenced");
        // Character zero becomes the empty string, so open, close and separators are always
        // written, empty when unset.
        writer.writeAttribute("open", charText(props.getValueOrDefault(15180)));
        writer.writeAttribute("close", charText(props.getValueOrDefault(15190)));
        writer.writeAttribute("separators", charText(props.getValueOrDefault(15200)));
        writeChildren(children);
        writer.closeElementNamed("mfenced");
    }

    /**
     * The operator with its limits (all arguments but the last), then the base (the last one).
     * Two limits go under and over the operator, one goes over it.
     */
    private void writeNary(AbstractMathProperties props, ArrayList<Node> children) throws Exception
    {
        writer.writeStartElement("mrow");
        // Three children give two limits and munderover, two give one limit and mover, one gives
        // the bare operator followed by the base, and zero give the operator alone.
        int limits = Math.max(children.size() - 1, 0);
        String element = limits >= 2 ? "munderover" : limits == 1 ? "mover" : null;
        if (element != null)
            writer.writeStartElement(element);
        writeOperator(charText(props.getValueOrDefault(15045)));
        for (int i = 0; i < limits; i++)
            writeNode(children.get(i));
        if (element != null)
            writer.closeElementNamed(element);
        if (!children.isEmpty())
            writeNode(children.get(children.size() - 1));
        writer.closeElementNamed("mrow");
    }

    /**
     * The function name (the first child), the function application character and the argument.
     */
    private void writeFunction(ArrayList<Node> children) throws Exception
    {
        writer.writeStartElement("mrow");
        if (!children.isEmpty())
            writeNode(children.get(0));
        // The function application character is written even when there are no children.
        writeOperator("\u2061");
        for (int i = 1; i < children.size(); i++)
            writeNode(children.get(i));
        writer.closeElementNamed("mrow");
    }

    private void writeElement(String name, ArrayList<Node> children) throws Exception
    {
        writer.writeStartElement(name);
        writeChildren(children);
        writer.closeElementNamed(name);
    }

    /** The children as one argument: several are grouped in an mrow. */
    private void writeArgument(ArrayList<Node> children) throws Exception
    {
        // Exactly one child is written bare; zero or several are wrapped in an mrow, which is
        // empty for zero.
        if (children.size() == 1)
            writeNode(children.get(0));
        else
            writeElement("mrow", children);
    }

    private void writeChildren(ArrayList<Node> children) throws Exception
    {
        for (Node child : children)
            writeNode(child);
    }

    private void writeNode(Node node) throws Exception
    {
        // Nodes that are neither math objects nor runs produce no output.
        if (node instanceof OfficeMath)
            writeObject((OfficeMath) node);
        else if (node instanceof Run)
            writeRun((Run) node);
    }

    /**
     * Normal text is one mtext. Other text is split into tokens: a run of digits (with decimal
     * points) is an mn, a letter an mi, any other character that is not a space an mo.
     */
    private void writeRun(Run run) throws Exception
    {
        String text = run.getText();
        // An empty run writes nothing, not even an empty token.
        if (text.length() == 0)
            return;

        if (run.getRunProperties().isMathNormalText())
        {
            writer.writeStartElement("mtext");
            writer.writeText(text);
            writer.closeElementNamed("mtext");
            return;
        }

        int i = 0;
        while (i < text.length())
        {
            char c = text.charAt(i);
            // A number must start with a digit and may then take points: "3.14x" gives mn 3.14 and
            // mi x, while ".5" gives mo "." and mn 5.
            if (Character.isDigit(c))
            {
                int start = i;
                while (i < text.length() && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '.'))
                    i++;
                writer.writeStartElement("mn");
                writer.writeText(text.substring(start, i));
                writer.closeElementNamed("mn");
                continue;
            }

            // Code points are used so that a surrogate pair stays one token, and a letter outside
            // the basic plane becomes a single mi.
            int end = i + Character.charCount(text.codePointAt(i));
            String token = text.substring(i, end);
            if (Character.isLetter(text.codePointAt(i)))
            {
                writer.writeStartElement("mi");
                writer.writeText(token);
                writer.closeElementNamed("mi");
            }
            else if (!Character.isWhitespace(c))
            {
                // Whitespace is skipped, so "a + b" gives mi a, mo +, mi b.
                writeOperator(token);
            }
            i = end;
        }
    }

    private void writeOperator(String text)
    {
        writer.writeStartElement("mo");
        writer.writeText(text);
        writer.closeElementNamed("mo");
    }

    private static ArrayList<Node> childrenOf(OfficeMath math)
    {
        ArrayList<Node> children = new ArrayList<Node>();
        for (Node child = math.getFirstChild(); child != null; child = child.getNextSibling())
            children.add(child);
        return children;
    }

    private static boolean isInRow(OfficeMath math)
    {
        return math.getParentNode() instanceof OfficeMath
                && ((OfficeMath) math.getParentNode()).getMathObject().getMathObjectType() == 20;
    }

    private static boolean isDegree(Node node)
    {
        return node instanceof OfficeMath && ((OfficeMath) node).getMathObject().getMathObjectType() == 7;
    }

    /** A character value as text; character zero (no character) gives the empty string. */
    private static String charText(Object value)
    {
        // Null or any value that is not a Character also gives the empty string.
        if (!(value instanceof Character) || (Character) value == 0)
            return "";
        return String.valueOf((Character) value);
    }

    private final MarkupWriter writer;
}
