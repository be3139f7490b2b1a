package tika.words;

/**
 * Evaluates values using a value stack.
 */
interface Evaluator
{
    /**
     * Has a single abstract method, so a lambda can implement it; may throw checked exceptions.
     */
    ResultValue evaluate(ValueStack p0) throws Exception;
}
