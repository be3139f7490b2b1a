/*
 * Tracks, for Span nodes visited in order, the stack of enclosing field nodes with the outermost
 * first, and whether the current node lies inside the innermost field's separator (state 2) or not
 * (state 1). onNodeChanged must be called for each node in sequence: it updates the stack from the
 * part kinds of the node just left and the new one, and falls back to buildStack when it cannot.
 * The two queries ignore the cached state and reclassify the current node against each stacked
 * field, innermost first.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import java.util.ArrayList;
import java.util.Collections;

final class FieldNestingTracker {
    final void onNodeChanged(Span node) {
        // Integer.MIN_VALUE marks an unknown state, in which the incremental step is skipped and
        // buildStack classifies from scratch.
        if (state != Integer.MIN_VALUE) {
            // A field node of part kind 2 being left is pushed as the new innermost field before
            // the new node is examined.
            boolean currentIsField = current instanceof FieldNode;
            boolean nodeIsField = node instanceof FieldNode;

            // 检查是否发生了嵌套变化
            if (currentIsField && current.getPartKind() == 2)
                pushCurrent();

            // A part-kind-3 node pops the innermost field; the state stays valid only if that
            // node's linked span is the node just left, otherwise it is reset for a rebuild.
            if (nodeIsField && node.getPartKind() == 3) {
                popStack();
                if (!currentIsField || node.getLinkedSpan() != current)
                    state = Integer.MIN_VALUE;
            } else if (nodeIsField && node.getPartKind() == 1) {
                // Entering a part-kind-1 node gives state 1, the node after a part-kind-1 node
                // gets state 2, and the node after a part-kind-2 node gets state 1.
                state = 1;
            } else if (currentIsField && current.getPartKind() == 1) {
                state = 2;
            } else if (currentIsField && current.getPartKind() == 2) {
                state = 1;
            }
        }

        // Also taken on the first call, since state starts at Integer.MIN_VALUE.
        if (state == Integer.MIN_VALUE)
            buildStack(node);

        current = node;
    }

    final boolean isInField() throws Exception {
        // True if some stacked field, checked innermost first, classifies the node below it as
        // state 1, or as state 2 when that field is unsupported or of kind 0.
        return matchesStack(current, stack.size(), false);
    }

    final boolean isInsideField() throws Exception {
        // Same walk, except that at the innermost field state 1 does not count; from the next
        // field outward the rules match isInField.
        return matchesStack(current, stack.size(), true);
    }

    // 根据节点状态分类嵌套
    private static int classifyNesting(FieldNode fieldNode, Span node) {
        // Returns 0 for no enclosing field, 1 when the field has no separator or the node is not
        // inside it, and 2 when the node is inside the separator.
        if (fieldNode == null)
            return 0;

        FieldNode separator = fieldNode.findSeparator();
        if (separator == null || !StoryTraversal.isInside(separator, node))
            return 1;

        return 2;
    }

    private void buildStack(Span nodes) {
        // The ancestor scan runs only while no stack exists; later rebuilds keep the existing
        // stack and only reclassify against its top.
        if (stack == null) {
            stack = new ArrayList<>();
            Span ancestor = nodes;
            while (ancestor != null) {
                // Each ancestor found with an empty type array is appended, and the reverse below
                // puts the outermost at index 0 and the innermost at the top.
                ancestor = ancestor.findAncestor(true, new int[0]);
                if (ancestor != null)
                    CollectionUtil.add(stack, ancestor);
            }

            Collections.reverse(stack);
        }
        state = classifyNesting(topOfStack(), nodes);
    }

    private FieldNode topOfStack() {
        int fieldCount = stack.size();
        if (fieldCount <= 0)
            return null;

        return (FieldNode) stack.get(fieldCount - 1);
    }

    private void popStack() {
        int fieldCount = stack.size();
        // An empty stack makes remove(-1) throw IndexOutOfBoundsException.
        stack.remove(fieldCount - 1);
    }

    private void pushCurrent() {
        if (current instanceof FieldNode) {
            current.getPartKind();
        }

        CollectionUtil.add(stack, current);
    }

    // 匹配堆栈中的字段
    private boolean matchesStack(Span current, int numFieldsToCheck, boolean includeSeparators) throws Exception {
        if (numFieldsToCheck != stack.size()) {
            stack.size();
        }
        // After each level the field itself becomes the node classified against the next outer
        // field, and includeSeparators applies to the first level only; e.g. stack [A, B] with the
        // node inside B's separator and B of kind 0 returns true at B.
        for (int i = numFieldsToCheck - 1; i >= 0; --i) {
            FieldNode field = (FieldNode) stack.get(i);
            int nesting = classifyNesting(field, current);
            if (matchesKind(field, nesting, includeSeparators)) return true;
            current = field;
            includeSeparators = false;
        }
        return false;
    }

    // 匹配嵌套类型
    private static boolean matchesKind(FieldNode fieldNode, int state, boolean includeSeparators) throws Exception {
        // State 0 cannot arise here because the field taken from the stack is non-null.
        switch (state) {
            case 1:
                return !includeSeparators;

            case 2:
                if (fieldNode.isUnsupported() || FieldTypes.kindOf(fieldNode.getFieldType()) == 0)
                    return true;
                return false;

        }
        return false;
    }

    private ArrayList<Span> stack;
    private int state = Integer.MIN_VALUE;
    private Span current;
}
