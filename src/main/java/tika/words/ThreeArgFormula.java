/*
 * Holds three argument strings and a ternary operator. Evaluation resolves each string against a
 * SizeParser context and passes the three numbers to the operator.
 */
package tika.words;

class ThreeArgFormula extends Formula
{
    ThreeArgFormula(String[] formulaParts, TernaryOp operator)
    {
        // Element 0 is not stored, so at least four parts are required. Fewer parts throw
        // IllegalArgumentException before any field is assigned.
        if (formulaParts.length < 4)
            throw new IllegalArgumentException("Wrong number of formula parts.\r\nParameter name: formulaParts");
        this.firstPart = formulaParts[1];
        this.secondPart = formulaParts[2];
        this.thirdPart = formulaParts[3];
        this.operator = operator;
    }

    ThreeArgFormula(String[] formulaParts, TernaryOp operator, String guideName)
    {
        this(formulaParts, operator);
        // Runs the basic constructor first, then records guideName through setFormula.
        setFormula(guideName);
    }

    @Override
    public final double evaluate(SizeParser context)
    {
        // The arguments are evaluated in the order first, second, third, and only then does
        // combine3 receive them.
        double first =
            NodeUtils.evaluateArgument(firstPart, context),
            second = NodeUtils.evaluateArgument(secondPart, context),
            third = NodeUtils.evaluateArgument(thirdPart, context);
        return operator.combine3(first, second, third);
    }

    final String getFirstPart()
    {
        return firstPart;
    }

    final void setFirstPart(String value)
    {
        firstPart = value;
    }

    final String getSecondPart()
    {
        return secondPart;
    }

    final void setSecondPart(String value)
    {
        secondPart = value;
    }

    final String getThirdPart()
    {
        return thirdPart;
    }

    final void setThirdPart(String value)
    {
        thirdPart = value;
    }

    private String firstPart, secondPart, thirdPart;
    private TernaryOp operator;
}
