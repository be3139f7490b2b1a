package com.drarorel.tika.asp.words;

/**
 Defines the result of evaluating a ComparisonExpression object. */
public final class ComparisonEvaluationResult
{
    /**
     Initializes a new instance of the class.
     @param evalResult Specifies the evaluation result.*/
    public ComparisonEvaluationResult(boolean evalResult)
    {
        // This constructor leaves errorMessage null.
        this.result = evalResult;
    }

    /**
     Initializes a new instance of the class.
     @param errorMessage Specifies the error message.*/
    public ComparisonEvaluationResult(String errorMessage)
    {
        // This constructor leaves result false, so a result built from an error message always
        // reads as failed.
        this.errorMessage = errorMessage;
    }

    /**
     The value that determines whether this comparison evaluation has passed or failed.*/
    public final boolean getResult() { return result; }
    private boolean result;

    /**
     The error message for a failed comparison evaluation.*/
    public final String getErrorMessage() { return errorMessage; }
    private String errorMessage;
}
