/*
 * Holds the layout of a two-level text pair, parsed from an EQ field or set through the ruby
 * setters: justification, the two sizes, a raise, a spacing value and the segments above and
 * below. It is stored as a complex run attribute, so it deep clones itself and hashes by value.
 * renderTo prepares a run that carries it for output. Text beyond 30 characters a side is moved
 * out as plain text, and a numerator containing "EQ" turns the run back into field nodes.
 */
package com.drarorel.tika.asp.words;

class FractionData implements ComplexAttributeHolder, Cloneable
{
    @Override
    public boolean isInheritedComplexAttr()
    {
        return false;
    }

    @Override
    public ComplexAttributeHolder deepCloneComplexAttr()
    {
        return deepClone();
    }

    @Override
    public int hashCode()
    {
        // Each scalar, then each segment in order, is folded in by multiplying by 397 and xoring,
        // so segment order changes the hash.
        int result = this.justification;
        result = result * 397 ^ this.numeratorSize;
        result = result * 397 ^ this.denominatorSize;
        result = result * 397 ^ this.raise;
        result = result * 397 ^ this.spacing;

        for (TextSegment item : this.numerator) {
            result = result * 397 ^ item.hashCode();
        }
        for (TextSegment item : this.denominator)
            result = result * 397 ^ item.hashCode();

        return result;
    }

    private FractionData deepClone()
    {
        // The clone copies the int fields, and both sequences are replaced so that clones share no
        // segments.
        FractionData clonedAttr = (FractionData)memberwiseClone();
        clonedAttr.numerator = this.numerator.copy();
        clonedAttr.denominator = this.denominator.copy();

        return clonedAttr;
    }

    final void renderTo(Run run) throws Exception
    {
        // Trims both sides to 30 characters and returns the text that was cut off.
        String rest = splitOverflow();

        if (rest.length() > 0)
        {
            // The overflow run takes the run's formatting without the fraction attribute, so it
            // appears as plain text before the fraction.
            Run fresh = new Run(run.getDocument(), rest, (RunAttrCollection)run.getRunProperties().deepClone());
            fresh.getRunProperties().remove(885);
            run.getParentNode().insertBefore(fresh, run);
        }

        if (this.numerator.getText().contains("EQ"))
        {
            // buildFieldNodes reads the fraction back from the run's attribute, so the run is
            // removed only after the nodes are built and placed.
            Node[] fieldEquation = EquationFieldConverter.buildFieldNodes(run);

            for (Node node : fieldEquation) {
                run.getParentNode().insertBefore(node, run);
            }
            run.remove();
        }
    }

    // Keeps at most 30 characters on each side and returns the leading text cut off the numerator.
    private String splitOverflow()
    {
        if ((this.denominator.getText().length() <= 30) && (this.numerator.getText().length() <= 30)) {
            return "";
        }

        String numeratorText = this.numerator.getText();
        String denominatorText = this.denominator.getText();

        int shift = 0;
        if (this.denominator.getText().length() > 30)
        {
            // For example, a 35-character denominator moves its first 5 characters onto the end of
            // the numerator and keeps its last 30.
            shift = this.denominator.getText().length() - 30;

            numeratorText = numeratorText + this.denominator.getText().substring(0, 0 + shift);
            denominatorText = this.denominator.getText().substring(shift);
        }

        // A numerator still over 30 then loses its leading characters, so 40 characters return the
        // first 10 as rest.
        shift = numeratorText.length() > 30 ? numeratorText.length() - 30 : 0;
        String rest = numeratorText.substring(0, 0 + shift);
        numeratorText = numeratorText.substring(shift);

        TextSegment numeratorRun = new TextSegment();
        numeratorRun.text = numeratorText;
        // Each side collapses to one segment that reuses its first segment's properties object
        // without cloning it.
        numeratorRun.runProperties = this.numerator.getRun(0).runProperties;

        TextSegment denominatorRun = new TextSegment();
        denominatorRun.text = denominatorText;
        denominatorRun.runProperties = this.denominator.getRun(0).runProperties;

        this.numerator.clear();
        this.denominator.clear();

        this.numerator.add(numeratorRun);
        this.denominator.add(denominatorRun);

        return rest;
    }

    final RunSequence getNumerator()
    {
        return this.numerator;
    }

    final RunSequence getDenominator()
    {
        return this.denominator;
    }

    final String getText()
    {
        // Denominator first, then the numerator in parentheses: base "ab" with numerator "x" gives
        // "ab(x)".
        return com.drarorel.tika.asp.words.internal.MessageFormatter.format("{0}({1})", new Object[] { this.denominator.getText(), this.numerator.getText() });
    }

    /**
     * The ruby alignment (w:rubyAlign).
     */
    final void setAlignment(int value)
    {
        this.justification = value;
    }

    /**
     * The size of the ruby text (w:hps), in half points.
     */
    final void setNumeratorSize(int value)
    {
        this.numeratorSize = value;
    }

    /**
     * How far the ruby text is raised above the base text (w:hpsRaise), in half points.
     */
    final void setRaise(int value)
    {
        this.raise = value;
    }

    /**
     * The size of the base text (w:hpsBaseText), in half points.
     */
    final void setDenominatorSize(int value)
    {
        this.denominatorSize = value;
    }

    /**
     * The language of the ruby (w:lid), kept in the spacing field: it is the far east locale id
     * (run attribute 390) the EQ field form writes.
     */
    final void setLanguageId(int value)
    {
        this.spacing = value;
    }

    final int getLanguageId()
    {
        return this.spacing;
    }

    int justification;
    int numeratorSize;
    int denominatorSize;
    int raise;
    int spacing;
    private RunSequence numerator = new RunSequence();
    private RunSequence denominator = new RunSequence();

    private Object memberwiseClone() {
        try {
            return clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
