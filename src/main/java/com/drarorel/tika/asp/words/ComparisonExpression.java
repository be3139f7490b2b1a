package com.drarorel.tika.asp.words;

/**
 Defines a general comparison expression, for example 'Abc' = 'abc'.*/
public final class ComparisonExpression
{
    /**
     * Package-private. The three parts are stored as given, without parsing or checks, and since
     * there are no setters they never change after construction.
     */
    ComparisonExpression(String left, String op, String right)
    {
        leftExpression = left;
        comparisonOperator = op;
        rightExpression = right;
    }


    /**
     The left expression for the comparison.*/
    public final String getLeftExpression()
    {
        return leftExpression;
    }
    private String leftExpression;


    /**
     The comparison operator.*/
    public final String getComparisonOperator()
    {
        return comparisonOperator;
    }
    private String comparisonOperator;


    /**
     The right expression for the comparison.*/
    public final String getRightExpression()
    {
        return rightExpression;
    }
    private String rightExpression;
}
