/*
 * Holds the parsed parts of an EQ field: numeric settings plus numerator and denominator spans,
 * stored as a complex attribute under key 885 on a run's properties. It deep-clones its span lists
 * and hashes all its fields. It can also expand its run back into a field: splitLongText first
 * cuts long sides down, and expandInto places the cut-off text in a plain run before the field.
 */
package tika.words;

import java.util.Iterator;
import tika.words.internal.MessageFormatter;

class MathFieldData implements ComplexAttribute, Cloneable {
    @Override
    public boolean isInheritedComplexAttr() {
        return false;
    }

    @Override
    public ComplexAttribute deepCloneComplexAttr() {
        return cloneDeep();
    }

    @Override
    public int hashCode() {
        int mode;
        int h1;
        int h2;
        int h3;
        // Folds the five ints, then every span in order, by multiplying by 397 and xoring, so span
        // order changes the hash.
        int hash = (h3 = (h2 = (h1 = (mode = this.mode) * 397 ^ numeratorSize) * 397 ^ denominatorSize) * 397 ^ spacing) * 397 ^ offset;
        Iterator numeratorIterator = numerator.iterator();
        while (numeratorIterator.hasNext())
        hash = hash * 397 ^ ((TextSpan)numeratorIterator.next()).hashCode();

        Iterator denominatorIterator = denominator.iterator();
        while (denominatorIterator.hasNext())
        hash = hash * 397 ^ ((TextSpan)denominatorIterator.next()).hashCode();

        return hash;
    }

    private MathFieldData cloneDeep() {
        MathFieldData copy;
        // The shallow clone shares the span lists, so both are replaced with copies whose spans
        // have their own text and deep-copied properties.
        MathFieldData cloned = copy = (MathFieldData)memberwiseClone();
        MathFieldData self = this;
        copy.numerator = numerator.copy();
        MathFieldData self2 = this;
        copy.denominator = denominator.copy();
        return copy;
    }

    final void expandInto(Run run) throws Exception {
        String head;
        // The cut-off head becomes a plain run before this one, with key 885 removed from its
        // copied properties so it carries no field data.
        if ((head = splitLongText()).length() > 0) {
            PropertyCollection2 props;
            Run prefix;
            (prefix = new Run(run.getDocument(), head, (PropertyCollection2)(props = run.getRunPr()).deepCopy())).getRunPr().remove(885);
            run.getParentNode().insertBefore(prefix, run);
        }

        MathFieldData self = this;
        // Only a numerator that contains EQ is turned back into field nodes. Each node is inserted
        // before the run in array order, and the data-bearing run is then removed.
        if (numerator.getText().contains("EQ")) {
            Node[] nodes = MathFieldConverter.buildFieldNodes(run);
            Node[] nodesAlias = nodes;
            Node[] items = nodes;
            int length = nodes.length;
            for (int i = 0; i < length; i++) {
                Node node = items[i];
                run.getParentNode().insertBefore(node, run);
            }
            run.remove();
        }
    }

    // Keeps at most 30 characters on each side and returns the cut-off leading text.
    private String splitLongText() {
        MathFieldData self = this;
        if (denominator.getText().length() <= 30) {
            MathFieldData self1 = this;
            if (numerator.getText().length() <= 30)
                return "";
        }

        MathFieldData self1 = this;
        String text = numerator.getText();
        MathFieldData self2 = this;
        String text1 = denominator.getText();
        int i = 0;
        MathFieldData self3 = this;
        // Example: a numerator of 3 characters and a denominator of 35. The first 5 denominator
        // characters join the numerator (8 characters) and the denominator keeps its last 30;
        // since 8 is not over 30, nothing is cut and the head is empty.
        if (denominator.getText().length() > 30) {
            MathFieldData self4 = this;
            i = denominator.getText().length() - 30;
            StringBuilder builder = new StringBuilder().append(text);
            MathFieldData self5 = this;
            text = builder.append(denominator.getText().substring(0, i + 0)).toString();
            MathFieldData self6 = this;
            text1 = denominator.getText().substring(i);
        }
        // A numerator of 40 characters gives i = 10: its first 10 characters are returned as the
        // head and the last 30 remain.
        i = text.length() > 30 ? text.length() - 30 : 0;

        String s = text.substring(0, i + 0);
        String s1 = text.substring(i);
        TextSpan headSpan;
        (headSpan = new TextSpan()).text = s1;
        MathFieldData self5 = this;
        // Each side collapses to a single span with the properties of its former first span, so
        // both lists need at least one span here.
        headSpan.runProperties = numerator.getSpan(0).runProperties;
        TextSpan tailSpan;
        (tailSpan = new TextSpan()).text = text1;
        MathFieldData self7 = this;
        tailSpan.runProperties = denominator.getSpan(0).runProperties;
        MathFieldData self8 = this;
        numerator.clear();
        MathFieldData self9 = this;
        denominator.clear();
        MathFieldData self10 = this;
        numerator.add(headSpan);
        MathFieldData self11 = this;
        denominator.add(tailSpan);
        return s;
    }

    final TextSpanList getNumerator() {
        return numerator;
    }

    final TextSpanList getDenominator() {
        return denominator;
    }

    final String getText() {
        // Gives the denominator text, then the numerator text in parentheses.
        return MessageFormatter.format("{0}({1})", denominator.getText(), numerator.getText());
    }

    /**
     * mode is the jc digit, numeratorSize the hps value and spacing the doubled up value;
     * denominatorSize and offset come from run properties 190 and 390.
     */
    int mode;
    int numeratorSize;
    int denominatorSize;
    int spacing;
    int offset;
    private TextSpanList numerator = new TextSpanList();
    private TextSpanList denominator = new TextSpanList();

    /**
     * Cloneable is implemented, so the checked exception is not expected and is rethrown
     * unchecked.
     */
    private Object memberwiseClone() {
        try {
            return clone(); } catch(CloneNotSupportedException e) {
            throw new IllegalStateException(
                       e);
        } }
}
