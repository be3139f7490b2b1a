/*
 * Adds its target evaluator to the owner's field context once, and later initialize calls do
 * nothing. Its target type is the evaluator's runtime class, which is what TaskRegistry compares
 * to drop duplicates.
 */
package com.drarorel.tika.asp.words;

final class DeferredAddTask implements TypedInitializer {
    private boolean done;
    private FieldUpdater owner;
    private FieldEvaluator target;

    DeferredAddTask(FieldUpdater owner, FieldEvaluator target) {
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final void initialize() {
        if (this.done) {
            return;
        }

        this.owner.getFieldContext().add(this.target);
        this.done = true;
    }

    @Override
    public final Class getTargetType() {
        return this.target.getClass();
    }
}
