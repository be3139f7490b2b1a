/*
 * Records keyframes in one list and logs every addition and every rollback to the error reporter
 * of the owning RenderContext2. The add methods differ only in the keyframe class they build.
 * Extent, width and height suggestions go through addPeak, which drops infinite values. mark and
 * rollback work as a pair: rollback takes a size that mark returned earlier, and a mark taken
 * after that point must not be used once the list has been rolled back below it.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FloatUtil;

import java.util.ArrayList;

/**
 * The changes a diagram layout has made to its variables, in the order they were made. Each
 * change is reported to the tracer of the render context. A layout step that tries a value marks
 * the list first and rolls it back afterwards, which drops the changes made since the mark.
 */
final class KeyframeList
{
    KeyframeList(RenderContext2 owner)
    {
        this.owner = owner;
        this.keyframes = new ArrayList<Keyframe>();
    }

    private void add(Keyframe keyframe)
    {
        keyframes.add(keyframe);
        // The logged index is size() - 1 after the add, so the first keyframe logs 0.
        owner.getErrorReporter().logConstraintChange(keyframe, keyframes.size() - 1);
    }

    /**
     * Records every keyframe of the sequence, in order.
     */
    final void applyAll(Iterable<Keyframe> frames)
    {
        for (Keyframe frame : frames)
            add(frame);
    }

    /**
     * A value a layout rule sets on a variable; locked tells whether the rule fixes it.
     */
    final void addFlag(float value, ConstraintVariable target, boolean locked)
    {
        add(new BooleanKeyframe(value, target, locked));
    }

    /**
     * A value a layout algorithm sets on a variable.
     */
    final void suggestValue(float value, ConstraintVariable target)
    {
        add(new FlagKeyframe(value, target));
    }

    /**
     * A value a constraint caps a variable at.
     */
    final void constrain(float value, ConstraintVariable target)
    {
        add(new FlagKeyframe(value, target));
    }

    /**
     * The extent available to a node: width (low 32 bits) and height (high 32 bits) of the packed
     * size go to the node's width and height variables. An infinite side adds nothing.
     */
    final void suggestExtent(long extent, AnimationNode node)
    {
        // The low 32 bits are read back as float bits, and FloatUtil.unpackY gives the high half.
        // The animation indexes 61 and 16 are the same ones that suggestWidth and suggestHeight
        // use.
        addPeak(Float.intBitsToFloat((int)extent), node.getAnimation(61));
        addPeak(FloatUtil.unpackY(extent), node.getAnimation(16));
    }

    /**
     * The width available to a node; an infinite width adds nothing.
     */
    final void suggestWidth(float width, AnimationNode node)
    {
        addPeak(width, node.getAnimation(61));
    }

    /**
     * The height available to a node; an infinite height adds nothing.
     */
    final void suggestHeight(float height, AnimationNode node)
    {
        addPeak(height, node.getAnimation(16));
    }

    /**
     * The extent available to the root node of the diagram; see suggestExtent.
     */
    final void applyExtent(long extent, AnimationNode root)
    {
        suggestExtent(extent, root);
    }

    private void addPeak(float value, SolverVariable variable)
    {
        // Infinite values are dropped with no keyframe and no log entry.
        if (Float.isInfinite(value))
            return;
        add(new PeakKeyframe(value, variable));
    }

    /**
     * The number of keyframes, to be given back to rollback.
     */
    final int mark()
    {
        return keyframes.size();
    }

    /**
     * Drops the keyframes added since mark returned count.
     */
    final void rollback(int count)
    {
        // Rolling back to the current size neither removes anything nor logs a restore.
        if (count == keyframes.size())
            return;
        // Clearing the sub-list removes the tail from the backing list. count must lie between 0
        // and the current size, or subList throws IndexOutOfBoundsException.
        keyframes.subList(count, keyframes.size()).clear();
        // Only a real rollback is logged, together with the size the list returns to.
        owner.getErrorReporter().logStateRestored(count);
    }

    /**
     * Whether a keyframe with the same target and value is already recorded.
     */
    final boolean isExcluded(ValueKeyframe other)
    {
        // Scans linearly from the oldest keyframe and stops at the first match.
        for (Keyframe keyframe : keyframes)
        {
            if (keyframe.matches(other))
                return true;
        }
        return false;
    }

    /**
     * The live list, in the order the keyframes were added.
     */
    final ArrayList<Keyframe> getKeyframes()
    {
        // Callers get the list itself, so any change they make to it bypasses add and is not
        // logged.
        return keyframes;
    }

    private final RenderContext2 owner;
    private final ArrayList<Keyframe> keyframes;
}
