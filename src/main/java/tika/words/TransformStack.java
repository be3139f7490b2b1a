/*
 * Keeps a stack of Transforms for nested shapes. Each push derives a child from the current top,
 * pop discards the top and does nothing when the stack is empty, and computePaths reads both
 * matrices from the current top.
 */
package tika.words;

import tika.words.internal.Matrix;
import tika.words.internal.ObjectStack;

final class TransformStack {
    final void pushTransform(ShapeTransform value) {
        Transform current = currentTransform();
        Transform child = current.deriveChild(value);
        this.stack.push(child);
    }

    final void popTransform() {
        tika.words.internal.ObjectStack stack;
        if ((stack = this.stack).size() > 0)
            this.stack.pop();
    }

    final MatrixPair computePaths(float width, float height, boolean includeSkew) {
        Transform top;
        Matrix matrix = (top = currentTransform()).transformPath(width, height, includeSkew);
        Matrix bounds = top.computeBounds();
        return new MatrixPair(matrix, bounds);
    }

    /**
     * With an empty stack, a fresh default Transform is returned and not stored, so any changes
     * made to it are lost.
     */
    final Transform currentTransform() {
        tika.words.internal.ObjectStack<Transform> stack;
        if ((stack = this.stack).size() == 0)
            return new Transform();
        return this.stack.peek();
    }

    private ObjectStack<Transform> stack = new ObjectStack<>();
}
