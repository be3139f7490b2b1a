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

    final AffineTransform2 top() {
        // An empty stack gives a fresh default transform, which is not stored.
        if (stack.size() == 0)
            return new AffineTransform2();
        return stack.peek();
    }

    private ObjectStack<AffineTransform2> stack = new ObjectStack<>();
}
