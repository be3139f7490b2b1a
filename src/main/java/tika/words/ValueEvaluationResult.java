package tika.words;

/**
 * Wraps an already evaluated value as an evaluation result with no node range, so getRange gives
 * null.
 */
final class ValueEvaluationResult implements EvaluationResult {
    ValueEvaluationResult(EvaluatedValue value) {
        this.value = value;
    }

    @Override
    public final EvaluatedValue getResult() {
        return this.value;
    }

    @Override
    public final NodeRange getRange() {
        return null;
    }

    private EvaluatedValue value;
}
