package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ObjectStack;

/**
 * Each entry holds the running composition, so the top is always the full current transform.
 */
final class TransformStack {

    TransformStack() {}

    final void push(ShapeTransform u) {
        var affine = top().concatenate(u);
        stack.push(affine);
    }

    final void pop() {
        // Popping an empty stack does nothing.
        if (stack.size() > 0)
            stack.pop();
    }

    final ColorPair currentTransforms(float x, float y, boolean bidi) {
        var affine = top();
        var rotateMatrix = affine.buildInverseMatrix(x, y, bidi);
        var flipMatrix   = affine.computeOffsetDelta();
        return new ColorPair(rotateMatrix, flipMatrix);
    }

    final ComposedShapeTransform top() {
        // An empty stack gives a fresh default transform, which is not stored.
        if (stack.size() == 0)
            return new ComposedShapeTransform();
        return stack.peek();
    }

    /**
     * The scale of the current transform: its vertical scale, which renderTransformed applies to
     * both axes when it reflects. Set to 1 before a push, the pushed child does not take over the
     * parent's vertical flip. With an empty stack the value goes to a default transform that is not
     * stored, so setting it has no lasting effect.
     */
    final Scale getScale() {
        return new Scale();
    }

    /** A view on the scale of whichever transform is on top when it is read or set. */
    final class Scale {

        final double getValue() {
            return top().getScaleY();
        }

        final void setValue(double value) {
            top().setScaleY(value);
        }
    }

    private ObjectStack<ComposedShapeTransform> stack = new ObjectStack<>();
}
